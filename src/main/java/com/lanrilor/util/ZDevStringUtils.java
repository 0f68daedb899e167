package com.lanrilor.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class ZDevStringUtils {
	/**
	 * Starts with 1, then a digit from 3 to 9, then nine more digits.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True when s is a JSON object or array.
	 */
	public static boolean isNoEmptyAndIsJson(String s) {
		if (isEmpty(s)) {
			return false;
		}
		try {
			// Only the first value is read. A bare string or number gives false.
			Object v = new JSONTokener(s).nextValue();
			return v instanceof JSONObject || v instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * An 11-digit mainland mobile number.
	 */
	public static boolean validateMobileNO(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	/**
	 * v rounded half-up to scale decimal places.
	 */
	public static double getDecimal(double v, int scale) {
		// Going through Double.toString rounds the decimal as written. 2.675 gives 2.68, where new
		// BigDecimal(2.675) would give 2.67.
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Epoch milliseconds as a time relative to now: 刚刚, n分钟前, n小时前, n天前, or the date
	 * after 30 days.
	 */
	public static String getStandardDate(String millis) {
		long t = Long.parseLong(millis);
		// Integer division floors. A timestamp in the future gives negative minutes, which shows
		// as 刚刚.
		long minutes = (System.currentTimeMillis() - t) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		}
		// 30 days is 43200 minutes.
		if (minutes < 60 * 24 * 30) {
			return minutes / (60 * 24) + "天前";
		}
		// Formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
	}

	/**
	 * Epoch milliseconds as "yyyy-MM-dd HH:mm".
	 */
	public static String getStrTime(String timestamp) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(timestamp)));
	}
}

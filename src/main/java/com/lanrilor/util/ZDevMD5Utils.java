package com.lanrilor.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class ZDevMD5Utils {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of s.
	 */
	public static String getMD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// The mask and %02x keep every byte at two digits, so 0x0a gives "0a" and the
				// result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Request signature: MD5 of the non-null params sorted by key as "k1=v1&k2=v2...", followed
	 * by the secret key.
	 */
	public static String getMd5(String secretKey, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Keys are sorted, so the order of the caller's map does not change the signature. A null
		// key throws.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		// The secret is appended with no separator. For example, {b=2, a=1} with secret "k" hashes
		// "a=1&b=2k".
		return getMD5(sb.append(secretKey).toString());
	}
}

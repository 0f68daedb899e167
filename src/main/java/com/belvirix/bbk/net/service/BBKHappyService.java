/*
 * Fetches the monthly publication list and a single publication's detail. Each call builds a map
 * holding accessId and its arguments, then signs it with ZDevMD5Utils.getMd5 before adding "sign"
 * and sends it by GET. The list is parsed into BBKHappyLife only when the reply is non-empty JSON,
 * otherwise null is returned.
 */
package com.belvirix.bbk.net.service;

import android.util.Log;

import com.belvirix.bbk.bean.BBKHappyLife;
import com.lanrilor.net.util.ZDevHttpUtil;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevMD5Utils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.HashMap;
import java.util.Map;

public class BBKHappyService {
	/**
	 * 获取有乐美月刊列表
	 */
	public BBKHappyLife getHappyList(int countPerPages, int pageNumbers) {

		String url = BLConstant.host + "/community_api/monthly/findMonthlyByPageInfo.htm";
		Map<String, String> params = new HashMap<String, String>();
		params.put("countPerPages", countPerPages+"");
		params.put("pageNumbers", pageNumbers+"");
		params.put("accessId", "YOUR_ACCESS_ID");
		String key = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
		params.put("sign", key);
		String jsonResult = ZDevHttpUtil.doGetByURL(url, params);
		Log.i("TAG", jsonResult);
		BBKHappyLife result = null;
		if (ZDevStringUtils.isNoEmptyAndIsJson(jsonResult)) {
			result = ZDevBeanUtils.json2Bean(jsonResult, BBKHappyLife.class);
		}
		return result;

	}
	
	/**
	 * Unlike getHappyList, the reply is returned as the raw response string with no JSON check or
	 * parsing, so callers handle whatever doGetByURL gives back.
	 */
	public String getHappyDetail(String publicationId){
		String url = BLConstant.host + "/community_api/app/monthlyDetail.htm";
		Map<String, String> params = new HashMap<String, String>();
		params.put("publicationId", publicationId);
		params.put("accessId", "YOUR_ACCESS_ID");
		String key = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
		params.put("sign", key);
		return ZDevHttpUtil.doGetByURL(url, params);
	}
	
	
	
}

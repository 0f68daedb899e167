/*
 * Submits a celebration booking for a cell by POST. The user, start time, content, cellId and
 * accessId are signed with ZDevMD5Utils.getMd5 before "sign" is added. The reply is parsed into
 * BBKStringResult only when it is non-empty JSON, otherwise null is returned.
 */
package com.belvirix.bbk.net.service;

import com.belvirix.bbk.bean.BBKStringResult;
import com.lanrilor.net.util.ZDevHttpUtil;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevMD5Utils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.HashMap;
import java.util.Map;

public class BBKOrderService 
{
	/**
	 * 提交一条庆典预约信息
	 */
	public BBKStringResult addCelebrationInfo(String userId,String content,String starttime,String cellId){
		String url = BLConstant.host + "/community_api/pass/addCelebrationInfo.htm";
		Map<String,String> map = new HashMap<String, String>();
		map.put("cellId", cellId);
		// The userId argument is sent under the name regUserId, and starttime is passed as the
		// caller's string without any formatting here.
		map.put("regUserId", userId);
		map.put("starttime", starttime);
		map.put("content", content);
		map.put("accessId", "YOUR_ACCESS_ID");
		String key = ZDevMD5Utils.getMd5("YOUR_APP_KEY", map);
		map.put("sign", key);
		String info = ZDevHttpUtil.doPostByURL(url, map);
		BBKStringResult stringResult = null;
		if (ZDevStringUtils.isNoEmptyAndIsJson(info)) {
			stringResult = ZDevBeanUtils.json2Bean(info, BBKStringResult.class);
		}
		return stringResult;
		
	}

}

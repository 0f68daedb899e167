/*
 * Calls the community activity endpoints: list the activities open now, and send two activity
 * actions for a user. Each method puts its arguments and an accessId into a map, signs the map
 * with ZDevMD5Utils and adds the result as "sign". It then sends the request on the calling thread
 * through ZDevHttpUtil and turns the response into a bean. The bean is null whenever the response
 * fails the non-empty JSON check. The listing uses GET; the two actions use POST.
 */
package com.belvirix.bbk.net.service;

import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKActiveList;
import com.belvirix.bbk.bean.BBKStringResult;
import com.lanrilor.net.util.ZDevHttpUtil;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevMD5Utils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.HashMap;
import java.util.Map;

public class BBKActiveService {
	/**
	 * 获取当前可以使用的活动
	 * 
	 * @param cellID
	 *            小区ID
	 * @param userId
	 *            用户ID
	 */
	public BBKActiveList getActiveList(String cellID, String userId) {

		// Stays null when the response body is empty or not JSON, so callers must check for null
		// before reading fields.
		BBKActiveList activeList = null;

		// 接口地址
		String requestPath = BLConstant.httpPrefix + "activity/findCellActivityOnTime.htm";

		// 参数
		Map<String, String> parametersBody = new HashMap<String, String>();
		parametersBody.put("cellId", cellID);
		parametersBody.put("userId", userId);
		// The sign is computed after this last put and before "sign" itself is added, so every
		// other parameter is part of the signed input and the sign is not.
		parametersBody.put("accessId", "YOUR_ACCESS_ID");
		// 获取签名
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY", parametersBody);
		// 添加参数
		parametersBody.put("sign", sign);
		// 执行请求
		String result = ZDevHttpUtil.doGetByURL(requestPath, parametersBody);
		// 解析下载返回信息
		if (ZDevStringUtils.isNoEmptyAndIsJson(result)) {
			activeList = ZDevBeanUtils.json2Bean(result, BBKActiveList.class);
		}

		return activeList;
	}
	
	/**
	 * @param activityId
	 *            活动ID
	 */
	public BBKStringResult addActivityHeart(String activityId) {

		BBKStringResult stringResult = null;

		// 接口地址
		String requestPath = BLConstant.httpPrefix + "activity/addCancelInHeart.htm";

		// Unlike addCancelInActivity, the user id comes from the signed-in user in AppContext
		// rather than from a parameter.
		AppContext appContext = (AppContext) AppContext.getInstance();

		// 参数
		Map<String, String> parametersBody = new HashMap<String, String>();
		parametersBody.put("activityId", activityId);
		parametersBody.put("accessId", "YOUR_ACCESS_ID");
		parametersBody.put("regUserId", appContext.user.regUserId);
		// 获取签名
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY", parametersBody);
		// 添加参数
		parametersBody.put("sign", sign);
		// 执行请求
		String result = ZDevHttpUtil.doPostByURL(requestPath, parametersBody);
		// 解析下载返回信息
		if (ZDevStringUtils.isNoEmptyAndIsJson(result)) {
			stringResult = ZDevBeanUtils.json2Bean(result, BBKStringResult.class);
		}

		return stringResult;
	}

	/**
	 * @param activityId
	 *            活动ID
	 * @param regUserId
	 *            用户ID
	 */
	public BBKStringResult addCancelInActivity(String activityId,
			String regUserId) {

		BBKStringResult stringResult = null;

		// 接口地址
		String requestPath = BLConstant.httpPrefix + "activity/addCancelInActivity.htm";

		// 参数
		Map<String, String> parametersBody = new HashMap<String, String>();
		// The caller supplies regUserId here, so this action can be sent for any user id passed
		// in.
		parametersBody.put("activityId", activityId);
		parametersBody.put("regUserId", regUserId);
		parametersBody.put("accessId", "YOUR_ACCESS_ID");
		// 获取签名
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY", parametersBody);
		// 添加参数
		parametersBody.put("sign", sign);
		// 执行请求
		String result = ZDevHttpUtil.doPostByURL(requestPath, parametersBody);
		// 解析下载返回信息
		if (ZDevStringUtils.isNoEmptyAndIsJson(result)) {
			stringResult = ZDevBeanUtils.json2Bean(result, BBKStringResult.class);
		}

		return stringResult;
	}
}

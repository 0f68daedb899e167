/*
 * Calls the parcel endpoints: a paged GET query by cell, mobile number and state, and a POST that
 * marks one record as received. Both methods sign their parameter map with ZDevMD5Utils, add the
 * signature as "sign", send the request and parse the reply into a bean. Each returns null when
 * the reply is empty or not JSON.
 */
package com.belvirix.bbk.net.service;

import android.util.Log;

import com.belvirix.bbk.bean.BBKEms;
import com.belvirix.bbk.bean.BBKStringResult;
import com.lanrilor.net.util.ZDevHttpUtil;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevMD5Utils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.HashMap;
import java.util.Map;

public class BBKEMSService {
	
	/**
	 * 获取EMS当前记录
	 * @param countPerPages 每页显示的行数
	 * @param pageNumbers 当前页数
	 * @param cellId  小区ID
	 * @param mobileNo  手机号码
	 * @param stateId  状态
	 */
	public BBKEms getMyEMSList(int countPerPages, int pageNumbers,String cellId,String mobileNo,int stateId) {

		BBKEms ems = null;

		// 接口地址
		String requestPath = BLConstant.httpPrefix + "express/findExpressInfoByPage.htm";

		// 参数
		Map<String, String> parametersBody = new HashMap<String, String>();
		// Int arguments become strings by concatenation, e.g. stateId 0 becomes "0".
		parametersBody.put("countPerPages", countPerPages+"");
		parametersBody.put("pageNumbers", pageNumbers+"");
		parametersBody.put("cellId", cellId);
		// Results are narrowed by both the cell and the mobile number, so a caller gets only
		// parcels matching both.
		parametersBody.put("mobileNo", mobileNo);
		parametersBody.put("stateId", stateId+"");
		parametersBody.put("accessId", "YOUR_ACCESS_ID");
		// 获取签名
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY",
				parametersBody);
		// 添加参数
		parametersBody.put("sign", sign);
		// 执行请求
		String result = ZDevHttpUtil.doGetByURL(requestPath, parametersBody);
		// 解析下载返回信息
		if (ZDevStringUtils.isNoEmptyAndIsJson(result)) {
			ems = ZDevBeanUtils.json2Bean(result, BBKEms.class);
		}

		return ems;
	}
	
	/**
	 * 确认收取EMS
	 * @param expressId EMS记录的ID
	 */
	public BBKStringResult postShouEMS(String expressId) {
		
		BBKStringResult stringResult = null;

		// 接口地址
		String requestPath = BLConstant.httpPrefix + "express/receiveExpressInfo.htm";

		// 参数
		Map<String, String> parametersBody = new HashMap<String, String>();
		// Only expressId and accessId go into the map, so those two values alone make up the
		// signed input.
		parametersBody.put("expressId", expressId);
		parametersBody.put("accessId", "YOUR_ACCESS_ID");
		// 获取签名
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY",
				parametersBody);
		// 添加参数
		parametersBody.put("sign", sign);
		// 执行请求
		String result = ZDevHttpUtil.doPostByURL(requestPath, parametersBody);
		
		// The raw reply is logged under tag "TAG" before the JSON check.
		Log.i("TAG", result);
		// 解析下载返回信息
		if (ZDevStringUtils.isNoEmptyAndIsJson(result)) {
			stringResult = ZDevBeanUtils.json2Bean(result, BBKStringResult.class);
		}

		return stringResult;
		
	}
		
}

/*
 * Calls the endpoints for borrowable goods, visitor passes, business listings and invitation
 * codes. Each method builds a parameter map with an accessId, signs the map with ZDevMD5Utils and
 * adds the signature under "sign". It then sends the request through ZDevHttpUtil and parses the
 * reply into a bean, or returns null when the reply is empty or not JSON. The goods and business
 * listings use GET and every other method uses POST. Optional values are left out of the map when
 * empty, so they are neither signed nor sent.
 */
package com.belvirix.bbk.net.service;

import android.util.Log;

import com.belvirix.bbk.bean.BBKBorrowGoods;
import com.belvirix.bbk.bean.BBKBorrowHistory;
import com.belvirix.bbk.bean.BBKHoust;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.bean.BBKPass;
import com.lanrilor.net.util.ZDevHttpUtil;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevMD5Utils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.HashMap;
import java.util.Map;

public class BBKBorrowService {

	/**
	 * 
	 * @param countPerPages
	 *            每页显示的行数
	 * @param pageNumbers
	 *            当前页数
	 * @param cellId
	 *            小区ID
	 */
	public BBKBorrowGoods getBorrowGoods(int countPerPages, int pageNumbers,
			String cellId) {

		BBKBorrowGoods goods = null;

		// 接口地址
		String requestPath = BLConstant.httpPrefix + "borrow/findBorrowGoodsByPage.htm";

		// 参数
		Map<String, String> parametersBody = new HashMap<String, String>();
		// Int paging values become strings by concatenation, e.g. 10 becomes "10".
		parametersBody.put("countPerPages", countPerPages + "");
		parametersBody.put("pageNumbers", pageNumbers + "");
		parametersBody.put("cellId", cellId);
		// HashMap iteration order does not follow insertion order, so the order of these put calls
		// has no effect on the map getMd5 receives.
		parametersBody.put("accessId", "YOUR_ACCESS_ID");
		// 获取签名
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY", parametersBody);
		// 添加参数
		parametersBody.put("sign", sign);
		// 执行请求
		String result = ZDevHttpUtil.doGetByURL(requestPath, parametersBody);
		// 解析下载返回信息
		if (ZDevStringUtils.isNoEmptyAndIsJson(result)) {
			goods = ZDevBeanUtils.json2Bean(result, BBKBorrowGoods.class);
		}

		return goods;
	}

	/**
	 * 来访预约
	 * 
	 * @param mobileNo
	 *            用户电话号码
	 * @param hours
	 *            期限（小时）
	 * @param numberId
	 *            来访人数
	 * @param regUserId
	 *            用户ID
	 * @param passType
	 *            类型 ：来访
	 * @param carLicense
	 *            车牌号 默认为空
	 * @param remark
	 *            行程 默认为空
	 */
	public BBKStringResult postPass(String mobileNo, String hours,
			String numberId, String regUserId, String passType,
			String carLicense, String remark) {

		BBKStringResult stringResult = null;

		// 接口地址
		String requestPath = BLConstant.httpPrefix + "pass/createPassCode.htm";

		// 参数
		Map<String, String> parametersBody = new HashMap<String, String>();
		parametersBody.put("mobileNo", mobileNo);
		parametersBody.put("hours", hours);
		parametersBody.put("regUserId", regUserId);
		parametersBody.put("passType", passType);
		parametersBody.put("numberId", numberId);
		// Remark and carLicense are added only when non-empty, so a blank value is left out of
		// both the sign and the request instead of being sent empty.
		if (!ZDevStringUtils.isEmpty(remark)) {
			parametersBody.put("remark", remark);
		}
		if (!ZDevStringUtils.isEmpty(carLicense)) {
			parametersBody.put("carLicense", carLicense);
		}

		parametersBody.put("accessId", "YOUR_ACCESS_ID");
		// 获取签名
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY", parametersBody);
		// 添加参数
		parametersBody.put("sign", sign);
		// 执行请求
		String result = ZDevHttpUtil.doPostByURL(requestPath, parametersBody);
		// 解析下载返回信息
		if (ZDevStringUtils.isNoEmptyAndIsJson(result)) {
			stringResult = ZDevBeanUtils.json2Bean(result,
					BBKStringResult.class);
		}

		return stringResult;
	}

	/**
	 * 
	 * @param countPerPages
	 *            每页显示的行数
	 * @param pageNumbers
	 *            当前页数
	 * @param cellId
	 *            小区ID
	 * @param buildingId
	 *            楼栋ID
	 * @param regUserId
	 *            用户ID
	 * @param passType
	 *            类型 ：来访
	 */
	public BBKPass getfindPassInfoByPage(String countPerPages,
			String pageNumbers, String cellId, String buildingId,
			String regUserId, int passType) {

		BBKPass pass = null;

		// 接口地址
		String requestPath = BLConstant.httpPrefix + "pass/findPassInfoByPage.htm";

		// 参数
		Map<String, String> parametersBody = new HashMap<String, String>();
		// Paging values arrive here already as strings and go in unchanged, while passType is an
		// int converted at the put below.
		parametersBody.put("countPerPages", countPerPages);
		parametersBody.put("pageNumbers", pageNumbers);
		parametersBody.put("cellId", cellId);
		// buildingId is optional; when empty the query is narrowed only by cell, user and pass
		// type.
		if (!ZDevStringUtils.isEmpty(buildingId)) {
			parametersBody.put("buildingId", buildingId);
		}
		parametersBody.put("regUserId", regUserId);
		parametersBody.put("passType", passType + "");
		parametersBody.put("accessId", "YOUR_ACCESS_ID");
		// 获取签名
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY", parametersBody);
		// 添加参数
		parametersBody.put("sign", sign);
		// 执行请求
		String result = ZDevHttpUtil.doPostByURL(requestPath, parametersBody);
		// 解析下载返回信息
		if (ZDevStringUtils.isNoEmptyAndIsJson(result)) {
			pass = ZDevBeanUtils.json2Bean(result, BBKPass.class);
		}

		return pass;
	}

	/**
	 * 获取借用记录
	 * 
	 * @param regUserId
	 *            用户ID
	 */
	public BBKBorrowHistory getBorrowhistory(String regUserId) {

		// Stays null on an empty or non-JSON reply; otherwise it holds the borrowing records
		// parsed for regUserId.
		BBKBorrowHistory history = null;

		// 接口地址
		String requestPath = BLConstant.httpPrefix + "borrow/findBorrowRecordsByUserId.htm";

		// 参数
		Map<String, String> parametersBody = new HashMap<String, String>();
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
			history = ZDevBeanUtils.json2Bean(result, BBKBorrowHistory.class);
		}

		return history;
	}

	/**
	 * 
	 * @param countPerPages
	 *            每页显示的行数
	 * @param pageNumbers
	 *            当前页数
	 * @param typeId
	 *            类型ID
	 */
	public BBKHoust getfindBusinessInfoByPage(String countPerPages,
			int pageNumbers, String typeId) {

		BBKHoust houst = null;

		// 接口地址
		String requestPath = BLConstant.httpPrefix + "business/findBusinessInfoByPage.htm";

		// 参数
		Map<String, String> parametersBody = new HashMap<String, String>();
		parametersBody.put("accessId", "YOUR_ACCESS_ID");
		parametersBody.put("countPerPages", countPerPages);
		// Only pageNumbers is an int in this method; countPerPages arrives as a string.
		parametersBody.put("pageNumbers", pageNumbers + "");
		parametersBody.put("typeId", typeId);
		// stateId is fixed at "1" for every call, so callers cannot ask for listings in another
		// state.
		parametersBody.put("stateId", "1");
		// 获取签名
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY", parametersBody);
		// 添加参数
		parametersBody.put("sign", sign);
		// 执行请求
		String result = ZDevHttpUtil.doGetByURL(requestPath, parametersBody);
		// 解析下载返回信息
		if (ZDevStringUtils.isNoEmptyAndIsJson(result)) {
			houst = ZDevBeanUtils.json2Bean(result, BBKHoust.class);
		}

		return houst;

	}
	
	/**
	 * 
	 * @param goodsId
	 *            物品ID
	 * @param regUserId
	 *            用户ID
	 * @param starttime
	 *            开始时间
	 * @param borrowType
	 *            借用类型
	 * @param borrowNum
	 *            借用数量
	 */
	public BBKStringResult postBorrowGoods(String goodsId,
			String regUserId, String starttime,String borrowType,String borrowNum) {

		BBKStringResult stringResult = null;

		// 接口地址
		String requestPath = BLConstant.httpPrefix + "borrow/borrowGoods.htm";

		// 参数
		Map<String, String> parametersBody = new HashMap<String, String>();
		parametersBody.put("accessId", "YOUR_ACCESS_ID");
		// All five borrowing values are put as given, with no empty check, unlike the optional
		// fields in postPass.
		parametersBody.put("goodsId", goodsId);
		parametersBody.put("regUserId", regUserId);
		parametersBody.put("starttime", starttime);
		parametersBody.put("borrowType", borrowType);
		parametersBody.put("borrowNum", borrowNum);
		// 获取签名
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY", parametersBody);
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
	
	
	/**
	 * 
	 * @param mobileNo
	 *            手机号码
	 * @param regUserId
	 *            用户ID
	 * @param numberId
	 *            编号ID
	 */
	public BBKStringResult postInvite(String mobileNo,
			String regUserId, String numberId) {

		BBKStringResult stringResult = null;

		// 接口地址
		String requestPath = BLConstant.httpPrefix + "regUser/createInvitationCode.htm";

		// 参数
		Map<String, String> parametersBody = new HashMap<String, String>();
		parametersBody.put("accessId", "YOUR_ACCESS_ID");
		// All three caller values are put unchanged and signed together with accessId.
		parametersBody.put("numberId", numberId);
		parametersBody.put("regUserId", regUserId);
		parametersBody.put("mobileNo", mobileNo);
		// 获取签名
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY", parametersBody);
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

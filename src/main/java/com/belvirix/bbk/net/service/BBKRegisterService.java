/*
 * Wraps the server calls used around sign-up and account lookup: city and community lists,
 * registration by form or by invitation code, sending a verification code, password recovery and
 * fetching a user's details. Every method follows the same steps. It builds a map of string
 * parameters, adds the account ID from BLConstant, signs the map with BLConstant.accessKey and
 * adds the result under sign. It then sends the map to a path under BLConstant.httpPrefix and maps
 * the reply onto a result bean. The class holds no state, so its methods can be called in any
 * order, and each returns null when the reply fails the JSON check.
 */
package com.belvirix.bbk.net.service;

import com.belvirix.bbk.bean.BBKLoginTotal;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.bean.BBKRegisterSqTotal;
import com.belvirix.bbk.bean.BBKRegisterTotal;
import com.lanrilor.net.util.ZDevHttpUtil;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevMD5Utils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * BBKRegisterService
 * 
 * @describe 注册服务
 */
public class BBKRegisterService {
	// **************************************************************************************//
	// 加载城市索引
	// **************************************************************************************//

	/**
	 * 加载城市索引
	 * 
	 * @return BBKRegisterTotal
	 */
	public BBKRegisterTotal gainCityInfo() {
		// Stays null unless the reply passes the JSON check below, so callers must be ready for a
		// null result.
		BBKRegisterTotal info = null;
		String requestPath = BLConstant.httpPrefix + "params/findAllCity.htm";
		Map<String, String> parameterMap = new HashMap<String, String>();
		// 账号ID
		parameterMap.put("accessId", BLConstant.accessId);
		// The signature is taken over the map as it stands at this call, so every request
		// parameter must be put before it; sign itself is added afterwards and is not part of its
		// own input.
		String sign = ZDevMD5Utils.getMd5(BLConstant.accessKey, parameterMap);
		// 签名验证
		parameterMap.put("sign", sign);

		// The two index lookups send their signed parameters with GET, while the registration and
		// account calls below post theirs.
		String response = ZDevHttpUtil.doGetByURL(requestPath, parameterMap);

		// When this check fails nothing is parsed and null is returned; the same guard ends every
		// method in this class.
		if (ZDevStringUtils.isNoEmptyAndIsJson(response)) {
			info = ZDevBeanUtils.json2Bean(response, BBKRegisterTotal.class);
		}

		return info;
	}

	// **************************************************************************************//
	// 加载小区索引
	// **************************************************************************************//

	/**
	 * 加载小区索引
	 * 
	 * @param cityId
	 *            城市Id
	 * @return BBKRegisterSqTotal
	 */
	public BBKRegisterSqTotal gainSqInfo(String cityId) {
		BBKRegisterSqTotal info = null;
		String requestPath = BLConstant.httpPrefix
				+ "params/findCellListByCity.htm";
		Map<String, String> parameterMap = new HashMap<String, String>();
		// 账号ID
		parameterMap.put("accessId", BLConstant.accessId);
		// A null cityId is stored as is, since HashMap accepts null values.
		parameterMap.put("cityId", cityId);

		String sign = ZDevMD5Utils.getMd5(BLConstant.accessKey, parameterMap);
		// 数字签名
		parameterMap.put("sign", sign);
		String response = ZDevHttpUtil.doGetByURL(requestPath, parameterMap);

		if (ZDevStringUtils.isNoEmptyAndIsJson(response)) {
			info = ZDevBeanUtils.json2Bean(response, BBKRegisterSqTotal.class);
		}

		return info;
	}

	// **************************************************************************************//
	// 用户注册
	// **************************************************************************************//

	/**
	 * 用户注册
	 * 
	 * @param password
	 *            密码
	 * @param mobileNo
	 *            手机号
	 * @param numberId
	 *            邀请码
	 * @param rUserName
	 *            真实姓名
	 * @param validateCode
	 *            验证码
	 * @param nickname
	 *            用户昵称
	 * @return BBKLoginTotal
	 */
	public BBKLoginTotal userRegister(String password, String mobileNo,
			String numberId, String rUserName, String validateCode,
			String nickname, String idCardLast4, String userTypeId) {
		BBKLoginTotal loginTotal = null;
		String requestPath = BLConstant.httpPrefix + "regUser/regUser.htm";

		Map<String, String> parameterMap = new HashMap<String, String>();
		// The server keys do not all match the argument names: rUserName goes under regUserName
		// and nickname under nickName.
		parameterMap.put("mobileNo", mobileNo);
		parameterMap.put("numberId", numberId);
		parameterMap.put("regUserName", rUserName);
		parameterMap.put("nickName", nickname);
		parameterMap.put("validateCode", validateCode);
		parameterMap.put("password", password);
		// idCardLast4 and userTypeId are part of the signed set as well; any new field has to be
		// added here, before the signature is computed.
		parameterMap.put("idCardLast4", idCardLast4);
		parameterMap.put("userTypeId", userTypeId);
		// 账号ID
		parameterMap.put("accessId", BLConstant.accessId);

		String sign = ZDevMD5Utils.getMd5(BLConstant.accessKey, parameterMap);
		// 数字签名
		parameterMap.put("sign", sign);
		// The reply is mapped onto BBKLoginTotal, the same bean that codeUserRegister and
		// getUserInfo return, so all three results can be read the same way.
		String response = ZDevHttpUtil.doPostByURL(requestPath, parameterMap);

		if (ZDevStringUtils.isNoEmptyAndIsJson(response)) {
			loginTotal = ZDevBeanUtils.json2Bean(response, BBKLoginTotal.class);
		}
		return loginTotal;
	}

	// *************************************************************************************//
	// 获取验证码
	// *************************************************************************************//

	/**
	 * 获取验证码
	 * 
	 * @param mobileNo
	 *            手机号
	 * @return BBKStringResult
	 */
	public BBKStringResult verificationCode(String mobileNo) {
		BBKStringResult stringResult = null;
		String requestPath = BLConstant.httpPrefix
				+ "regUser/createRegCode.htm";
		Map<String, String> parameterMap = new HashMap<String, String>();
		// 手机号、账号ID
		parameterMap.put("mobileNo", mobileNo);
		parameterMap.put("accessId", BLConstant.accessId);

		String sign = ZDevMD5Utils.getMd5(BLConstant.accessKey, parameterMap);
		// 数字签名
		parameterMap.put("sign", sign);
		String response = ZDevHttpUtil.doPostByURL(requestPath, parameterMap);

		if (ZDevStringUtils.isNoEmptyAndIsJson(response)) {
			stringResult = ZDevBeanUtils.json2Bean(response,
					BBKStringResult.class);
		}
		return stringResult;
	}

	// *************************************************************************************//
	// 找回密码
	// *************************************************************************************//

	/**
	 * 找回密码
	 * 
	 * @param mobileNo
	 *            手机号
	 * @return BBKStringResult
	 */
	public BBKStringResult getPassWorld(String mobileNo) {
		BBKStringResult stringResult = null;
		String requestPath = BLConstant.httpPrefix
				+ "regUser/findPassword.htm";
		Map<String, String> parameterMap = new HashMap<String, String>();
		// 手机号、账号ID
		parameterMap.put("mobileNo", mobileNo);
		parameterMap.put("accessId", BLConstant.accessId);

		String sign = ZDevMD5Utils.getMd5(BLConstant.accessKey, parameterMap);
		// 数字签名
		parameterMap.put("sign", sign);
		String response = ZDevHttpUtil.doPostByURL(requestPath, parameterMap);

		if (ZDevStringUtils.isNoEmptyAndIsJson(response)) {
			stringResult = ZDevBeanUtils.json2Bean(response,
					BBKStringResult.class);
		}
		return stringResult;
	}

	// *************************************************************************************//
	// 邀请码注册
	// *************************************************************************************//
	/**
	 * 邀请码注册
	 * 
	 * @param invitationCode
	 *            邀请码
	 * @param mobileNo
	 *            手机号
	 * @param password
	 *            密码
	 * @param validateCode
	 *            验证码
	 * @param userTypeId
	 *            用户类别 1、个人业主 2租户 3机构
	 * @return BBKLoginTotal
	 */
	public BBKLoginTotal codeUserRegister(String invitationCode,
			String mobileNo, String password, String validateCode,
			String userTypeId) {
		BBKLoginTotal loginTotal = null;
		String requestPath = BLConstant.httpPrefix
				+ "regUser/invitationCodeReg.htm";
		Map<String, String> parameterMap = new HashMap<String, String>();
		// Compared with userRegister, this form carries an invitation code instead of numberId,
		// real name, nickname and the ID card digits.
		parameterMap.put("mobileNo", mobileNo);// 手机号
		parameterMap.put("invitationCode", invitationCode);// 邀请码
		parameterMap.put("validateCode", validateCode);// 验证码
		parameterMap.put("userTypeId", userTypeId);// 用户类型
		parameterMap.put("password", password);// 密码
		parameterMap.put("accessId", BLConstant.accessId);// 口令

		// 生成数学签名
		String sign = ZDevMD5Utils.getMd5(BLConstant.accessKey, parameterMap);
		// Put only after signing, for the same reason as in gainCityInfo.
		parameterMap.put("sign", sign);
		String response = ZDevHttpUtil.doPostByURL(requestPath, parameterMap);

		if (ZDevStringUtils.isNoEmptyAndIsJson(response)) {
			loginTotal = ZDevBeanUtils.json2Bean(response, BBKLoginTotal.class);

		}
		return loginTotal;
	}

	// *************************************************************************************//
	// 获取用户信息
	// *************************************************************************************//
	public BBKLoginTotal getUserInfo(String userId) {
		BBKLoginTotal loginTotal = null;
		// 用户信息接口URL
		String requestPath = BLConstant.httpPrefix
				+ "regUser/findRegUserInfoByUserId.htm";
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("userId", userId);// 用户id
		parameterMap.put("accessId", BLConstant.accessId);// 口令

		// 生成数学签名
		String sign = ZDevMD5Utils.getMd5(BLConstant.accessKey, parameterMap);
		parameterMap.put("sign", sign);
		String response = ZDevHttpUtil.doPostByURL(requestPath, parameterMap);

		if (ZDevStringUtils.isNoEmptyAndIsJson(response)) {
			loginTotal = ZDevBeanUtils.json2Bean(response, BBKLoginTotal.class);

		}
		return loginTotal;
	}
}

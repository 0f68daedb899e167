/*
 * Wraps the community server's property endpoints as synchronous calls that each return a parsed
 * bean: departments, life and shop categories, ads, repair and complaint tickets with their
 * ratings, fee bills, sign-in, and household and profile changes. Every method follows the same
 * sequence: build the path from BLConstant.host, fill a parameter map that starts with accessId,
 * compute an MD5 sign over that map with the app secret, add the sign, then send the map by GET or
 * POST through ZDevHttpUtil. The response string becomes the bean only when ZDevStringUtils
 * reports it as non-empty JSON; otherwise the method returns null, so callers must treat null as
 * failure. The class holds no fields, and getWuyeDepartment is the only method that reads shared
 * state, the current house from the AppContext singleton.
 */
package com.belvirix.bbk.net.service;

import android.util.Log;

import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.bbk.bean.BBKBillPush;
import com.belvirix.bbk.bean.BBKBillPushDetail;
import com.belvirix.bbk.bean.BBKConvenience;
import com.belvirix.bbk.bean.BBKConvenienceDetail;
import com.belvirix.bbk.bean.BBKDepartment;
import com.belvirix.bbk.bean.BBKMyHouseFamily;
import com.belvirix.bbk.bean.BBKOnlyHeader;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.bean.BBKRepairDetial;
import com.belvirix.bbk.bean.BBKRepairList;
import com.belvirix.bbk.bean.BBKRepairType;
import com.belvirix.bbk.bean.BBKSuit;
import com.belvirix.bbk.bean.BBKSuitDetial;
import com.belvirix.bbk.bean.BBKSuitType;
import com.belvirix.bbk.bean.BBKfindLifeTypeAll;
import com.lanrilor.net.util.ZDevHttpUtil;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevMD5Utils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 物业接口
 * 
 */
public class BBKPropertyService {

	// 查询物业部门接口
	public BBKDepartment getWuyeDepartment() {
		// The path is rebuilt from BLConstant.host on every call, so a change to that host
		// redirects every method in this class at once.
		final String requestPath = BLConstant.host + "/community_api/params/findManagerCompanyDepartmentAll.htm";
		// The singleton's userHouse must already be set before this call; if it is null, reading
		// cellId below throws a NullPointerException before any request is sent.
		AppContext appContext = (AppContext) AppContext.getInstance();
		BBKDepartment result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		kvs.put("cellId", appContext.userHouse.cellId);
		// The sign is computed over the map as it stands, here accessId and cellId, and is added
		// only afterwards so it is not part of its own input; a parameter put after this line
		// would reach the server without being covered by the sign.
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		// 请求网络数据 注意：返回的是String类型
		String request = ZDevHttpUtil.doGetByURL(requestPath, kvs);
		// An empty body or one that is not JSON leaves result null, so a network or server failure
		// looks the same to the caller as a missing object.
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKDepartment.class);
		}
		return result;
	}

	// 查询全部生活分类接口
	public BBKfindLifeTypeAll getFindLifeList() {
		final String requestPath = BLConstant.host + "/community_api/shop/findLifeTypeAll.htm";
		BBKfindLifeTypeAll result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");

		// Only accessId goes into the sign here, because this endpoint takes no filter and returns
		// every life category.
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		// 请求网络数据 注意：返回的是String类型
		String request = ZDevHttpUtil.doGetByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKfindLifeTypeAll.class);
		}
		return result;
	}

	// 广告列表接口
	public Advertisement getAdvertisementList(String cellId, String typeId) {
		final String requestPath = BLConstant.host + "/community_api/ad/findAdInfoList.htm";
		Advertisement result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		// An empty or null cellId drops the key from the map entirely, so the sign then covers
		// only accessId, typeId and timeCon, not an empty cellId value.
		if (!ZDevStringUtils.isEmpty(cellId)) {
			kvs.put("cellId", cellId);
		}
		kvs.put("typeId", typeId);
		// timeCon is fixed at "1" for every advertisement request and is signed like the caller's
		// parameters.
		kvs.put("timeCon", "1");
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);

		String request = ZDevHttpUtil.doGetByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, Advertisement.class);
		}
		return result;
	}

	// 查询便利商圈分类接口
	public BBKConvenience getConvenieceCate(String classType) {
		final String requestPath = BLConstant.host + "/community_api/shop/findShopTypeList.htm";
		BBKConvenience result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		// classType is passed through as given, with no empty check, unlike cellId in
		// getAdvertisementList.
		kvs.put("classType", classType);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doGetByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKConvenience.class);
		}
		return result;
	}

	// 添加报修接口
	public BBKStringResult postRepair(String typeId, String repairContent,
			String regUserId, String numberId) {
		final String requestPath = BLConstant.host + "/community_api/repair/addRepairWork.htm";
		BBKStringResult result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		kvs.put("typeId", typeId);
		kvs.put("regUserId", regUserId);
		kvs.put("repairContent", repairContent);
		// All four caller values are put without checks, so an empty typeId or numberId still
		// reaches the server and is included in the sign.
		kvs.put("numberId", numberId);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		// This write goes out by POST, while most lookups in this class use GET.
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKStringResult.class);
		}
		return result;
	}

	// 添加投诉接口
	public BBKStringResult postSuit(String suitTypeId, String suitContent,
			String regUserId, String numberId) {
		final String requestPath = BLConstant.host + "/community_api/suit/addSuitWork.htm";
		BBKStringResult result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		// HashMap iteration order does not follow insertion order, so the order of these puts has
		// no meaning of its own.
		kvs.put("suitTypeId", suitTypeId);
		kvs.put("suitContent", suitContent);
		kvs.put("regUserId", regUserId);
		kvs.put("numberId", numberId);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKStringResult.class);
		}
		return result;
	}

	// 查询报修分类
	public BBKRepairType getRepairType() {
		final String requestPath = BLConstant.host + "/community_api/repair/findAllRepairType.htm";
		BBKRepairType result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		// Although this is a lookup, the request goes by POST; getsuitType and the bill queries do
		// the same, so the method follows the endpoint and not the kind of call.
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKRepairType.class);
		}
		return result;
	}

	// 查询报修列表
	public BBKRepairList getRepairList(int countPerPages, int pageNumbers,
			String userId, String cellId) {
		final String requestPath = BLConstant.host + "/community_api/repair/findRepairWorkByPage.htm";
		BBKRepairList result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		// The paging ints become decimal strings, for example countPerPages 20 and pageNumbers 3
		// give "20" and "3"; there is no range check, so zero or negative values reach the server
		// unchanged.
		kvs.put("countPerPages", String.valueOf(countPerPages));
		kvs.put("pageNumbers", String.valueOf(pageNumbers));
		kvs.put("userId", userId);
		kvs.put("cellId", cellId);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doGetByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKRepairList.class);
		}
		return result;
	}

	// 查询报修详情
	public BBKRepairDetial getRepairDetial(String repairWorkId) {
		final String requestPath = BLConstant.host + "/community_api/repair/findRepairWorkDetail.htm";
		BBKRepairDetial result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		kvs.put("repairWorkId", repairWorkId);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doGetByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKRepairDetial.class);
		}
		// The raw response is printed whether or not it parsed, so a null body prints the text
		// null.
		System.out.println(request);
		return result;
	}

	// 报修评价接口
	public BBKStringResult pingJia(String userRecontent, String repairWorkId,
			String sorce) {
		final String requestPath = BLConstant.host + "/community_api/repair/modiRepairWorkOver.htm";
		BBKStringResult result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		// An empty comment is left out, so a rating can be submitted with only the score and
		// ticket id.
		if (!ZDevStringUtils.isEmpty(userRecontent)) {
			kvs.put("userRecontent", userRecontent);
		}
		kvs.put("repairWorkId", repairWorkId);
		// sorce is sent exactly as the caller formats it; nothing here checks it as a number.
		kvs.put("sorce", sorce);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKStringResult.class);
		}
		return result;
	}

	// 查询便利商圈列表
	public BBKConvenienceDetail getConvenienceDetail(int countPerPages,
			int pageNumbers, String shopTypeId, double longitude, double latitude) {
		final String requestPath = BLConstant.host + "/community_api/shop/findShopInfoByPage.htm";
		BBKConvenienceDetail result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		kvs.put("countPerPages", String.valueOf(countPerPages));
		kvs.put("pageNumbers", String.valueOf(pageNumbers));
		// stateId is fixed at "0" for every shop list request and is part of the signed map.
		kvs.put("stateId", "0");
		kvs.put("shopTypeId", shopTypeId);
		// String.valueOf on a double never returns an empty string (0.0 gives "0.0"), so both
		// coordinates are always sent and signed, even when the caller has no location.
		if (!ZDevStringUtils.isEmpty(String.valueOf(longitude))) {
			kvs.put("longitude", String.valueOf(longitude));
		}
		if (!ZDevStringUtils.isEmpty(String.valueOf(latitude))) {
			kvs.put("latitude", String.valueOf(latitude));
		}
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doGetByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request,
					BBKConvenienceDetail.class);
		}
		return result;
	}

	// 查询投诉分类
	public BBKSuitType getsuitType() {
		final String requestPath = BLConstant.host + "/community_api/suit/findAllSuitType.htm";
		BBKSuitType result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKSuitType.class);
		}
		return result;
	}

	// 查询投诉列表
	public BBKSuit getSuitList(int countPerPages, int pageNumbers,
			String userId, String cellId) {
		final String requestPath = BLConstant.host + "/community_api/suit/findSuitWorkByPage.htm";
		BBKSuit result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		kvs.put("countPerPages", String.valueOf(countPerPages));
		kvs.put("pageNumbers", String.valueOf(pageNumbers));
		kvs.put("userId", userId);
		kvs.put("cellId", cellId);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doGetByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKSuit.class);
		}
		return result;
	}

	// 查询投诉详情
	public BBKSuitDetial getSuitDetial(String suitWorkId) {
		final String requestPath = BLConstant.host + "/community_api/suit/findSuitWorkDetail.htm";
		BBKSuitDetial result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		kvs.put("suitWorkId", suitWorkId);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doGetByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKSuitDetial.class);
			// Unlike getRepairDetial, the response is printed only inside the success branch, so
			// only bodies that passed the JSON check are printed.
			System.out.println(request);
		}
		return result;
	}

	// 投诉评价接口
	public BBKStringResult tousuPingjia(String userRecontent, String suitWorkId,
			String sorce) {
		final String requestPath = BLConstant.host + "/community_api/suit/modiSuitWorkOver.htm";
		BBKStringResult result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		// As in pingJia, an empty comment is left out so the complaint can be rated with only
		// suitWorkId and sorce.
		if (!ZDevStringUtils.isEmpty(userRecontent)) {
			kvs.put("userRecontent", userRecontent);
		}
		kvs.put("suitWorkId", suitWorkId);
		kvs.put("sorce", sorce);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKStringResult.class);
		}
		return result;
	}

	// 物业缴费
	public BBKBillPush getBillPushList(int countPerPages, int pageNumbers,
			String regUserName, String buildName, String numberName) {
		final String requestPath = BLConstant.host + "/community_api/payment/findPaymentByGroup.htm";
		BBKBillPush result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		kvs.put("countPerPages", String.valueOf(countPerPages));
		kvs.put("pageNumbers", String.valueOf(pageNumbers));
		// The household is identified by user, building and room names instead of ids, and each is
		// sent as given, even when empty.
		kvs.put("regUserName", regUserName);
		kvs.put("buildName", buildName);
		kvs.put("numberName", numberName);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKBillPush.class);
		}
		return result;
	}

	// 物业缴费详情
	public BBKBillPushDetail getBillPushListDetail(String month, String regUserName,
			String buildName, String numberName) {
		final String requestPath = BLConstant.host + "/community_api/payment/findPaymentListByMonth.htm";
		BBKBillPushDetail result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		// month is passed through in whatever format the caller supplies; the server decides which
		// month's bill lines match.
		kvs.put("month", month);
		kvs.put("regUserName", regUserName);
		kvs.put("buildName", buildName);
		kvs.put("numberName", numberName);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKBillPushDetail.class);
		}
		return result;
	}
	
	//签到
	public BBKStringResult qiandao(String userId) {
		// The only input is userId; the parsed BBKStringResult is returned for the caller to read
		// the outcome.
		final String requestPath = BLConstant.host + "/community_api/integral/signin.htm";
		BBKStringResult result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		kvs.put("userId", userId);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKStringResult.class);
		}
		return result;
	}
	
	/**
	 * Fetches the house list tied to numberId by POST and parses it into BBKMyHouseFamily, or
	 * returns null as the other methods do.
	 */
	public BBKMyHouseFamily getMyhouseFamily(String numberId) {
		final String requestPath = BLConstant.host + "/community_api/regUser/findUserHouseList.htm";
		BBKMyHouseFamily result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		kvs.put("numberId", numberId);
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		// The raw response is logged under the tag TAG before the JSON check, so failed bodies
		// appear in the log too.
		Log.i("TAG", request);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKMyHouseFamily.class);
		}
		return result;
	}
	
	/**
	 * Returns a BBKOnlyHeader instead of a result bean, so callers get only the header of the
	 * reply.
	 */
	public BBKOnlyHeader modifyMyinfo(String regUserId, String nickName, String password, String oldPassword) {
		final String requestPath = BLConstant.host + "/community_api/regUser/modiUserInfo.htm";
		BBKOnlyHeader result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		kvs.put("regUserId", regUserId);
		// Password fields are sent only when non-empty, so a nickname-only update sends neither;
		// when both are present, both are signed along with regUserId and nickName.
		if(!ZDevStringUtils.isEmpty(password)) {
			kvs.put("password", password);
		}
		if(!ZDevStringUtils.isEmpty(oldPassword)) {
			kvs.put("oldPassword", oldPassword);
		}
		// nickName is always sent, even when empty, so every update carries a nickName value.
		kvs.put("nickName", nickName);

		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKOnlyHeader.class);
		}
		return result;
	}
	
	/**
	 * Sends the user id and the house numberId by POST; the server's outcome comes back in
	 * BBKStringResult, or null on an empty or non-JSON body.
	 */
	public BBKStringResult deleteUser(String numberId, String regUserId) {
		final String requestPath = BLConstant.host + "/community_api/regUser/delUserHouseList.htm";
		BBKStringResult result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		kvs.put("regUserId", regUserId);
		kvs.put("numberId", numberId);
		
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKStringResult.class);
		}
		return result;
	}
	
	/**
	 * All five inputs, including the name and the last four ID card digits, are put into the map
	 * unchecked and signed together before the POST.
	 */
	public BBKStringResult bindOtherHouse(String rUserName, String idCardLast4, String regUserId ,String userTypeId , String numberId) {
		final String requestPath = BLConstant.host + "/community_api/regUser/bindOtherHouse.htm";
		BBKStringResult result = null;
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("accessId", "YOUR_ACCESS_ID");
		kvs.put("regUserId", regUserId);
		kvs.put("numberId", numberId);
		kvs.put("rUserName", rUserName);
		kvs.put("idCardLast4", idCardLast4);
		kvs.put("userTypeId", userTypeId);
		
		String sign = ZDevMD5Utils.getMd5("YOUR_APP_SECRET", kvs);
		kvs.put("sign", sign);
		String request = ZDevHttpUtil.doPostByURL(requestPath, kvs);
		// As with every method here, the caller must check for null before reading the result.
		if (ZDevStringUtils.isNoEmptyAndIsJson(request)) {
			result = ZDevBeanUtils.json2Bean(request, BBKStringResult.class);
		}
		return result;
	}

}

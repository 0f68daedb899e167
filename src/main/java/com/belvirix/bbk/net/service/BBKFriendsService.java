/*
 * Wraps the neighbourhood-circle topic endpoints: paged topic listing, likes and unlikes, replies,
 * deletion, topic types and posting. Every method follows the same path. It puts its arguments and
 * the fixed accessId into a fresh map, signs that map with ZDevMD5Utils.getMd5, and sends it
 * through ZDevHttpUtil. It then turns the reply into a bean only when ZDevStringUtils says it is
 * non-empty JSON. No state is kept between calls, so the methods can be called in any order.
 */
package com.belvirix.bbk.net.service;

import android.util.Log;

import com.belvirix.bbk.bean.BBKFriends;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.bean.BBKTopicType;
import com.lanrilor.net.util.ZDevHttpUtil;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevMD5Utils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.HashMap;
import java.util.Map;

public class BBKFriendsService {
	
	
	/**
	 * 分页获取友邻圈列表
	 */
	public BBKFriends getFriendsInfo(int countPerPages,int pageNumbers, String cellId) {

		// Builds the page request, sends it by GET and parses the reply into BBKFriends.
		String url = BLConstant.host + "/community_api/topic/findTopicInfoByPage.htm";
		Map<String, String> params = new HashMap<String, String>();
		// Page numbers are sent as decimal strings, so countPerPages 10 and pageNumbers 2 go out
		// as "10" and "2".
		params.put("countPerPages",countPerPages + "");
		params.put("pageNumbers", pageNumbers + "");
		params.put("cellId", cellId);
		// stateId is fixed at "0" here and in the four-argument getFriendsInfoList; the overload
		// taking sort does not send it.
		params.put("stateId", "0");
		params.put("accessId", "YOUR_ACCESS_ID");
		// The sign is computed over the map before "sign" itself is put in, so it covers every
		// parameter above but not itself. Any parameter added after this point would go out
		// unsigned.
		String key = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
		params.put("sign", key);
		String jsonResult = ZDevHttpUtil.doGetByURL(url, params);
		Log.i("TAG", jsonResult);
		// Stays null when the reply is empty or not JSON, so callers must check for null before
		// using the list.
		BBKFriends FriendsList = null;

		if (ZDevStringUtils.isNoEmptyAndIsJson(jsonResult)) {
			FriendsList = ZDevBeanUtils.json2Bean(jsonResult, BBKFriends.class);
		}

		return FriendsList;

	}
	
	/**
	 * 分页帶用戶id獲取友鄰圈列表
	 */
	public BBKFriends getFriendsInfoList(int countPerPages,int pageNumbers, String cellId,String userId) {

		// Same endpoint as the sort overload; this version adds userId and the fixed stateId, but
		// no sort.
		String url = BLConstant.host + "/community_api/topic/findTopicInfoByPageForApp.htm";
		Map<String, String> params = new HashMap<String, String>();
		params.put("countPerPages",countPerPages + "");
		params.put("pageNumbers", pageNumbers + "");
		params.put("cellId", cellId);
		params.put("userId", userId);
		params.put("stateId", "0");
		params.put("accessId", "YOUR_ACCESS_ID");
		String key = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
		params.put("sign", key);
		String jsonResult = ZDevHttpUtil.doGetByURL(url, params);
		BBKFriends FriendsList = null;

		if (ZDevStringUtils.isNoEmptyAndIsJson(jsonResult)) {
			FriendsList = ZDevBeanUtils.json2Bean(jsonResult, BBKFriends.class);
		}

		return FriendsList;

	}
	
	/**
	 * 分页帶用戶id獲取友鄰圈列表
	 */
	public BBKFriends getFriendsInfoList(int countPerPages,int pageNumbers, String cellId,String userId,String sort) {

		String url = BLConstant.host + "/community_api/topic/findTopicInfoByPageForApp.htm";
		Map<String, String> params = new HashMap<String, String>();
		params.put("countPerPages",countPerPages + "");
		params.put("pageNumbers", pageNumbers + "");
		params.put("cellId", cellId);
		// sort is passed through unchanged and is included in the signed map like the other
		// arguments.
		params.put("sort", sort);
		params.put("userId", userId);
		params.put("accessId", "YOUR_ACCESS_ID");
		String key = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
		params.put("sign", key);
		String jsonResult = ZDevHttpUtil.doGetByURL(url, params);
		Log.i("TAG", jsonResult);
		BBKFriends FriendsList = null;

		if (ZDevStringUtils.isNoEmptyAndIsJson(jsonResult)) {
			FriendsList = ZDevBeanUtils.json2Bean(jsonResult, BBKFriends.class);
		}

		return FriendsList;

	}
	/**
	 * 给友邻圈点赞
	 */
	
	public BBKStringResult praiseFriendsInfo(String topicId,String userId){
		// Liking and unliking both send topicId and userId by GET. They differ only in the
		// endpoint path.
		String url = BLConstant.host + "/community_api/topic/addTopicHeart.htm";
		Map<String, String> params = new HashMap<String, String>();
		params.put("topicId", topicId);
		params.put("userId", userId);
		params.put("accessId", "YOUR_ACCESS_ID");
		String key = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
		params.put("sign", key);
		String jsonResult = ZDevHttpUtil.doGetByURL(url, params);
		Log.i("TAG", jsonResult);
		BBKStringResult result = null;
		if (ZDevStringUtils.isNoEmptyAndIsJson(jsonResult)) {
			result = ZDevBeanUtils.json2Bean(jsonResult, BBKStringResult.class);
		}
		return result;
	}
	
	/**
	 * 取消给友邻圈点赞
	 */
	
	public BBKStringResult cancelPraiseFriendsInfo(String topicId,String userId){
		String url = BLConstant.host + "/community_api/topic/delTopicHeart.htm";
		Map<String, String> params = new HashMap<String, String>();
		params.put("topicId", topicId);
		params.put("userId", userId);
		params.put("accessId", "YOUR_ACCESS_ID");
		String key = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
		params.put("sign", key);
		String jsonResult = ZDevHttpUtil.doGetByURL(url, params);
		Log.i("TAG", jsonResult);
		BBKStringResult result = null;
		if (ZDevStringUtils.isNoEmptyAndIsJson(jsonResult)) {
			result = ZDevBeanUtils.json2Bean(jsonResult, BBKStringResult.class);
		}
		return result;
	}
	
	/**
	 * 回复一条动态
	 */
	public BBKStringResult addTopicReply(String topicId,String userId,String replyContent){
		String url = BLConstant.host + "/community_api/topic/addTopicReply.htm";
		Map<String,String> map = new HashMap<String, String>();
		map.put("topicId", topicId);
		// The user is sent under the name regUserId here, not userId as in the like calls.
		map.put("regUserId", userId);
		map.put("replyContent", replyContent);
		map.put("accessId", "YOUR_ACCESS_ID");
		String key = ZDevMD5Utils.getMd5("YOUR_APP_KEY", map);
		map.put("sign", key);
		// Replies go by POST rather than GET, unlike the listing and like calls.
		String info = ZDevHttpUtil.doPostByURL(url, map);
		Log.i("TAG", info);
		BBKStringResult result = null;
		if (ZDevStringUtils.isNoEmptyAndIsJson(info)) {
			result = ZDevBeanUtils.json2Bean(info, BBKStringResult.class);
		}
		return result;
	}
	
	/**
	 * 删除一条动态信息
	 */
	public BBKStringResult delTopicInfo(String topicId){
		// Only topicId and accessId are sent and signed; no user identifier goes with the delete.
		String url = BLConstant.host + "/community_api/topic/delTopicInfo.htm";
		Map<String, String> params = new HashMap<String, String>();
		params.put("topicId", topicId);
		params.put("accessId", "YOUR_ACCESS_ID");
		String key = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
		params.put("sign", key);
		String jsonResult = ZDevHttpUtil.doPostByURL(url, params);
		Log.i("TAG", jsonResult);
		BBKStringResult result = null;
		if (ZDevStringUtils.isNoEmptyAndIsJson(jsonResult)) {
			result = ZDevBeanUtils.json2Bean(jsonResult, BBKStringResult.class);
		}
		return result;
	}
	
	/**
	 * 获取所有的动态类型
	 */
	
	public BBKTopicType findAllTopicType(){
		String url = BLConstant.host + "/community_api/topic/findAllTopicType.htm";
		Map<String, String> params = new HashMap<String, String>();
		// With no arguments, the signed map holds only accessId.
		params.put("accessId", "YOUR_ACCESS_ID");
		String key = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
		params.put("sign", key);
		String jsonResult = ZDevHttpUtil.doPostByURL(url, params);
		Log.i("TAG", jsonResult);
		BBKTopicType result = null;
		if (ZDevStringUtils.isNoEmptyAndIsJson(jsonResult)) {
			result = ZDevBeanUtils.json2Bean(jsonResult, BBKTopicType.class);
		}
		return result;
	}
	/**
	 * 发布一条动态
	 */
	
	public BBKStringResult addTopicInfo(String typeId,String content,String userId,String cellId){
		String url =  BLConstant.host + "/community_api/topic/addTopicInfo.htm";
		Map<String, String> params = new HashMap<String, String>();	
		params.put("accessId", "YOUR_ACCESS_ID");
		// The order of these puts does not change what the HashMap holds, so moving accessId does
		// not change the map that is signed.
		params.put("typeId", typeId);
		params.put("content", content);
		params.put("userId", userId);
		params.put("cellId", cellId);
		String key = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
		params.put("sign", key);
		String jsonResult = ZDevHttpUtil.doPostByURL(url, params);
		System.out.println("theiii:"+jsonResult);
		BBKStringResult result = null;
		if (ZDevStringUtils.isNoEmptyAndIsJson(jsonResult)) {
			result = ZDevBeanUtils.json2Bean(jsonResult, BBKStringResult.class);
		}
		return result;
	}

}

/*
 * Handles login and user-profile lookup. Both methods sign their map with ZDevMD5Utils.getMd5
 * before adding "sign", post it with ZDevHttpUtil.doPostByURL, and parse the reply into the same
 * BBKLoginTotal bean. They return null when the reply is empty or not JSON.
 */
package com.belvirix.bbk.net.service;

import com.belvirix.bbk.bean.BBKLoginTotal;
import com.lanrilor.net.util.ZDevHttpUtil;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevMD5Utils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.HashMap;
import java.util.Map;

public class BBKLoginService {
    /**
     * 用户登陆
     */
    public BBKLoginTotal userLogin(String mobileNo,String password) {
        String url = BLConstant.host + "/community_api/regUser/login.htm";
        Map<String, String> params = new HashMap<String, String>();
        // mobileNo and password are placed in the map before signing, so both are covered by the
        // sign.
        params.put("mobileNo", mobileNo);
        params.put("password", password);
        params.put("accessId", "YOUR_ACCESS_ID");
        String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
        params.put("sign", sign);
        String jsonResult = ZDevHttpUtil.doPostByURL(url, params);
        BBKLoginTotal result = null;
        if (ZDevStringUtils.isNoEmptyAndIsJson(jsonResult)) {
            result = ZDevBeanUtils.json2Bean(jsonResult, BBKLoginTotal.class);
        }
        return result;
    }
    
    
    /**
     * 根据用户ID获取用户完整信息
     */
    public BBKLoginTotal userInfo(String userId) {
        // Reuses BBKLoginTotal as the result type, so login and profile lookup share one response
        // shape.
        String url = BLConstant.host + "/community_api/regUser/findRegUserInfoByUserId.htm";
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("accessId", "YOUR_ACCESS_ID");
        String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
        params.put("sign", sign);
        String jsonResult = ZDevHttpUtil.doPostByURL(url, params);
        BBKLoginTotal result = null;
        if (ZDevStringUtils.isNoEmptyAndIsJson(jsonResult)) {
            result = ZDevBeanUtils.json2Bean(jsonResult, BBKLoginTotal.class);
        }
        return result;
    }
}

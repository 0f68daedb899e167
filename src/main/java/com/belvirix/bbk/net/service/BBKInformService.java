/*
 * Fetches one page of push messages for a cell by GET. The page size, page number, cellId and
 * accessId are signed with ZDevMD5Utils.getMd5 before "sign" is added. The reply becomes BBKInform
 * only if it is non-empty JSON.
 */
package com.belvirix.bbk.net.service;

import com.belvirix.bbk.bean.BBKInform;
import com.lanrilor.net.util.ZDevHttpUtil;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevMD5Utils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.HashMap;
import java.util.Map;

public class BBKInformService {
    /**
     * 根据小区ID分页获取消息推送列表
     */
    public BBKInform getInformList(int countPerPages,int pageNumbers,String cellId) {
        String url = BLConstant.host + "/community_api/push/findPushInfoByPage.htm";
        Map<String, String> params = new HashMap<String, String>();
        params.put("countPerPages", countPerPages + "");
        params.put("pageNumbers", pageNumbers + "");
        params.put("cellId", cellId);
        params.put("accessId", "YOUR_ACCESS_ID");
        String sign = ZDevMD5Utils.getMd5("YOUR_APP_KEY", params);
        params.put("sign", sign);
        String jsonResult = ZDevHttpUtil.doGetByURL(url, params);
        // Left null when the reply is empty or not JSON, so a null return means no usable page was
        // received.
        BBKInform result = null;
        if (ZDevStringUtils.isNoEmptyAndIsJson(jsonResult)) {
            result = ZDevBeanUtils.json2Bean(jsonResult, BBKInform.class);
        }
        return result;
    }
}

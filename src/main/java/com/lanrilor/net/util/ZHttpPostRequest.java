package com.lanrilor.net.util;

import com.lanrilor.util.ZDevMD5Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An asynchronous POST request built by ZRequestCreator.
 */
public class ZHttpPostRequest {
	private final String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	ZHttpPostRequest(String url) {
		this.url = url;
	}

	public void setPostValue(String key, String value) {
		params.put(key, value);
	}

	/**
	 * Adds "sign", computed over the values set so far.
	 */
	public void setSign(String secret) {
		params.put("sign", ZDevMD5Utils.getMd5(secret, params));
	}

	public void doRequest(ResponseListener listener) {
		ZRequestCreator.send(true, url, params, listener);
	}
}

package com.lanrilor.net.util;

import com.lanrilor.util.ZDevMD5Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An asynchronous GET request built by ZRequestCreator.
 */
public class ZHttpGetRequest {
	private final String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	ZHttpGetRequest(String url) {
		this.url = url;
	}

	public void setValue(String key, String value) {
		params.put(key, value);
	}

	/**
	 * Adds "sign", computed over the values set so far.
	 */
	public void setSign(String secret) {
		params.put("sign", ZDevMD5Utils.getMd5(secret, params));
	}

	public void doRequest(ResponseListener listener) {
		ZRequestCreator.send(false, url, params, listener);
	}
}

package com.lanrilor.net.util;

import com.lanrilor.util.ZDevMD5Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An asynchronous request built by ZRequestCreator: its values, sign and sending.
 */
abstract class ZHttpRequest {
	private final boolean post;
	private final String url;
	final Map<String, String> params = new LinkedHashMap<String, String>();

	ZHttpRequest(boolean post, String url) {
		this.post = post;
		this.url = url;
	}

	/**
	 * Adds "sign", computed over the values set so far.
	 */
	public void setSign(String secret) {
		params.put("sign", ZDevMD5Utils.getMd5(secret, params));
	}

	public void doRequest(ResponseListener listener) {
		ZRequestCreator.send(post, url, params, listener);
	}
}

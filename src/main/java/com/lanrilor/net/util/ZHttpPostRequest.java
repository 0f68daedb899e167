package com.lanrilor.net.util;

/**
 * An asynchronous POST request built by ZRequestCreator.
 */
public class ZHttpPostRequest extends ZHttpRequest {

	ZHttpPostRequest(String url) {
		super(true, url);
	}

	public void setPostValue(String key, String value) {
		params.put(key, value);
	}
}

package com.lanrilor.net.util;

/**
 * An asynchronous GET request built by ZRequestCreator.
 */
public class ZHttpGetRequest extends ZHttpRequest {

	ZHttpGetRequest(String url) {
		super(false, url);
	}

	public void setValue(String key, String value) {
		params.put(key, value);
	}
}

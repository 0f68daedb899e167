package com.lanrilor.net.util;

import android.content.Context;

import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.exception.NetConnectErrorException;

import java.util.Map;

public class ZRequestCreator {

	public static ZHttpGetRequest creatorGet(Context context, String url) {
		return new ZHttpGetRequest(url);
	}

	public static ZHttpPostRequest creatorPost(Context context, String url) {
		return new ZHttpPostRequest(url);
	}

	/** Runs the request on a worker thread; the listener hears on the main thread. */
	static void send(final boolean post, final String url, final Map<String, String> params,
			final ResponseListener listener) {
		final String[] body = new String[1];
		new ZDevAsyncExecutor() {
			@Override
			public int doBackgroundTask() {
				try {
					body[0] = post ? ZDevHttpUtil.doPostByURL(url, params) : ZDevHttpUtil.doGetByURL(url, params);
					return OK;
				} catch (NetConnectErrorException e) {
					return FAIL;
				}
			}

			@Override
			public void doForegroundTask(int result) {
				if (result == OK) {
					listener.onSuccess(body[0]);
				} else {
					listener.onFailure();
				}
			}
		}.execute();
	}
}

package com.lanrilor.net.util;

/**
 * Result of an asynchronous request, delivered on the main thread.
 */
public interface ResponseListener {
	void onSuccess(String body);

	void onFailure();
}

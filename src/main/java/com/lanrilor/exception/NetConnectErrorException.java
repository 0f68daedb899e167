package com.lanrilor.exception;

import android.os.Handler;
import android.os.Looper;

import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.custom.view.NewDataToast;

/**
 * The server could not be reached (thrown by ZDevHttpUtil).
 */
public class NetConnectErrorException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NetConnectErrorException(Throwable cause) {
		super(cause);
	}

	/**
	 * Shows the network error toast; callable from any thread.
	 */
	public void showErrorToast() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NewDataToast.makeErrorText(ZDevAppContext.getInstance(), "网络连接失败，请检查网络").show();
			}
		});
	}
}

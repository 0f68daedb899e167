package com.lanrilor.app;

import android.os.Handler;
import android.os.Looper;

import com.lanrilor.exception.NetConnectErrorException;

/**
 * Runs doBackgroundTask() on a new thread and hands its result to doForegroundTask() on the main
 * thread. A NetConnectErrorException that escapes the background task shows its toast and gives
 * FAIL.
 */
public abstract class ZDevAsyncExecutor {
	/**
	 * OK and FAIL are the values the executor knows. doBackgroundTask may return any other int,
	 * which is passed on unchanged.
	 */
	public static final int OK = 200;
	public static final int FAIL = -1;

	public abstract int doBackgroundTask();

	public abstract void doForegroundTask(int result);

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result;
				try {
					result = doBackgroundTask();
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
					result = FAIL;
				}
				final int r = result;
				// Posting to the main looper makes doForegroundTask run on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						doForegroundTask(r);
					}
				});
			}
		}).start();
	}
}

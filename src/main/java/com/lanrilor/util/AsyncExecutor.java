/*
 * Base class for work that builds a Message on a new background thread and then hands that Message
 * to doForegroundTask through a Handler.
 */
package com.lanrilor.util;

import android.os.Handler;
import android.os.Message;

public abstract class AsyncExecutor {
	/**
	 * Status codes that subclasses can put in the Messages they return; this class never reads
	 * them.
	 */
	public int OK = 202;
	public int FAIL = 404;
	
	public abstract Message doBackgroundTask();
	public abstract void doForegroundTask(Message m);
	// Delivers the background result on the thread that created this executor
	private Handler postHandler = new Handler() {
		public void handleMessage(Message msg) {
			doForegroundTask(msg);
		};
	};
	public void execute(){
		// Every execute call starts its own thread, so overlapping calls run doBackgroundTask
		// concurrently.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				Message msg = doBackgroundTask();
				postHandler.sendMessage(msg);
			}
		}).start();
	}
}

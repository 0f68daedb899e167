// Stand-in for the Tencent XG push SDK: registration answers success with this device's token; tags are kept in memory.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
	private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");
	private static final Set<String> tags = new LinkedHashSet<String>();
	static volatile boolean registered;

	public static void registerPush(Context context) {
		registered = true;
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registered = true;
		// Calls back synchronously; the XG SDK calls back only after registering over the network.
		callback.onSuccess(TOKEN, 0);
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		registerPush(context, callback);
	}

	public static void unregisterPush(Context context) {
		registered = false;
	}

	public static synchronized void setTag(Context context, String tag) {
		tags.add(tag);
	}

	public static synchronized void deleteTag(Context context, String tag) {
		tags.remove(tag);
	}

	/** The tags set so far, for tests. */
	public static synchronized Set<String> getTags() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
	}
}

// Stand-in for the Tencent XG push SDK: configuration (nothing to configure here).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static void enableDebug(Context context, boolean debug) {
	}
}

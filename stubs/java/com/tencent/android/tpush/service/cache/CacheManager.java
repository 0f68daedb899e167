// Stand-in for the Tencent XG push SDK: its registration cache (the app ignores the answer).
package com.tencent.android.tpush.service.cache;

import android.content.Context;

public class CacheManager {
	public static void getRegisterInfo(Context context) {
	}
}

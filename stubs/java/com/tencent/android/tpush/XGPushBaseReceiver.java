// Stand-in for the Tencent XG push SDK: the base of the app's push receiver.
// Broadcast: action com.tencent.android.tpush.action.PUSH_MESSAGE, String extras "title", "content", "custom_content" (JSON) -> onTextMessage, while registered.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	private static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the text-message action is handled here; the XG SDK's receiver also delivers
		// registration, tag and notification results to the callbacks below.
		if (!ACTION_PUSH_MESSAGE.equals(intent.getAction()) || !XGPushManager.registered) {
			return;
		}
		onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
				intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}

/*
 * Turns incoming push text messages into system notifications that open a screen chosen from the
 * message's custom JSON. onTextMessage reads the type field and builds the target Intent, falling
 * back to WelcomeActivity when the content is empty, unparsable or of an unknown type.
 * showDefaultNotification then places that Intent above MainActivity and posts it. The other
 * callbacks of the push base receiver are left empty.
 */
package com.qq.xg.bbk.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.belvirix.bbk.activity.EMSActivity;
import com.belvirix.bbk.activity.MainActivity;
import com.belvirix.bbk.activity.OnlineBuyActivity;
import com.belvirix.bbk.activity.RepairsDetailActivity;
import com.belvirix.bbk.activity.SuitDetailActivity;
import com.belvirix.bbk.activity.WelcomeActivity;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.longxing.R;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.lanrilor.util.ZDevStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String arg2) {

	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {

	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult arg1) {

	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		if (context == null || message == null) {
			return;
		}

		String customContent = message.getCustomContent();
		System.out.println("pl:" + customContent);
		Intent intent = null;
		if (!ZDevStringUtils.isEmpty(customContent)) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// 获取自定义key-value
				String value = obj.getString("type");
				if (value.equals("notice")) {
					intent = new Intent(context, OnlineBuyActivity.class);
					intent.putExtra("head_name", "物业通知");
					// The url field is taken as a path under the server prefix; for url
					// "notice/1.htm" the page opened is httpPrefix followed by "notice/1.htm".
					intent.putExtra("url", BLConstant.httpPrefix + obj.getString("url"));
				} else if (value.equals("express")) {
					intent = new Intent(context, EMSActivity.class);
				} else if (value.equals("repair")) {
					// If id is missing, getString throws and the catch replaces this Intent with
					// one for WelcomeActivity.
					intent = new Intent(context, RepairsDetailActivity.class);
					intent.putExtra("repairWorkId", obj.getString("id"));
				} else if (value.equals("suit")) {
					intent = new Intent(context, SuitDetailActivity.class);
					intent.putExtra("repairWorkId", obj.getString("id"));
				} else if (value.equals("clearCache")) {
					
					// The user is logged out and onTerminate is called when the message arrives,
					// before any notification is shown or tapped.
					AppContext appcontext = (AppContext)AppContext.getInstance();
					appcontext.logout();
					AppContext.getInstance().onTerminate();
					intent = new Intent(context, WelcomeActivity.class);
				} else {
					intent = new Intent(context, WelcomeActivity.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Also reached when a field read inside a branch fails after that branch has
				// already set intent, for example notice without url; the earlier Intent is
				// discarded.
				intent = new Intent(context, WelcomeActivity.class);
			}
		} else {
			intent = new Intent(context, WelcomeActivity.class);
		}
		showDefaultNotification(context, message.getTitle(), message.getContent(), intent);
	}

	@SuppressLint("NewApi")
	private void showDefaultNotification(Context context, String title, String message, Intent intent) {
		// MainActivity sits below the target screen in a fresh task, so pressing back from the
		// opened screen lands on MainActivity.
		Intent[] intents = { Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class)), intent };
		Notification.Builder builder = new Notification.Builder(context);
		// With a fixed request code and FLAG_CANCEL_CURRENT, each new message cancels the previous
		// pending intent and replaces it.
		PendingIntent pendintent = PendingIntent.getActivities(context, 10, intents, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pendintent).setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setTicker(title).setContentTitle(title).setContentText(message).setWhen(System.currentTimeMillis())
				.setAutoCancel(true);

		// The notification is posted under the fixed ID 1000 below, so a newer message replaces
		// the one still shown instead of adding another.
		Notification mNotification = builder.build();
		mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		// 从系统服务中获得通知管理器
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 把Notification传递给NotificationManager
		mNotificationManager.notify(1000, mNotification);
	}

	@Override
	public void onUnregisterResult(Context arg0, int arg1) {
		
	}

}

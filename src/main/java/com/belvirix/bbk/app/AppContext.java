/*
 * Holds, for the whole app, the logged-in user, the selected house and a map position. onCreate
 * first restores user and userHouse from JSON in the "user" and "userHouse" preferences. It then
 * sets up push: tagging by the house's cellId, registering a broadcast receiver, and registering
 * push under the user's mobileNo or without an account. Last, it starts the map SDK. loginInfo and
 * loginInfoUser replace the user, take the first house as default, tag it and save both. Only
 * loginInfo also re-registers push. logout clears both stores, and HandlerExtension only logs
 * registration results.
 */
package com.belvirix.bbk.app;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.belvirix.bbk.bean.BBKLoginUser;
import com.belvirix.bbk.bean.BBKLoginUserHouse;
import com.qq.xg.bbk.receiver.MsgReceiver;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.lang.ref.WeakReference;

public class AppContext extends ZDevAppContext {
	/**
	 * Null while no user is logged in or restored from preferences.
	 */
	public BBKLoginUser user = null;
	public LatLng myPosition;

	/**
	 * Also replaced and saved by SwitchHouseListViewAdapter when the user picks another default
	 * house.
	 */
	public BBKLoginUserHouse userHouse = null;

	private MsgReceiver updateListViewReceiver;

	/**
	 * Static and holding only a weak reference, so queued messages keep no strong reference to
	 * AppContext.
	 */
	private static class HandlerExtension extends Handler {
		WeakReference<AppContext> mAppContext;

		HandlerExtension(AppContext appContext) {
			mAppContext = new WeakReference<AppContext>(appContext);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AppContext theAppContext = mAppContext.get();
			if (theAppContext == null) {
				theAppContext = new AppContext();
			}
			if (msg != null) {
				// msg.obj is the result string that the registration callbacks set before sending.
				Log.w("TPush", msg.obj.toString());
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initXinge, which reads user and userHouse to choose the tag and the
		// push account.
		initUserInfo();
		initXinge();
		initEngineManager(this);
	}

	public void initEngineManager(Context context) {
		SDKInitializer.initialize(getApplicationContext());
	}

	private void initUserInfo() {
		SharedPreferences preferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// A missing key yields null, which leaves user null.
		String strUser = preferences.getString("user", null);
		if (!ZDevStringUtils.isEmpty(strUser)) {
			user = ZDevBeanUtils.json2Bean(strUser, BBKLoginUser.class);
		}
		preferences = getSharedPreferences("userHouse", Context.MODE_PRIVATE);
		strUser = preferences.getString("userHouse", null);
		if (!ZDevStringUtils.isEmpty(strUser)) {
			userHouse = ZDevBeanUtils
					.json2Bean(strUser, BBKLoginUserHouse.class);
		}
	}

	public void loginInfo(BBKLoginUser user) {
		if (user != null) {
			this.user = user;
			// The first house in the list becomes the default; an empty list leaves no house.
			this.userHouse = user.rhUserHouseList.size() > 0 ? user.rhUserHouseList.get(0) : null;
			System.out.println("the mobileNO:" + user.mobileNo);
			XGPushManager.unregisterPush(this);
			// Each registration sends its own Message, since a Message cannot be sent twice and the
			// callback of an earlier registration may still be pending.
			final Message m = new HandlerExtension(this).obtainMessage();
			XGPushManager.registerPush(getApplicationContext(),
					this.user.mobileNo, new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							m.obj = "+++ register push sucess. token:" + data;
							m.sendToTarget();
							CacheManager
									.getRegisterInfo(getApplicationContext());
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							m.obj = "+++ register push fail. token:" + data
									+ ", errCode:" + errCode + ",msg:" + msg;
							m.sendToTarget();
						}
					});
			SharedPreferences preferences = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			// clear() before putString leaves the "user" file holding only the new user's JSON.
			preferences.edit().clear()
					.putString("user", ZDevBeanUtils.bean2Json(this.user))
					.commit();
		}
		// This runs even when user is null, so loginInfo(null) just re-tags and re-saves whatever
		// house is already held.
		if (userHouse != null) {
			XGPushManager.setTag(this, userHouse.cellId);
			SharedPreferences preferences = getSharedPreferences("userHouse",
					Context.MODE_PRIVATE);
			preferences
					.edit()
					.clear()
					.putString("userHouse",
							ZDevBeanUtils.bean2Json(this.userHouse)).commit();
		}

	}

	/**
	 * Same storage and tagging as loginInfo, but push registration is left untouched.
	 */
	public void loginInfoUser(BBKLoginUser user) {
		if (user != null) {
			this.user = user;
			this.userHouse = user.rhUserHouseList.size() > 0 ? user.rhUserHouseList.get(0) : null;
			SharedPreferences preferences = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			preferences.edit().clear()
					.putString("user", ZDevBeanUtils.bean2Json(this.user))
					.commit();
		}
		if (userHouse != null) {
			XGPushManager.setTag(this, userHouse.cellId);
			SharedPreferences preferences = getSharedPreferences("userHouse",
					Context.MODE_PRIVATE);
			preferences
					.edit()
					.clear()
					.putString("userHouse",
							ZDevBeanUtils.bean2Json(this.userHouse)).commit();
		}

	}

	/**
	 * Each preferences file is cleared only if its field is set; push registration and tags stay
	 * as they were.
	 */
	public void logout() {
		if (user != null) {
			SharedPreferences preferences = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			preferences.edit().clear().commit();
			user = null;
		}
		if (userHouse != null) {
			SharedPreferences preferences = getSharedPreferences("userHouse",
					Context.MODE_PRIVATE);
			preferences.edit().clear().commit();
			userHouse = null;
		}
	}

	public void initXinge() {
		XGPushConfig.enableDebug(this, true);

		if (userHouse != null) {
			XGPushManager.setTag(this, userHouse.cellId);
		}

		// 注册广播接收者,接收透传消息
		updateListViewReceiver = new MsgReceiver();
		// Only broadcasts with this one action reach MsgReceiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
		registerReceiver(updateListViewReceiver, intentFilter);

		// Built before the branch so that either registration path reports through it.
		final Message m = new HandlerExtension(AppContext.this).obtainMessage();
		// With a restored user, push is registered under that user's mobileNo; otherwise it is
		// registered with no account.
		if (this.user != null) {
			XGPushManager.registerPush(getApplicationContext(),
					this.user.mobileNo, new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							m.obj = "+++ register push sucess. token:" + data;
							m.sendToTarget();
							CacheManager
									.getRegisterInfo(getApplicationContext());
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							m.obj = "+++ register push fail. token:" + data
									+ ", errCode:" + errCode + ",msg:" + msg;
							m.sendToTarget();
						}
					});
		} else {

			XGPushManager.registerPush(getApplicationContext(),
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							m.obj = "+++ register push sucess. token:" + data;
							m.sendToTarget();
							CacheManager
									.getRegisterInfo(getApplicationContext());
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							m.obj = "+++ register push fail. token:" + data
									+ ", errCode:" + errCode + ",msg:" + msg;
							m.sendToTarget();
						}
					});
		}
	}

}

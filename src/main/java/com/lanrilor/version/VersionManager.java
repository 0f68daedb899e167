/*
 * Runs the update check in two steps: the background step downloads and parses the answer, and the
 * foreground step compares versions and shows a toast or the update dialog.
 */
package com.lanrilor.version;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.util.ZDevHttpUtil;
import com.lanrilor.util.DialogBuildUtils;

import org.json.JSONObject;

/**
 * Update check. The url answers
 * {"header":{"state":"0000","msg":""},"data":{"versionCode":2,"versionName":"1.1","downloadUrl":"http://...apk","description":"..."}}.
 * A newer versionCode than the app's opens a dialog whose button opens downloadUrl; a manual
 * check also says when the app is up to date or the check failed.
 */
public class VersionManager {
	private final Context context;

	private VersionManager(Context context) {
		this.context = context;
	}

	public static VersionManager with(Context context) {
		return new VersionManager(context);
	}

	public void checkVersion(final String url, final boolean manual) {
		// A one-element array lets the anonymous task pass the parsed data object from the
		// background step to the foreground step. It is read only after OK.
		final JSONObject[] data = new JSONObject[1];
		new ZDevAsyncExecutor() {
			@Override
			public int doBackgroundTask() {
				try {
					JSONObject json = new JSONObject(ZDevHttpUtil.doGetByURL(url, null));
					// A missing header throws and so also counts as FAIL, as does any state other
					// than 0000.
					if (!"0000".equals(json.getJSONObject("header").optString("state"))) {
						return FAIL;
					}
					data[0] = json.getJSONObject("data");
					return OK;
				} catch (Exception e) {
					return FAIL;
				}
			}

			@Override
			public void doForegroundTask(int result) {
				if (result != OK) {
					if (manual) {
						NewDataToast.makeErrorText(context, "检测版本失败").show();
					}
				} else if (data[0].optInt("versionCode") > currentVersionCode()) {
					showUpdateDialog(data[0]);
				} else if (manual) {
					NewDataToast.makeText(context, "当前已是最新版本").show();
				}
			}
		}.execute();
	}

	private int currentVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	private void showUpdateDialog(JSONObject data) {
		final String downloadUrl = data.optString("downloadUrl");
		String text = "最新版本：" + data.optString("versionName");
		String description = data.optString("description");
		if (description.length() > 0) {
			text += "\n" + description;
		}
		// Only the left button has an action: it opens downloadUrl in whatever app handles the
		// view intent. The right button gets no listener.
		new DialogBuildUtils(context, DialogBuildUtils.DialogStyle.HintBtnDialog).setTitle("发现新版本")
				.setMessage(text).setLeftButton("立即更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				}).setRigthButton("以后再说", null).create().show();
	}
}

/*
 * Builds short toasts from the framework's toast_img_message layout: plain text alone, or text
 * with a check-box icon for success or an alert icon for errors.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilor.framework.R;

/**
 * A short toast with the framework's look: plain, success or error.
 */
public class NewDataToast extends Toast {

	public NewDataToast(Context context) {
		super(context);
	}

	public static NewDataToast makeText(Context context, String text) {
		return make(context, text, 0);
	}

	public static NewDataToast makeSuccessText(Context context, String text) {
		return make(context, text, android.R.drawable.checkbox_on_background);
	}

	public static NewDataToast makeErrorText(Context context, String text) {
		return make(context, text, android.R.drawable.ic_dialog_alert);
	}

	/**
	 * An icon of 0 means plain: only a nonzero icon is set on the image view and made visible.
	 */
	private static NewDataToast make(Context context, String text, int icon) {
		NewDataToast toast = new NewDataToast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.toast_img_message, null);
		((TextView) view.findViewById(R.id.toast_message)).setText(text);
		if (icon != 0) {
			ImageView img = (ImageView) view.findViewById(R.id.toast_img);
			img.setImageResource(icon);
			img.setVisibility(View.VISIBLE);
		}
		toast.setView(view);
		// Every toast made here uses the short duration.
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}

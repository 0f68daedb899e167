package com.lanrilor.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrilor.framework.R;

/**
 * Builds the app's dialogs: a progress dialog (spinner and message) or a hint dialog (optional
 * title, message or custom view, left and/or right button). A button runs its listener, if any,
 * and then closes the dialog.
 */
public class DialogBuildUtils {

	public enum DialogStyle {
		ProgressDialog, HintBtnDialog
	}

	private final Context context;
	private final DialogStyle style;
	private String title;
	private String message;
	private View contentView;
	private String leftText;
	private View.OnClickListener leftListener;
	private String rightText;
	private View.OnClickListener rightListener;

	public DialogBuildUtils(Context context, DialogStyle style) {
		this.context = context;
		this.style = style;
	}

	public DialogBuildUtils setTitle(String title) {
		this.title = title;
		return this;
	}

	public DialogBuildUtils setMessage(String message) {
		this.message = message;
		return this;
	}

	public DialogBuildUtils setContentView(View view) {
		this.contentView = view;
		return this;
	}

	public DialogBuildUtils setLeftButton(String text, View.OnClickListener listener) {
		leftText = text;
		leftListener = listener;
		return this;
	}

	public DialogBuildUtils setRigthButton(String text, View.OnClickListener listener) {
		rightText = text;
		rightListener = listener;
		return this;
	}

	public Dialog create() {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (style == DialogStyle.ProgressDialog) {
			View view = inflater.inflate(R.layout.dialog_progress, null);
			((TextView) view.findViewById(R.id.content_view_text1)).setText(message);
			dialog.setContentView(view);
			return dialog;
		}
		View view = inflater.inflate(R.layout.zdev_dialog_layout, null);
		if (title != null) {
			TextView t = (TextView) view.findViewById(R.id.dialog_title);
			t.setText(title);
			t.setVisibility(View.VISIBLE);
		}
		TextView msg = (TextView) view.findViewById(R.id.dialog_message);
		if (contentView != null) {
			msg.setVisibility(View.GONE);
			FrameLayout frame = (FrameLayout) view.findViewById(R.id.dialog_content_view);
			frame.addView(contentView);
			frame.setVisibility(View.VISIBLE);
		} else {
			msg.setText(message);
		}
		setButton(dialog, (Button) view.findViewById(R.id.left_button), leftText, leftListener);
		setButton(dialog, (Button) view.findViewById(R.id.right_button), rightText, rightListener);
		if (leftText != null && rightText != null) {
			view.findViewById(R.id.dialog_split_v).setVisibility(View.VISIBLE);
		}
		dialog.setContentView(view);
		return dialog;
	}

	private void setButton(final Dialog dialog, Button button, String text,
			final View.OnClickListener listener) {
		if (text == null) {
			return;
		}
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}
}

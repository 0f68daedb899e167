/*
 * Backs a list of parcel records: each row shows a record's start time and a pickup button.
 * Clicking the button shows a progress dialog, sends the record's expressId to
 * BBKEMSService.postShouEMS on a background task, and reports the outcome in the foreground step.
 * On success the button is disabled and given emssj_btn_bg_miss. Rows are recycled through a
 * tag-held ViewHold, which keeps the button's inflated background so a reused row can be restored.
 */
package com.belvirix.bbk.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKEms;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.net.service.BBKEMSService;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

/**
 * @类名: EmsListViewAdapter
 */
public class EmsListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private Context context;
	private BBKStringResult stringResult;
	public List<BBKEms.ResultsList> resultsList;

	/**
	 * The list is held by reference, so changes the caller makes to it show up after
	 * notifyDataSetChanged.
	 */
	public EmsListViewAdapter(Context context, List<BBKEms.ResultsList> results) {
		this.listContainer = LayoutInflater.from(context);
		this.resultsList = results;
		this.context = context;
	}

	@Override
	public int getCount() {
		return resultsList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so no row-specific ids are available to the list.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHold viewHold;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.emslist_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			// The background is captured once per inflated row, before any click can change it, so
			// it is the layout's own drawable.
			viewHold.background = viewHold.ems_shoujian.getBackground();
			convertView.setTag(viewHold);

		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// The inflated row is reused for other positions, so the item, the click listener and the
		// button's own background are set again on every call.
		final BBKEms.ResultsList results = (BBKEms.ResultsList) getItem(position);
		viewHold.ems_shoujian.setBackgroundDrawable(viewHold.background);
		// Appending "000" multiplies the numeric string by 1000 as text, so "12" becomes "12000"
		// before getStandardDate formats it.
		viewHold.time_textView.setText(//
				ZDevStringUtils.getStandardDate(results.starttimeStamp + "000")//
		);
		viewHold.ems_shoujian.setOnClickListener(new View.OnClickListener() {
			// Each click builds a new dialog and stores it here, so the dismiss in the foreground
			// step closes the one shown by this same click.
			private ProgressDialog progressDialog;

			@Override
			public void onClick(final View v) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setTitle("提示：");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在收件...");
				progressDialog.show();
				new ZDevAsyncExecutor() {

					@Override
					public void doForegroundTask(int doBackgroundTaskResult) {
						progressDialog.dismiss();
						// A state of "0000" is taken as success. A null result gets no toast here,
						// because the network failure path has already shown its own error toast.
						if (stringResult != null
								&& stringResult.header.state.equals("0000")) {
							NewDataToast
									.makeText(context,
											"已成功收取邮件")
									.show();
							// Android's setOnClickListener makes a view clickable again, so
							// re-registering the listener in getView re-enables a recycled row's
							// button.
							v.setClickable(false);
							v.setBackgroundResource(R.drawable.emssj_btn_bg_miss);
						} else if (stringResult != null) {
							NewDataToast
									.makeText(context,
											stringResult.header.msg)
									.show();
						}

					}

					@Override
					public int doBackgroundTask() {
						try {
							BBKEMSService bbkemsService = new BBKEMSService();
							// stringResult is a single field shared by every row, so each request
							// overwrites the previous result, and a failed one clears it.
							stringResult = bbkemsService
									.postShouEMS(results.expressId);
						} catch (NetConnectErrorException e) {
							stringResult = null;
							e.showErrorToast();
						}
						// The foreground step ignores this return value and checks stringResult
						// instead.
						return 0;
					}
				}.execute();
			}
		});
		return convertView;
	}

	private class ViewHold {

		@BindID(id = R.id.ems_shoujian)
		Button ems_shoujian;

		@BindID(id = R.id.time_ems)
		TextView time_textView;

		Drawable background;

	}

}

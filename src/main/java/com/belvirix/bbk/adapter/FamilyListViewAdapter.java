/*
 * Lists the members of the current user's house, showing each member's name and type, with a
 * remove button. The button is shown only when the current user's house type is "业主" and the row's
 * member type is not. A removal shows one shared progress dialog and calls
 * BBKPropertyService.deleteUser on a background task with the house numberId and the member's
 * regUserId. On a "0000" state the entry is dropped from the list and the view refreshed. Rows are
 * recycled through a tag-held ViewHold that also carries the bound data and position.
 */
package com.belvirix.bbk.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKMyHouseFamily;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevInjectUtils;

import java.util.List;

/**
 * @类名: FamilyListViewAdapter
 */
public class FamilyListViewAdapter extends BaseAdapter {
	/**
	 * The application singleton, whose userHouse supplies both the current user's type for button
	 * visibility and the house numberId for removal.
	 */
	private AppContext appContext;
	private LayoutInflater listContainer;
	public List<BBKMyHouseFamily.Data> resultsList;
	private Context context;
	private Dialog dialog;

	public FamilyListViewAdapter(Context context,
			List<BBKMyHouseFamily.Data> results) {
		// Built once and reused by every row's removal, so only one progress dialog instance
		// exists per adapter.
		dialog = new DialogBuildUtils(context, DialogBuildUtils.DialogStyle.ProgressDialog)
				.setMessage("正在移除...").create();
		dialog.setCanceledOnTouchOutside(false);
		this.context = context;
		this.appContext = ((AppContext) AppContext.getInstance());
		this.listContainer = LayoutInflater.from(context);
		this.resultsList = results;
	}

	@Override
	public int getCount() {
		return this.resultsList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.resultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			convertView = this.listContainer.inflate(R.layout.familylist_item,
					null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		final BBKMyHouseFamily.Data data = (BBKMyHouseFamily.Data) getItem(position);
		// The bound data and position are kept on the holder, so the click handler reads whatever
		// row the holder was last bound to.
		viewHold.data = data;
		viewHold.position = position;
		// Both sides are compared to the same literal type string, so a member whose type matches
		// the current user's never gets a remove button.
		if (appContext.userHouse.userTypeName.equals("业主")
				&& !data.userTypeName.equals("业主")) {
			viewHold.button_shanc.setVisibility(View.VISIBLE);
		} else {
			viewHold.button_shanc.setVisibility(View.GONE);
		}
		viewHold.name.setText(data.regUserName);
		viewHold.type.setText("身份：" + data.userTypeName);
		// The holder is tagged onto the button so the listener can recover it from the clicked
		// view.
		viewHold.button_shanc.setTag(viewHold);
		viewHold.button_shanc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ViewHold viewHold = (ViewHold) v.getTag();
				if (viewHold.button_shanc == v) {
					dialog.show();
					new ZDevAsyncExecutor() {
						BBKStringResult stringResult;

						@Override
						public void doForegroundTask(int doBackgroundTaskResult) {
							dialog.dismiss();
							if (stringResult != null
									&& stringResult.header.state
											.equals("0000")) {
								NewDataToast.makeSuccessText(context, "删除成功").show();
								// Removal goes by the holder's stored position, and
								// notifyDataSetChanged then rebinds the remaining rows with
								// shifted positions.
								resultsList.remove(viewHold.position);
								notifyDataSetChanged();
							} else if (stringResult != null) {
								NewDataToast.makeText(context,
										stringResult.header.msg).show();
							}

						}

						@Override
						public int doBackgroundTask() {
							try {
								BBKPropertyService propertyService = new BBKPropertyService();
								// The request pairs the current house numberId with the row
								// member's regUserId.
								stringResult = propertyService.deleteUser(
										appContext.userHouse.numberId,
										viewHold.data.regUserId);
							} catch (NetConnectErrorException e) {
								// On a network failure stringResult stays null, because the field
								// is fresh for each executor.
								e.showErrorToast();
							}
							return 0;
						}
					}.execute();
				}
			}
		});
		return convertView;
	}

	private class ViewHold {

		@BindID(id = R.id.name)
		TextView name;

		@BindID(id = R.id.type)
		TextView type;

		@BindID(id = R.id.button_shanchu)
		Button button_shanc;

		BBKMyHouseFamily.Data data;
		/**
		 * Position at the last bind, used as the index for removal from resultsList.
		 */
		int position;
	}

}

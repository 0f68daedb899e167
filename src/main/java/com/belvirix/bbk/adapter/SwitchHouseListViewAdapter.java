/*
 * Lists the user's houses and marks the one whose numberId matches the shared AppContext.userHouse
 * as current. Tapping another row's button relabels both buttons and moves the push tag from the
 * old house's cellId to the new one. It then replaces AppContext.userHouse and saves it as JSON
 * under the "userHouse" preferences, which AppContext reads back at start. The field btn carries
 * the current row's button between getView calls and clicks.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKLoginUserHouse;
import com.belvirix.longxing.R;
import com.tencent.android.tpush.XGPushManager;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class SwitchHouseListViewAdapter extends BaseAdapter {

	/**
	 * appContext.userHouse must be non-null whenever a row is drawn, since getView reads its
	 * numberId.
	 */
	private AppContext appContext = ((AppContext) AppContext.getInstance());
	public List<BBKLoginUserHouse> resultsList;

	private LayoutInflater listContainer; // 视图容器

	private Context context;

	/**
	 * Button of the row currently marked as the default house, or null while no shown row holds that
	 * house; clicks on it do nothing.
	 */
	private Button btn;

	private class ViewHold {
		@BindID(id = R.id.borrw_time)
		TextView borrw_time;

		@BindID(id = R.id.borrw_wupin)
		TextView borrw_wupin;

		@BindID(id = R.id.borrw_state)
		TextView borrw_state;

		@BindID(id = R.id.setting_btn)
		Button setting_btn;

		/**
		 * Rewritten on every bind, so the click handler reads the house now shown in a recycled
		 * row rather than the one it was first inflated for.
		 */
		int position = 0;
	}

	public SwitchHouseListViewAdapter(Context context,
			List<BBKLoginUserHouse> rhUserHouseList) {
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		resultsList = rhUserHouseList;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.switchlist_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		BBKLoginUserHouse data = (BBKLoginUserHouse) getItem(position);
		viewHold.position = position;
		if (appContext.userHouse.numberId.equals(data.numberId)) {
			viewHold.setting_btn.setText("当前");
			// btn is only set when the current house's row is drawn; if that row was never shown,
			// btn stays null.
			btn = viewHold.setting_btn;
			viewHold.setting_btn.setTag(viewHold);
		} else {
			viewHold.setting_btn.setText("设为默认");
			// The tag is set in both branches so the click handler can reach the holder, and
			// through it the position, from the clicked view alone.
			viewHold.setting_btn.setTag(viewHold);
			// The current house's button, recycled for another house, no longer marks it.
			if (btn == viewHold.setting_btn) {
				btn = null;
			}
		}
		viewHold.borrw_time.setText(data.cellName + " " + data.buildingName
				+ " " + data.numberName);
		viewHold.borrw_wupin.setText(data.userTypeName);
		viewHold.borrw_state.setText(data.userStateName);
		// A fresh listener replaces the previous one on each bind; it reads everything from the
		// view's tag and the fields, not from getView's locals.
		viewHold.setting_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHold viewHold = (ViewHold) v.getTag();
				if (viewHold.setting_btn == v) {
					// Tapping the button that already reads "current" does nothing.
					if (v != btn) {
						BBKLoginUserHouse rhUserHouse = resultsList
								.get(viewHold.position);
						// A house with an empty cellId is ignored: no label changes, no push tag
						// change, nothing saved.
						if (!ZDevStringUtils.isEmpty(rhUserHouse.cellId)) {
							viewHold.setting_btn.setText("当前");
							if (btn != null) {
								btn.setText("设为默认");
							}
							btn = viewHold.setting_btn;
							// This must run before userHouse is replaced, because it reads the old
							// house's cellId to drop that tag.
							XGPushManager.deleteTag(context,
									appContext.userHouse.cellId);
							appContext.userHouse = rhUserHouse;
							XGPushManager.setTag(context,
									rhUserHouse.cellId);
							SharedPreferences preferences = context
									.getSharedPreferences("userHouse",
											Context.MODE_PRIVATE);
							// clear() removes anything else in the "userHouse" file, so it holds
							// only the new house's JSON.
							preferences
									.edit()
									.clear()
									.putString("userHouse",
											ZDevBeanUtils.bean2Json(rhUserHouse))
									.commit();
						}
					}
				}
			}
		});
		return convertView;
	}

}

/*
 * Fills a list of borrow history rows, each showing the item name, a formatted start time and a
 * borrow state. The state is chosen from which of userId, regUserId, starttime and endtime are
 * empty. getView reuses rows through a ViewHold kept in the view's tag. Because every field is set
 * on every call, a reused row never shows values from its previous entry. The public resultsList
 * is read directly, so changes to it need notifyDataSetChanged.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKBorrowHistory;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BorrowListViewAdapter extends BaseAdapter{
	private LayoutInflater listContainer;
	public List<BBKBorrowHistory.Data> resultsList;
	private Context context;
	
	public BorrowListViewAdapter(Context context,List<BBKBorrowHistory.Data>resultsList){
		 this.listContainer = LayoutInflater.from(context);
		 this.resultsList=resultsList;
		 this.context=context;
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
		// Every row gets id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold=null;
		if(convertView==null){
			convertView=listContainer.inflate(R.layout.boorrowlist_item, null);
			viewHold=new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold)convertView.getTag();
		}
		BBKBorrowHistory.Data data=(BBKBorrowHistory.Data)getItem(position);
		// The color is reset to bor for every row before the branches run. Without this, a row
		// reused from a 未归还 entry would keep the main_head_text color.
		viewHold.borrw_state.setTextColor(context.getResources().getColor(R.color.bor));
		// starttime is read by the deprecated Date(String) parser. Text it cannot parse throws.
		// When starttime is empty, the time is cleared, so a recycled row shows no other time.
		if(!ZDevStringUtils.isEmpty(data.starttime)){
			Date date=new Date(data.starttime);
			// A new formatter is built per row, using the default locale and time zone. It prints
			// year, month and day with Chinese markers, then a 24-hour time.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			viewHold.borrw_time.setText(sdf.format(date));
		}else{
			viewHold.borrw_time.setText("");
		}
		// The checks run in order. An entry with no userId but a starttime is 发起申请 even if
		// regUserId is set. Any entry that matches neither check is 已归还, including one with an
		// empty starttime.
		if(ZDevStringUtils.isEmpty(data.userId)&&!ZDevStringUtils.isEmpty(data.starttime)){//userId没有 时间在 （发起申请）
			viewHold.borrw_state.setText("发起申请");
		}else if(!ZDevStringUtils.isEmpty(data.regUserId)&&!ZDevStringUtils.isEmpty(data.starttime)&&ZDevStringUtils.isEmpty(data.endtime)){//regUserId endtime没有 时间在 未归还
			viewHold.borrw_state.setTextColor(context.getResources().getColor(R.color.main_head_text));
			viewHold.borrw_state.setText("未归还");
		}else{
			viewHold.borrw_state.setText("已归还");
		}
		viewHold.borrw_wupin.setText(data.goodsName);
		return convertView;
	}
	
	
	private class ViewHold{
		@BindID(id=R.id.borrw_time)
		TextView borrw_time;
		@BindID(id=R.id.borrw_state)
		TextView borrw_state;
		@BindID(id=R.id.borrw_wupin)
		TextView borrw_wupin;
	}

}

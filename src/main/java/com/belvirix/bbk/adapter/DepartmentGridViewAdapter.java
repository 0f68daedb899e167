/*
 * Backs a grid of departments, each cell showing the department's name, its phone number and an
 * image. getCount and getItem read the public resultsList directly, so changes to it need
 * notifyDataSetChanged. getView inflates departentgrid_item only when no view is given to reuse.
 * It keeps an injected ViewHold in the view's tag, and a reused cell gets its texts rewritten on
 * every call.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKDepartment;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class DepartmentGridViewAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater listContainer;
	public List<BBKDepartment.Data> resultsList;
	
	public DepartmentGridViewAdapter(Context context, List<BBKDepartment.Data>resultsList){
		this.context=context;
	    this.listContainer = LayoutInflater.from(context);	
	    this.resultsList=resultsList;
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
		// Every cell gets id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold=null;
		if(convertView==null){
		  // Inflating with a null root leaves out the layout root's own layout params.
		  convertView=listContainer.inflate(R.layout.departentgrid_item, null);
		  viewHold=new ViewHold();
		  ZDevInjectUtils.injectView(viewHold, convertView);
		  convertView.setTag(viewHold);
		}else{
		  viewHold=(ViewHold)convertView.getTag();
		}
		BBKDepartment.Data results=(BBKDepartment.Data)getItem(position);
		viewHold.department_text.setText(results.departmentName);
		// The phone number is shown as given, with no label, in the view named cell_text.
		viewHold.cell_text.setText(results.departmentPhone);
		// The URL is used as it is, with no "_200" suffix. When departmentImgFull is empty, no
		// request is made and img_view is left as it was, whether it was just inflated or reused.
		if(!ZDevStringUtils.isEmpty(results.departmentImgFull)){
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz)
			.load(results.departmentImgFull).into(viewHold.img_view).start();
		}
		
		return convertView;
	}

	private class ViewHold{
		@BindID(id=R.id.img_view)
		ImageView img_view;
		@BindID(id=R.id.department_text)
		TextView department_text;
		@BindID(id=R.id.cell_text)
		TextView cell_text;
	}
}

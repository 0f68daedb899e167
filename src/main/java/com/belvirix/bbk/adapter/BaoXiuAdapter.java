/*
 * Supplies picture tiles where the entry 0 stands for a camera tile and every other entry is a
 * file path shown as a 150 by 150 thumbnail. The constructor seeds the list with that single 0
 * entry, and filepaths is public so callers add or remove paths themselves.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.longxing.R;
import com.lanrilor.img.ZImgLoaders;

import java.util.LinkedList;

public class BaoXiuAdapter  extends BaseAdapter
{
	public LinkedList<String> filepaths;
	public Context context;
	
	public BaoXiuAdapter(Context context)
	{
		this.context = context;
		filepaths = new LinkedList<>();
		filepaths.add("0");
	}

	@Override
	public int getCount() 
	{
		return filepaths.size();
	}

	@Override
	public Object getItem(int position)
	{
		return filepaths.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHold viewHold;
		if(convertView == null)
		{
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_baoxiu_img, null);
			viewHold.baoxiu_img = (ImageView)convertView.findViewById(R.id.baoxiu_img);
			convertView.setTag(viewHold);
		}else
		{
			viewHold = (ViewHold) convertView.getTag();
		}
		String filepath = filepaths.get(position);
		// Any entry equal to 0 gets the camera drawable; other entries clear the reused view's
		// bitmap before the loader starts, so the old picture is not left in place.
		if(!filepath.equals("0"))
		{
			viewHold.baoxiu_img.setImageBitmap(null);
			ZImgLoaders.with(context).prepare().reSize(150, 150).placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz).load(filepath).into(viewHold.baoxiu_img).start();
		}else
		{
			viewHold.baoxiu_img.setImageResource(R.drawable.camera);
		}
		return convertView;
	}
	
	private final class ViewHold
	{
		public ImageView baoxiu_img;
	}

}

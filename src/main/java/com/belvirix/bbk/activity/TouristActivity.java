/*
 * Menu screen whose four buttons each start another activity, while the return button finishes it.
 * The convenience button opens SelectCateActivity with a category extra. The about button reuses
 * OnlineBuyActivity, passing a header name and a page address built on BLConstant.host.
 */
package com.belvirix.bbk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;

public class TouristActivity extends ZDevActivity {
	
	@BindID(id = R.id.head_return)
	private Button head_return;
	
	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	@BindID(id = R.id.convenience_btn)
	private Button convenience_btn;
	
	@BindID(id = R.id.businesses_btn)
	private Button businesses_btn;
	
	@BindID(id = R.id.life_query_btn)
	private Button life_query_btn;
	
	@BindID(id = R.id.guanyu_btn)
	private Button guanyu_btn;

	@Override
	public int initLayoutView() {
		return R.layout.activity_tourist;
	}

	@Override
	public void initData() {
		head_title.setText("游客");
	}
	
	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		convenience_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TouristActivity.this, SelectCateActivity.class);
				// "cate" is put as the String "1", so reading it with getIntExtra would return the
				// default instead.
				intent.putExtra("cate","1");
				startActivity(intent);
			}
		}); 
		
		businesses_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TouristActivity.this, BoutiqueActivity.class);
				startActivity(intent);
			}
		});
		
		life_query_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TouristActivity.this, LifeQueryActivity.class));
			}
		});
		
		guanyu_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The header text goes under "head_name"; the address under "url" is
				// BLConstant.host with a fixed about-page path appended.
				Intent intent= new Intent(TouristActivity.this, OnlineBuyActivity.class);
		        intent.putExtra("head_name", "关于");
		        intent.putExtra("url", BLConstant.host + "/app_api/app/about.htm");
		        startActivity(intent);
			}
		});

	}


}

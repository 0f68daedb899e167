/*
 * Shows a slideshow of images. The image list and the starting index come from the launching
 * Intent as "picList" and "position". doSlide passes the list to a ViewFlow linked to a circle
 * indicator. The switch listener writes the 1-based position into the title; for example,
 * switching to index 2 of 5 shows "3  of  5".
 */
package com.belvirix.bbk.activity;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.adapter.PicImgFlowAdapter;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;

import java.util.List;

/**
 * 
 * @Description:广告活动大图页面
 */
public class PicHuaDongActivity extends ZDevActivity {
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;

	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.head_return)
	private Button head_return;

	private PicImgFlowAdapter adapter = null;

	private List<String> listPic = null;

	int postion;

	@Override
	public int initLayoutView() {
		return R.layout.activity_pichd;
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		listPic = (List<String>) intent.getSerializableExtra("picList");
		// Bundle.getInt returns 0 when "position" is absent, so the slideshow then starts at the
		// first image.
		postion = intent.getExtras().getInt("position");
		// The slideshow is set up only for a non-empty list; otherwise the ViewFlow never gets an
		// adapter.
		if (listPic != null && listPic.size() > 0) {
			doSlide();
		}

	}

	@Override
	public void initViewListener() {

		main_viewflow
				.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

					@Override
					public void onSwitched(View view, int position) {

						int size = listPic.size();
						int pos = position + 1;
						String content = pos + "  of  " + size;
						head_title.setText(content);
					}
				});

		head_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PicHuaDongActivity.this.finish();
			}
		});
	}

	/**
	 * 图片翻动的实现
	 */
	private void doSlide() {

		adapter = new PicImgFlowAdapter(this, listPic);
		main_viewflow.setAdapter(adapter);
		// The side buffer is set to the number of images.
		main_viewflow.setmSideBuffer(listPic.size());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The indicator is given the screen width in pixels and one circle per image.
		main_viewflowindic.setCircleCount(dm.widthPixels, listPic.size());

		main_viewflow.setFlowIndicator(main_viewflowindic);
		main_viewflow.setTimeSpan(5000);
		System.out.println("fifidkiii:" + postion);

		// Jumps to the requested start image only after the adapter and the indicator are
		// attached.
		main_viewflow.setSelection(postion);

	}
}

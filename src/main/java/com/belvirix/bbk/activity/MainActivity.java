/*
 * Hosts the home screen. On setup it picks the header title from whether the owner's house record
 * has a community name, starts a version check and adds the main fragment into the main_content
 * container. Each bottom-navigation click hides every fragment created so far, then adds or shows
 * the chosen one in a single transaction. A tab's fragment is created on first use and kept in a
 * field for reuse. The header's service button offers to call the phone number in the house
 * record, and the back key asks for confirmation before terminating the application context.
 */
package com.belvirix.bbk.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.fragment.BBKLifeFragment;
import com.belvirix.bbk.fragment.BBKMainFragment;
import com.belvirix.bbk.fragment.BBKMyFragment;
import com.belvirix.bbk.fragment.BBKSettringFragment;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevFActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;
import com.lanrilor.version.VersionManager;

/**
 * 主activity
 * 
 * 检测版本更新，将碎片fragment载入并通过底部导航切换
 * */
public class MainActivity extends ZDevFActivity {

	@BindID(id = R.id.head_service)
	private ImageButton head_service;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private TextView head_return;
	/**
	 * Title for the main tab, chosen once in initData and written back whenever the main tab is
	 * selected again, because the other tabs overwrite the header text.
	 */
	private String titleName;

	/**
	 * Assigned in initData; radiobottomClick dereferences it, so that handler depends on initData
	 * having run first.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Each tab fragment stays null until its tab is first selected and is then kept, so
	 * hideFragment and the tab switch can tell created fragments from ones still to be added.
	 */
	private BBKMainFragment mainFragment = null;
	private BBKLifeFragment lifeFragment = null;
	private BBKMyFragment myFragment = null;
	private BBKSettringFragment settringFragment = null;
	

	@Override
	public int initLayoutView() {
		return R.layout.activity_main;
	}

	@Override
	public void initData() {
		// Reads the owner's house record from the shared application context; an empty cellName
		// gives the 首页 title.
		AppContext appContext = (AppContext) AppContext.getInstance();
		// 有业主小区信息时使用小区生活标题
		if (!ZDevStringUtils.isEmpty(appContext.userHouse.cellName)) {
			titleName = "龙兴生活";
		} else {
			titleName = "首页";
		}
		
		head_title.setText(titleName);
		
		// Starts the update check against the sysUpdate endpoint built on BLConstant.httpPrefix;
		// what happens with the answer is left to VersionManager.
		VersionManager.with(this)
				.checkVersion(
						BLConstant.httpPrefix + "sysUpdate/findSysUpdate.htm?accessId=YOUR_ACCESS_ID&sysType=1&sign=YOUR_SIGN",
						false);

		fragmentManager = getSupportFragmentManager();
		// 开启事务
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// On a fresh activity the field is still null, so the main fragment is added; the show
		// branch only applies if the fragment is already kept.
		if (mainFragment == null) {
			mainFragment = new BBKMainFragment();
			fragmentTransaction.add(R.id.main_content, mainFragment);
		} else {
			fragmentTransaction.show(mainFragment);
		}

		// 提交事务
		fragmentTransaction.commit();
	}

	public void radiobottomClick(View view) {
		// 开启事务
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// 隐藏所有fragment
		hideFragment(fragmentTransaction);
		// The hides and the tab's add or show go into this one transaction, committed below; every
		// fragment created once is reused and only shown again.
		switch (view.getId()) {
		case R.id.navig_btn_main:
			// Only the main tab shows head_return, which opens SignInActivity; the other three
			// tabs hide it with GONE.
			head_return.setVisibility(View.VISIBLE);
			head_title.setText(titleName);
			if (mainFragment == null) {
				mainFragment = new BBKMainFragment();
				fragmentTransaction.add(R.id.main_content, mainFragment);
			} else {
				fragmentTransaction.show(mainFragment);
			}
			break;
		case R.id.navig_btn_life:
			head_return.setVisibility(View.GONE);
			head_title.setText("社区生活");
			if (lifeFragment == null) {
				lifeFragment = new BBKLifeFragment();
				fragmentTransaction.add(R.id.main_content, lifeFragment);
			} else {
				fragmentTransaction.show(lifeFragment);
			}
			break;
		case R.id.navig_btn_my:
			head_return.setVisibility(View.GONE);
			head_title.setText("我的");
			if (myFragment == null) {
				myFragment = new BBKMyFragment();
				fragmentTransaction.add(R.id.main_content, myFragment);
			} else {
				fragmentTransaction.show(myFragment);
			}
			break;
		case R.id.navig_btn_setting:
			head_return.setVisibility(View.GONE);
			head_title.setText("设置");
			if (settringFragment == null) {
				settringFragment = new BBKSettringFragment();
				fragmentTransaction.add(R.id.main_content, settringFragment);
			} else {
				fragmentTransaction.show(settringFragment);
			}
			break;
		}
		// 提交事务
		fragmentTransaction.commit();

	}

	/**
	 * 隐藏所有fragment
	 */
	private void hideFragment(FragmentTransaction fragmentTransaction) {
		// Each null check skips tabs not created yet, so only fragments already added to the
		// manager are hidden.
		if (mainFragment != null) {
			fragmentTransaction.hide(mainFragment);
		}
		if (lifeFragment != null) {
			fragmentTransaction.hide(lifeFragment);
		}
		if (myFragment != null) {
			fragmentTransaction.hide(myFragment);
		}
		if (settringFragment != null) {
			fragmentTransaction.hide(settringFragment);
		}
		// The caller commits the transaction once its tab is added or shown.
	}

	@Override
	public void initViewListener() {

		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 呼叫业主信息中的电话
				AppContext appContext = (AppContext) AppContext.getInstance();
				// The phone is read from the house record at click time, so a later change to
				// userHouse is used.
				isCellphone(appContext.userHouse.phone);
			}
		});

		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On this screen head_return starts SignInActivity rather than closing the
				// activity.
				Intent intent = new Intent(MainActivity.this,
						SignInActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onBackPressed() {

		// The default back handling is never called, so the screen is left only through the
		// dialog's 退出 button, which calls onTerminate on the application instance.
		DialogBuildUtils buildUtils = new DialogBuildUtils(MainActivity.this,
				DialogBuildUtils.DialogStyle.HintBtnDialog);
		buildUtils
				.setTitle("提示")
				.setMessage("确认是否退出?")
				.setLeftButton("退出", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AppContext.getInstance().onTerminate();
					}
				}).setRigthButton("取消", null).create().show();

	}

	/**
	 * 是否拨打电话
	 * 
	 * @param phoneNumber
	 */
	public void isCellphone(final String phoneNumber) {

		// Nothing is dialled until the user presses 拨打. The number is appended to the tel: scheme,
		// so 12345 becomes tel:12345, and it is sent with ACTION_CALL, which places the call
		// directly rather than opening the dialer.
		DialogBuildUtils buildUtils = new DialogBuildUtils(MainActivity.this,
				DialogBuildUtils.DialogStyle.HintBtnDialog);
		buildUtils.setTitle("提示:").setMessage("是否拨打: " + phoneNumber)
				.setLeftButton("拨打", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				}).setRigthButton("取消", null).create().show();
	}

}

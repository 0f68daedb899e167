/*
 * Lets the user pick a home address through five chained spinners: city, community, building, unit
 * and house number. The city list is fetched once at start, and choosing a city fetches that
 * city's communities. Each community reply already holds its buildings, units and houses as nested
 * sublists, so the lower spinners are filled locally. Each selection listener stores the chosen
 * item's sublist in a field that the next level's listener indexes by position, so a level only
 * works after the level above it has been chosen. The house listener records numberId, and the
 * next button hands it to RegisterTwoActivity.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKRegisterCity;
import com.belvirix.bbk.bean.BBKRegisterCom;
import com.belvirix.bbk.bean.BBKRegisterHouse;
import com.belvirix.bbk.bean.BBKRegisterSqTotal;
import com.belvirix.bbk.bean.BBKRegisterTotal;
import com.belvirix.bbk.bean.BBKRegisterUnit;
import com.belvirix.bbk.bean.BBKRegisterUnit.BBKRegisterBuildUnit;
import com.belvirix.bbk.net.service.BBKRegisterService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.DialogBuildUtils.DialogStyle;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.city_spinner)
	private Spinner city_spinner;
	@BindID(id = R.id.comm_spinner)
	private Spinner comm_spinner;
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	@BindID(id = R.id.next_btn)
	private Button next_btn;
	@BindID(id = R.id.build_spinner)
	private Spinner build_spinner;
	@BindID(id = R.id.unit_spinner)
	private Spinner unit_spinner;
	@BindID(id = R.id.house_spinner)
	private Spinner house_spinner;
	@BindID(id = R.id.code_btn)
	private Button code_btn;
	/**
	 * Backs the city spinner's adapter; filled in the same order as registerTotal.data, so a
	 * spinner position is also an index into that reply.
	 */
	private List<String> cityList = new ArrayList<String>();
	/**
	 * Backs the community spinner. The city listener clears it and the community fetch refills it,
	 * so its positions match sqTotal.data.
	 */
	private List<String> communityList = new ArrayList<String>();
	private List<String> buildList = new ArrayList<String>();
	private List<String> unitList = new ArrayList<String>();
	private List<String> houseList = new ArrayList<String>();
	/**
	 * Null until a community is chosen, so the building listener depends on the community listener
	 * having run first.
	 */
	private List<BBKRegisterUnit> unitsubList = null;
	/**
	 * City reply, written by the background step of getCityData and read by its foreground step
	 * and by the city listener.
	 */
	private BBKRegisterTotal registerTotal = null;
	/**
	 * Community reply for the current city; each call of getCommunityData replaces it.
	 */
	private BBKRegisterSqTotal sqTotal = null;
	/**
	 * Houses of the chosen unit, in the same order as houseList, so the house spinner position
	 * picks the numberId.
	 */
	private List<BBKRegisterHouse> bouse_subList = null;
	/**
	 * Units of the chosen building, in the same order as unitList.
	 */
	private List<BBKRegisterBuildUnit> bouseuntil_subList = null;

	private Dialog dialog;
	private boolean isFist = false;
	/**
	 * Null until a house is selected; after that it holds the most recently selected house's id.
	 */
	private String numberId;

	@Override
	public int initLayoutView() {
		return R.layout.activity_register;
	}

	@Override
	public void initData() {
		head_title.setText("注册");
		getCityData();
		// getCommunityData's foreground step dismisses this dialog after every community fetch.
		dialog = new DialogBuildUtils(this, DialogStyle.ProgressDialog)
				.setMessage("正在搜索...").create();
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		next_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A spinner with an empty adapter shows no child view, so a child count of zero
				// means that level has nothing to choose. The unit level has no check of its own,
				// because an empty unit list also empties the house spinner and fails the house
				// check.
				if (city_spinner.getChildCount() == 0) {
					NewDataToast.makeText(RegisterActivity.this, "请选择城市")
							.show();
				} else if (comm_spinner.getChildCount() == 0) {
					NewDataToast.makeText(RegisterActivity.this, "请选择社区")
							.show();
				} else if (build_spinner.getChildCount() == 0) {
					NewDataToast.makeText(RegisterActivity.this, "请选择单元")
							.show();
				} else if (house_spinner.getChildCount() == 0) {
					NewDataToast.makeText(RegisterActivity.this, "请选择门牌号")
							.show();
				} else {
					Intent intent = new Intent(RegisterActivity.this,
							RegisterTwoActivity.class);
					intent.putExtra("numberId", numberId);
					startActivity(intent);
				}
			}
		});
		city_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Starts at -1 so the first selection always fetches. Choosing the same city again
			// skips the fetch.
			public int position = -1;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Runs before the position check, so the list is empty while a new community reply
				// is loading.
				communityList.clear();
				if (this.position != position) {
					this.position = position;
					// Works because cityList was filled from registerTotal.data in the same order.
					// For example, position 2 sends the cityId of the third city.
					getCommunityData(registerTotal.data.get(position).cityId);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent1) {
				Log.i("TAG", "ccc...");
			}
		});
		comm_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match sqTotal.data because communityList was filled from it in the same
				// order. The selected community's buildings are kept in unitsubList for the
				// building listener.
				unitsubList = sqTotal.data.get(position).subList;
				buildList.clear();
				for (BBKRegisterUnit data : sqTotal.data.get(position).subList) {
					buildList.add(data.buildingName);
				}
				// With no buildings, the building and house spinners both get empty adapters and
				// are made unclickable, so the submit check stops at that level.
				if (buildList.size() > 0) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							RegisterActivity.this,
							android.R.layout.simple_spinner_item, buildList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					build_spinner.setAdapter(adapter);
					build_spinner.setClickable(true);
				} else {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							RegisterActivity.this,
							android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					build_spinner.setAdapter(adapter);
					build_spinner.setClickable(false);
					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
							RegisterActivity.this,
							android.R.layout.simple_spinner_item);
					adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					house_spinner.setAdapter(adapter2);
					house_spinner.setClickable(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		build_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Replaced on every selection; it only holds the adapter most recently given to the
			// unit spinner, or to the house spinner too.
			ArrayAdapter<String> adapter = null;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position follows buildList, which was filled from unitsubList in order.
				bouseuntil_subList = unitsubList.get(position).subList;
				unitList.clear();
				for (BBKRegisterBuildUnit data : unitsubList.get(position).subList) {
					unitList.add(data.unitName);
				}
				Log.i("TAG",
						unitsubList.get(position).subList.size() + " ..."
								+ unitsubList.get(position).buildingName
								+ "");
				// A building with units offers them. A building without units empties the unit
				// spinner and, through the same empty adapter, the house spinner.
				if (unitList.size() > 0) {
					adapter = new ArrayAdapter<String>(RegisterActivity.this,
							android.R.layout.simple_spinner_item, unitList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					unit_spinner.setAdapter(adapter);
					unit_spinner.setClickable(true);
				} else {
					adapter = new ArrayAdapter<String>(RegisterActivity.this,
							android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					unit_spinner.setAdapter(adapter);
					unit_spinner.setClickable(false);
					// The house spinner is emptied too, so the submit check for a house number
					// fails instead of sending the earlier building's house.
					house_spinner.setAdapter(adapter);
					house_spinner.setClickable(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		unit_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			ArrayAdapter<String> adapter = null;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position follows unitList, which was filled from bouseuntil_subList, the list
				// set by the building listener.
				bouse_subList = bouseuntil_subList.get(position).subList;
				houseList.clear();
				for (BBKRegisterHouse data : bouseuntil_subList.get(position).subList) {
					houseList.add(data.numberName);
				}
				Log.i("TAG", bouseuntil_subList.get(position).subList.size() + " ..."
						+ bouseuntil_subList.get(position).unitName + "");
				// A unit without houses gets an unclickable empty house spinner, which makes the
				// submit check ask for a house number.
				if (houseList.size() > 0) {
					adapter = new ArrayAdapter<String>(RegisterActivity.this,
							android.R.layout.simple_spinner_item, houseList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					house_spinner.setAdapter(adapter);
					house_spinner.setClickable(true);
				} else {
					adapter = new ArrayAdapter<String>(RegisterActivity.this,
							android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					house_spinner.setAdapter(adapter);
					house_spinner.setClickable(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		house_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes bouse_subList in the order houseList was built, so the visible house
				// name and the stored numberId belong to the same entry.
				numberId = bouse_subList.get(position).numberId;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		code_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this,
						InviteCodeActivity.class));
			}
		});
	}

	/**
	 * 查询所有城市信息
	 */
	private void getCityData() {
		// The background step fetches the cities and the foreground step fills the spinner from
		// that reply.
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int status) {
				// Accepts only a reply with header state "0000" and at least one city. A failed
				// fetch leaves registerTotal null and ends in the error toast.
				if (registerTotal != null
						&& registerTotal.header.state.equals("0000")
						&& registerTotal.data.size() > 0) {
					// Appends without clearing, which is correct here because initData calls this
					// method only once.
					for (BBKRegisterCity data : registerTotal.data) {
						cityList.add(data.cityName);
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							RegisterActivity.this,
							android.R.layout.simple_spinner_item, cityList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					city_spinner.setAdapter(adapter);
				} else {
					NewDataToast.makeErrorText(RegisterActivity.this, "没有城市信息")
							.show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BBKRegisterService registerService = new BBKRegisterService();
					registerTotal = registerService.gainCityInfo();
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				// Always 0, because the network failure is handled by the catch block.
				return 0;
			}
		}.execute();
	}

	/**
	 * 查询社区信息
	 */
	private void getCommunityData(final String id) {
		if (isFist) {
			Log.i("TAG", "进来了。。");
			dialog.show();
			isFist = true;
		}
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int status) {
				// Both the progress bar and the dialog are hidden before the reply is checked, so
				// they close on success and on failure alike.
				show_progressBar.setVisibility(View.GONE);
				dialog.dismiss();
				// Community names are taken only from a reply that arrived (status is not FAIL)
				// with header state "0000" and at least one community; otherwise the community
				// spinner gets an empty adapter, so no community of the earlier city stays chosen.
				if (status != FAIL && sqTotal != null && sqTotal.header.state.equals("0000")
						&& sqTotal.data.size() > 0) {
					for (BBKRegisterCom data : sqTotal.data) {
						communityList.add(data.cellName);
					}
				}
				// communityList is either still empty from the city listener's clear or freshly
				// filled above. An empty list gives an unclickable empty community spinner.
				if (communityList.size() > 0) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							RegisterActivity.this,
							android.R.layout.simple_spinner_item, communityList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					comm_spinner.setAdapter(adapter);
					comm_spinner.setClickable(true);
				} else {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							RegisterActivity.this,
							android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					comm_spinner.setAdapter(adapter);
					comm_spinner.setClickable(false);
				}

			}

			@Override
			public int doBackgroundTask() {
				BBKRegisterService bbkRegisterService = new BBKRegisterService();
				// NetConnectErrorException is not caught here, unlike in getCityData; the executor
				// shows its toast and hands FAIL to the foreground step.
				sqTotal = bbkRegisterService.gainSqInfo(id);
				return 0;
			}
		}.execute();
	}
}

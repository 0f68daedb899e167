/*
 * Lets a signed-in user bind a further house by choosing a city, community, building, unit and
 * house number in five chained spinners, then entering the owner's name, the last four ID card
 * digits and an identity. The city list is fetched once when the screen opens. Picking a city
 * fetches its communities, while buildings, units and house numbers come from lists nested inside
 * the community reply. Each spinner listener stores the chosen level's child list in a field that
 * the next listener indexes by position, so every name list must stay in the same order as its
 * data list. The house listener sets numberId, which the next button sends with the form to
 * bindOtherHouse.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.bean.BBKRegisterCity;
import com.belvirix.bbk.bean.BBKRegisterCom;
import com.belvirix.bbk.bean.BBKRegisterHouse;
import com.belvirix.bbk.bean.BBKRegisterSqTotal;
import com.belvirix.bbk.bean.BBKRegisterTotal;
import com.belvirix.bbk.bean.BBKRegisterUnit;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.bbk.net.service.BBKRegisterService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddHouseActivity extends ZDevActivity {
	@BindID(id = R.id.head_title)
	private TextView head_title;// 标题

	@BindID(id = R.id.head_return)
	private Button head_return;// 返回

	@BindID(id = R.id.city_spinner)
	private Spinner city_spinner;
	@BindID(id = R.id.comm_spinner)
	private Spinner comm_spinner;
	@BindID(id = R.id.yz_idcard)
	private EditText yz_idcard;
	@BindID(id = R.id.selects_pinner)
	private Spinner selects_pinner;

	@BindID(id = R.id.user_name)
	private EditText user_name;// 业主姓名

	/**
	 * Names shown by the city and community spinners. The ArrayAdapter keeps these list objects,
	 * so they are the adapters' contents. cityList is only appended to, by the single city request
	 * that initData starts.
	 */
	private List<String> cityList = new ArrayList<String>();
	private List<String> communityList = new ArrayList<String>();

	/**
	 * Names for the building, unit and house spinners. The listener of the level above clears and
	 * refills each one in the order of the matching data list, so one spinner position indexes
	 * both lists.
	 */
	private List<String> buildList = new ArrayList<String>();
	private List<String> unitList = new ArrayList<String>();
	private List<String> houseList = new ArrayList<String>();

	@BindID(id = R.id.build_spinner)
	private Spinner build_spinner;
	@BindID(id = R.id.unit_spinner)
	private Spinner unit_spinner;
	@BindID(id = R.id.house_spinner)
	private Spinner house_spinner;

	/**
	 * Set by the community listener and indexed by the building listener with the building
	 * spinner's position.
	 */
	private List<BBKRegisterUnit> unitsubList = null;// 楼栋级别data

	/**
	 * Id of the last house selected, sent as the target of the binding request.
	 */
	private String numberId;

	/**
	 * Replies of the city and community requests. Each is written in a background step and read in
	 * the matching foreground step and by the city or community listener. registerTotal stays null
	 * when the city request throws.
	 */
	private BBKRegisterTotal registerTotal = null;
	private BBKRegisterSqTotal sqTotal = null;

	/**
	 * Set by the unit listener and indexed by the house listener.
	 */
	private List<BBKRegisterHouse> bouse_subList = null;// 门牌数据

	/**
	 * Set by the building listener and indexed by the unit listener.
	 */
	private List<BBKRegisterUnit.BBKRegisterBuildUnit> bouseuntil_subList = null;// 单元数据

	private Dialog dialog;

	private boolean isFist = false;

	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;

	@BindID(id = R.id.next_btn)
	private Button next_btn;

	/**
	 * Identity choices. The chosen position is submitted, not the text.
	 */
	private List<String> identityList = new ArrayList<String>();

	@Override
	public int initLayoutView() {
		return R.layout.activity_addhouse;
	}

	@Override
	public void initData() {
		identityList.add("业主");
		identityList.add("业主家属");

		head_title.setText("添加住所");

		// The city request does not use dialog, so it may start before dialog is built. The
		// community requests that dismiss dialog start only from the city listener, after the city
		// reply has filled the city spinner.
		getCityData();

		dialog = new DialogBuildUtils(this,
				DialogBuildUtils.DialogStyle.ProgressDialog).setMessage(
				"正在提交...").create();
		dialog.setCanceledOnTouchOutside(false);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, identityList);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		selects_pinner.setAdapter(arrayAdapter);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		next_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A spinner whose adapter is empty has no item views, so a child count of zero
				// means that level has nothing to choose. The checks run from the top level down,
				// and only the first gap is reported.
				if (city_spinner.getChildCount() == 0) {
					NewDataToast.makeText(AddHouseActivity.this, "请选择城市")
							.show();
				} else if (comm_spinner.getChildCount() == 0) {
					NewDataToast.makeText(AddHouseActivity.this, "请选择社区")
							.show();
				} else if (build_spinner.getChildCount() == 0) {
					NewDataToast.makeText(AddHouseActivity.this, "请选择单元")
							.show();
				} else if (house_spinner.getChildCount() == 0) {
					NewDataToast.makeText(AddHouseActivity.this, "请选择门牌号")
							.show();
				} else if (ZDevStringUtils.isEmpty(yz_idcard.getText()
						.toString())
						|| yz_idcard.getText().toString().length() != 4) {
					NewDataToast.makeText(AddHouseActivity.this, "请填写身份证后4位")
							.show();
				} else if (ZDevStringUtils.isEmpty(user_name.getText()
						.toString())) {
					NewDataToast.makeText(AddHouseActivity.this, "请填写业主姓名")
							.show();
				} else {
					// The dialog is shown before the request starts and is dismissed in the
					// foreground step whatever the outcome.
					dialog.show();
					new ZDevAsyncExecutor() {
						BBKStringResult stringResult;

						@Override
						public void doForegroundTask(int status) {
							dialog.dismiss();
							// State "0000" means success; any other state shows the server's own
							// message. When the request throws, stringResult stays null and no
							// toast is shown here, since the exception has already shown its own.
							if (stringResult != null
									&& stringResult.header.state.equals("0000")) {
								NewDataToast
										.makeSuccessText(AddHouseActivity.this,
												"添加成功").show();
							} else if (stringResult != null) {
								NewDataToast.makeText(AddHouseActivity.this,
										stringResult.header.msg).show();
							}
						}

						@Override
						public int doBackgroundTask() {
							try {
								AppContext appContext = (AppContext) AppContext
										.getInstance();
								BBKPropertyService propertyService = new BBKPropertyService();
								// Sends the owner name, the four ID digits, the signed-in user's
								// registration id from the AppContext singleton, the identity
								// position as text (the second entry gives "1") and numberId of
								// the chosen house.
								stringResult = propertyService.bindOtherHouse(
										user_name.getText().toString(),
										yz_idcard.getText().toString(),
										appContext.user.regUserId, ""
												+ selects_pinner
														.getSelectedItemPosition(),
										numberId);

							} catch (NetConnectErrorException e) {
								e.showErrorToast();
							}
							return 0;
						}
					}.execute();
				}
			}
		});

		city_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Last city position that started a request. Starting at -1 makes the first
					// selection, position 0, always fetch.
					public int position = -1;

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// communityList is cleared on every selection, before the position check, because
						// getCommunityData appends to it rather than replacing it.
						communityList.clear();
						if (this.position != position) {
							this.position = position;
							// The position indexes registerTotal.data because cityList was filled
							// from it in the same order.
							getCommunityData(registerTotal.data.get(position).cityId);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						Log.i("TAG", "ccc...");
					}
				});

		comm_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The chosen community's buildings are kept for the building listener, and
						// buildList is rebuilt from the same list so the positions match.
						unitsubList = sqTotal.data.get(position).subList;
						buildList.clear();
						for (BBKRegisterUnit param : sqTotal.data.get(position).subList) {
							buildList.add(param.buildingName);
						}
						// With no buildings, both the building and house spinners get empty,
						// non-clickable adapters, so the submit check stops at the building step.
						if (buildList.size() > 0) {
							ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
									AddHouseActivity.this,
									android.R.layout.simple_spinner_item,
									buildList);
							arrayAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							build_spinner.setAdapter(arrayAdapter);
							build_spinner.setClickable(true);
						} else {
							ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
									AddHouseActivity.this,
									android.R.layout.simple_spinner_item);
							arrayAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							build_spinner.setAdapter(arrayAdapter);
							build_spinner.setClickable(false);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									AddHouseActivity.this,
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

		build_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					ArrayAdapter<String> adapter = null;

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Keeps this building's units for the unit listener. unitList is refilled
						// from the same list, so the unit spinner's positions index it.
						bouseuntil_subList = unitsubList.get(position).subList;

						unitList.clear();
						for (BBKRegisterUnit.BBKRegisterBuildUnit param : unitsubList
								.get(position).subList) {
							unitList.add(param.unitName);
						}

						Log.i("TAG",
								unitsubList.get(position).subList.size()
										+ " ..."
										+ unitsubList.get(position).buildingName);
						// An empty unit list gets an empty, non-clickable adapter, on the house
						// spinner too, so choices from the earlier building are not left showing
						// and the submit check for a house number fails.
						if (unitList.size() > 0) {
							adapter = new ArrayAdapter<String>(
									AddHouseActivity.this,
									android.R.layout.simple_spinner_item,
									unitList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							unit_spinner.setAdapter(adapter);
							unit_spinner.setClickable(true);
						} else {
							adapter = new ArrayAdapter<String>(
									AddHouseActivity.this,
									android.R.layout.simple_spinner_item);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							unit_spinner.setAdapter(adapter);
							unit_spinner.setClickable(false);
							// One empty adapter is shared by both spinners. It holds no items, so
							// neither spinner shows anything.
							house_spinner.setAdapter(adapter);
							house_spinner.setClickable(false);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		unit_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					ArrayAdapter<String> adapter = null;

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Keeps this unit's houses for the house listener. houseList mirrors their
						// names in order.
						bouse_subList = bouseuntil_subList.get(position).subList;
						houseList.clear();
						for (BBKRegisterHouse param : bouseuntil_subList.get(
								position).subList) {
							houseList.add(param.numberName);
						}

						Log.i("TAG",
								bouseuntil_subList.get(position).subList.size()
										+ " ..."
										+ bouseuntil_subList.get(position).unitName);

						// An empty unit leaves the house spinner empty and not clickable, so the
						// submit check reports the missing house number.
						if (houseList.size() > 0) {
							adapter = new ArrayAdapter<String>(
									AddHouseActivity.this,
									android.R.layout.simple_spinner_item,
									houseList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							house_spinner.setAdapter(adapter);
							house_spinner.setClickable(true);
						} else {
							adapter = new ArrayAdapter<String>(
									AddHouseActivity.this,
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

		house_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Only this listener sets numberId. Picking house position 2 takes
						// numberId from the third entry of bouse_subList.
						numberId = bouse_subList.get(position).numberId;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
	}

	private void getCityData() {
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int status) {
				// City names are added only when the reply exists, has state "0000" and holds at
				// least one city. A null reply, left by a caught connection error, falls through
				// to the no-city toast.
				if (registerTotal != null
						&& registerTotal.header.state.equals("0000")
						&& registerTotal.data.size() > 0) {
					for (BBKRegisterCity param : registerTotal.data) {
						cityList.add(param.cityName);
					}
					// Setting a non-empty adapter leads the spinner to select its first entry,
					// which calls the city listener and starts the first community request.
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
							AddHouseActivity.this,
							android.R.layout.simple_spinner_item, cityList);
					arrayAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					city_spinner.setAdapter(arrayAdapter);
				} else {
					NewDataToast.makeErrorText(AddHouseActivity.this, "没有城市信息")
							.show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BBKRegisterService registerService = new BBKRegisterService();
					// A thrown NetConnectErrorException shows its own toast and leaves
					// registerTotal null, so the foreground step then shows the no-city toast as
					// well.
					registerTotal = registerService.gainCityInfo();
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

	private void getCommunityData(final String id) {
		if (isFist) {
			Log.i("TAG", "进来了。。");
			dialog.show();
			isFist = true;
		}
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int status) {
				// The inline progress bar is hidden on every community reply, successful or not.
				show_progressBar.setVisibility(View.GONE);
				dialog.dismiss();
				// The community names are taken only from a reply that arrived (status is not
				// FAIL) with state "0000" and data; otherwise the community spinner gets an empty
				// adapter, so no community of the earlier city stays chosen. The progress bar and
				// dialog are closed either way.
				if (status != FAIL && sqTotal != null && sqTotal.header.state.equals("0000")
						&& sqTotal.data.size() > 0) {
					for (BBKRegisterCom param : sqTotal.data) {
						communityList.add(param.cellName);
					}
				}
				// The city listener clears communityList before this request starts, so the list
				// holds only this reply's names.
				if (communityList.size() > 0) {
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
							AddHouseActivity.this,
							android.R.layout.simple_spinner_item, communityList);
					arrayAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					comm_spinner.setAdapter(arrayAdapter);
					comm_spinner.setClickable(true);
				} else {
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
							AddHouseActivity.this,
							android.R.layout.simple_spinner_item);
					arrayAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					comm_spinner.setAdapter(arrayAdapter);
					comm_spinner.setClickable(false);
				}
			}

			@Override
			public int doBackgroundTask() {
				// No NetConnectErrorException is caught here, unlike the city request; the
				// executor shows its toast and hands FAIL to the foreground step.
				BBKRegisterService bbkRegisterService = new BBKRegisterService();
				sqTotal = bbkRegisterService.gainSqInfo(id);
				return 0;
			}
		}.execute();
	}
}

/*
 * Shows the community friend-circle feed and lets the user reply to a post inline. Every onStart
 * loads one page of up to 20 posts in the background through BBKFriendsService, and
 * pull-to-refresh reloads that same page. Both store the result in friendsData, which the reply
 * handler and listViewscroll also read and change. listViewscroll must run before a reply is sent:
 * it records the row position and topic id and opens the comment box. Sending then appends the
 * reply to that row at once, posts it in the background, and removes it again if sending fails.
 * Scrolling or pressing back hides the comment box and the keyboard.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.adapter.FriendListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKFriends;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.net.service.BBKFriendsService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

public class CircleOfFriendsActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.post_btn)
	private TextView post_btn;
	@BindID(id = R.id.renqi_btn)
	private TextView renqi_btn;
	@BindID(id = R.id.activity_list)
	private ZDevListView activity_list;
	@BindID(id = R.id.count)
	private TextView count;
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	@BindID(id = R.id.hf_et)
	private LinearLayout hf_et;
	@BindID(id = R.id.commit_btn)
	private Button commit_btn;
	@BindID(id = R.id.huf_etext)
	private EditText huf_etext;
	private Dialog progressDialog;
	// ListView初始的参数
	private int countPerPages = 20;
	private int pageNumbers = 1;
	// 创建一个对象用于解析Json
	private BBKFriends friendsData = null;
	// 创建适配器，用于ListView显示数据，初始为null
	private FriendListViewAdapter adapter = null;
	/**
	 * Set by listViewscroll and read when a reply is sent, so both fields describe the row whose
	 * comment box was last opened.
	 */
	private int position;
	private String topicId;

	@Override
	public int initLayoutView() {
		return R.layout.activity_circleoffriends;
	}

	@Override
	public void initData() {
		// 设置标题栏
		head_title.setText("社区朋友圈");
	}

	@Override
	protected void onStart() {
		// onStart runs each time the activity becomes visible again, for example after returning
		// from PostActivity, so the feed reloads and a new dialog is built every time.
		super.onStart();
		// 在网络加载之前显示加载Dialog
		progressDialog = new DialogBuildUtils(CircleOfFriendsActivity.this,
				DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载")
				.create();
		// Keeps a touch outside the dialog from dismissing it while the load is running.
		progressDialog.setCanceledOnTouchOutside(false);
		getData();
	}

	private void getData() {
		progressDialog.show();
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int taskStatus) {
				progressDialog.dismiss();
				// 判断是否解析成功
				if (friendsData != null
						&& friendsData.header.state.equals("0000")) {
					// totalPage is compared as the string "0", and an empty resultsList is handled
					// the same way, with a hint dialog in place of the list.
					if ("0".equals(friendsData.data.totalPage)
							|| friendsData.data.resultsList.size() <= 0) {
						new DialogBuildUtils(CircleOfFriendsActivity.this,
								DialogBuildUtils.DialogStyle.HintBtnDialog)
								.setTitle("提示:").setMessage("当前没有朋友圈内容,赶快成为第一个发帖的人吧。")
								.setLeftButton("确定", null).create().show();
					} else {
						count.setText("共" + friendsData.data.totalRecord
								+ "条朋友圈动态");
						if (adapter == null) {
							adapter = new FriendListViewAdapter(CircleOfFriendsActivity.this,
									friendsData.data.resultsList);
							activity_list.setAdapter(adapter);
							// For example, a page of 12 posts is shorter than countPerPages, so
							// the list shows "已显示全部" and asks for no further page.
							if(friendsData.data.resultsList.size() < 20){
								activity_list.finishedLoad("已显示全部");
							}
						}else {
							adapter.listItems = friendsData.data.resultsList;
							adapter.notifyDataSetChanged();
							if(friendsData.data.resultsList.size() < 20){
								activity_list.finishedLoad("已显示全部");
							}
						}
					}
				}
				else {
					NewDataToast
							.makeErrorText(CircleOfFriendsActivity.this,
									"加载失败").show();
				}
			};

			@Override
			public int doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext
							.getInstance();
					BBKFriendsService friendsService = new BBKFriendsService();
					friendsData = friendsService.getFriendsInfoList(
							countPerPages, pageNumbers,
							appContext.userHouse.cellId,
							appContext.user.regUserId);
				} catch (NetConnectErrorException e) {
					// 显示异常中的错误信息提示
					e.showErrorToast();
				}
				// Always returns 0, so doForegroundTask learns of a failed load only through the
				// state of friendsData.
				return 0;
			}
		}.execute();
	}

	@Override
	public void initViewListener() {
		// 返回标题栏
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 滚动时隐藏评论框和软键盘
		activity_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				hf_et.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(huf_etext.getWindowToken(), 0);
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		// 回复和评论
		commit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 如果输入不为空则发送
				if (!ZDevStringUtils.isEmpty(huf_etext.getText().toString())) {
					final AppContext appContext = (AppContext) AppContext
							.getInstance();
					// 创建评论对象
					final BBKFriends.ReplyList reply = friendsData.new ReplyList();
					reply.nickName = appContext.user.nickName; // 设置回复者的昵称
					reply.replyContent = huf_etext.getText().toString();// 设置回复的内容
					// 添加到ListView
					friendsData.data.resultsList.get(position).replyList.add(reply);
					adapter.listItems = friendsData.data.resultsList;
					adapter.notifyDataSetChanged();
					// 发送给服务器
					new ZDevAsyncExecutor() {
						// Written in doBackgroundTask and read in doForegroundTask; it stays null
						// if the request throws.
						BBKStringResult stringResult;

						@Override
						public void doForegroundTask(int taskStatus) {
							// Status 1 comes only from the caught network exception, so the
							// optimistic reply is removed and "发送失败" is shown.
							if (taskStatus == 1) {
								// 移除最后一条评论,就是刚才添加的评论
								friendsData.data.resultsList.get(position).replyList
										.remove(friendsData.data.resultsList
												.get(position).replyList.size() - 1);
								adapter.listItems = friendsData.data.resultsList;
								adapter.notifyDataSetChanged();

								NewDataToast.makeText(
										CircleOfFriendsActivity.this, "发送失败").show();
							} else {
								// A null result or a state other than "0000" also rolls back the
								// reply, using the server's msg when a result exists.
								if (stringResult == null
										|| !stringResult.header.state.equals("0000")) {
									NewDataToast
											.makeText(
													CircleOfFriendsActivity.this,
													stringResult == null ? "发送失败" : stringResult.header.msg)
											.show();
									friendsData.data.resultsList.get(position).replyList
											.remove(friendsData.data.resultsList
													.get(position).replyList
													.size() - 1);
									adapter.listItems = friendsData.data.resultsList;
									adapter.notifyDataSetChanged();
								} else {
									// The input is cleared only after the server accepts the
									// reply, so a failed send leaves the text available for
									// another try.
									huf_etext.setText("");
									hf_et.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public int doBackgroundTask() {
							try {
								BBKFriendsService friendsService = new BBKFriendsService();
								// Reads the text again on the background thread; it still holds
								// the reply because the input is cleared only on success.
								stringResult = friendsService.addTopicReply(
										topicId, appContext.user.regUserId, huf_etext.getText().toString());
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
								return 1;
							}
							return 0;
						}
					}.execute();
				}
			}
		});
		// 人气好友按钮
		renqi_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CircleOfFriendsActivity.this.startActivity(new Intent(
						CircleOfFriendsActivity.this,
						PopularityFriendsActivity.class));
			}
		});
		// 发布按钮
		post_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CircleOfFriendsActivity.this.startActivity(new Intent(CircleOfFriendsActivity.this,
						PostActivity.class));
			}
		});
		// 下拉刷新
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				// Repeats the initial query with the same page size and number; the "刷新成功" toast
				// appears only when an adapter already exists.
				new ZDevAsyncExecutor() {
					@Override
					public void doForegroundTask(int taskStatus) {
						// 判断是否解析成功
						if (friendsData != null && friendsData.header.state.equals("0000")) {
							// 设置底部标题
							if (friendsData.data.resultsList.size() > 0) {
								count.setText("共" + friendsData.data.totalRecord
										+ "条朋友圈动态");
								if (adapter == null) {
									adapter = new FriendListViewAdapter(CircleOfFriendsActivity.this,
											friendsData.data.resultsList);
									activity_list.setAdapter(adapter);
									if(friendsData.data.resultsList.size() < 20){
										activity_list.finishedLoad("已显示全部");
									}
								}else {
									adapter.listItems = friendsData.data.resultsList;
									adapter.notifyDataSetChanged();
									NewDataToast.makeSuccessText(CircleOfFriendsActivity.this, "刷新成功").show();
								}
							}
						}
						// Called on every outcome, including failure, so the pull header is always
						// released.
						pullRefreshView.finishRefresh();
					};

					@Override
					public int doBackgroundTask() {
						try {
							AppContext appContext = (AppContext) AppContext.getInstance();
							BBKFriendsService friendsService = new BBKFriendsService();
							friendsData = friendsService.getFriendsInfoList(countPerPages, pageNumbers,
									appContext.userHouse.cellId, appContext.user.regUserId);
						} catch (NetConnectErrorException e) {
							// 显示异常中的错误信息提示
							e.showErrorToast();
						}
						return 0;
					}
				}.execute();
			}
		});
	}
	/**
	 * Called with a row position and its topic id; it records both for the next reply, scrolls the
	 * list to that row and shows the comment box with the keyboard.
	 */
	public void listViewscroll(int position, String topicId) {
		this.position = position; // 记录点击了第几条评论
		Log.i("TAG", position + "" + friendsData.data.resultsList.get(position).replyList.size());
		this.topicId = topicId; // 记录topicId
		// 显示评论框
		huf_etext.requestFocus();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open even though the focus request comes from code rather
		// than a touch.
		imm.showSoftInput(huf_etext, InputMethodManager.SHOW_FORCED);
		activity_list.setSelection(position);
		hf_et.setVisibility(View.VISIBLE);

	}
	// 点击back键时
	@Override
	public void onBackPressed() {
		// The first back press only closes an open comment box and hides the keyboard; a back
		// press without an open box closes the activity.
		if (hf_et.getVisibility() == View.VISIBLE) {
			hf_et.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(huf_etext.getWindowToken(), 0);
		} else {
			finish();
			super.onBackPressed();
		}
	}
}

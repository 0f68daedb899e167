/*
 * Shows a list of circle-of-friends posts sorted by reply count, fetched through the friends
 * service on a background executor and drawn on the UI thread. The first load and pull-to-refresh
 * both write the shared friendsData field, then update the count label and create or refresh the
 * list adapter. The public listViewscroll records which row and topic a reply is for and opens the
 * reply box. The send button adds the reply to that row locally before posting it, and removes it
 * again if the post fails.
 */
package com.belvirix.bbk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.adapter.PopularityFriendListViewAdapter;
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

public class PopularityFriendsActivity extends ZDevActivity
{
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.title)
	private LinearLayout title;
	@BindID(id = R.id.count)
	private TextView count;
	@BindID(id = R.id.activity_list)
	private ZDevListView activity_list;
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	@BindID(id = R.id.hf_et)
	private LinearLayout hf_et;//回复的编辑框属性LinearLayout
	@BindID(id = R.id.huf_etext)
	private EditText huf_etext;//回复框
	@BindID(id = R.id.commit_btn)
	private Button commit_btn;//发送按钮
	/**
	 * Rows requested per page. The first-load check compares against the literal 20, so a first
	 * page shorter than that is treated as the whole list.
	 */
	private int countPerPages = 20;
	/**
	 * Sent with every request and never changed in this class, so each refresh reloads the first
	 * page.
	 */
	private int pageNumbers = 1;
	/**
	 * Latest response, replaced by each successful background fetch and read on the UI thread; it
	 * stays null if the first fetch throws.
	 */
	private BBKFriends friendsData = null;
	private PopularityFriendListViewAdapter adapter = null;
	/**
	 * Row index and topic id of the post being replied to, both set by listViewscroll and read by
	 * the send button.
	 */
	private int position;
	private String topicId;
	private Dialog progressDialog;

	@Override
	public int initLayoutView()
	{
		return R.layout.activity_circleoffriends;
	}

	@Override
	public void initData()
	{
		head_title.setText("人气榜");
		title.setVisibility(View.GONE);
		progressDialog = new DialogBuildUtils(this , DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载").create();
		// Stops a touch outside the dialog from dismissing it while the first page loads.
		progressDialog.setCanceledOnTouchOutside(false);
		getData();
	}

	private void getData()
	{
		progressDialog.show();
		new ZDevAsyncExecutor()
		{

			@Override
			public void doForegroundTask(int arg0)
			{
				progressDialog.dismiss();
				// The list is drawn only for the "0000" state with at least one row; otherwise
				// only the dialog is dismissed.
				if ((friendsData != null) && friendsData.header.state.equals("0000")
						&& (friendsData.data.resultsList.size() > 0))
				{
					count.setText(("共" + friendsData.data.totalRecord + "条朋友圈动态"));
					// There is no else branch here, so this path fills the list only when no
					// adapter exists yet.
					if (adapter == null)
					{
						adapter = new PopularityFriendListViewAdapter(PopularityFriendsActivity.this , friendsData.data.resultsList);
						activity_list.setAdapter(adapter);
						// For example, 12 returned rows marks the list as fully shown, so no
						// further page is offered.
						if (friendsData.data.resultsList.size() < 20)
						{
							activity_list.finishedLoad("已显示全部");
						}

					}
				}
			}

			@Override
			public int doBackgroundTask()
			{
				try
				{
					AppContext appContext = (AppContext) AppContext.getInstance();

					BBKFriendsService friendsService = new BBKFriendsService();
					friendsData = friendsService.getFriendsInfoList(countPerPages , pageNumbers ,
							appContext.userHouse.cellId , appContext.user.regUserId , "replyCount-desc");
					return 0;

				} catch (NetConnectErrorException e)
				{
					e.showErrorToast();
					return 0;
				}
			}
		}.execute();

	}

	@Override
	public void initViewListener()
	{
		head_return.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		activity_list.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1)
			{
				// Any scroll-state change hides the reply box and keyboard; the typed text stays
				// in the field.
				hf_et.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(huf_etext.getWindowToken() , 0);
			}

			@Override
			public void onScroll(AbsListView arg0 , int arg1 , int arg2 , int arg3)
			{

			}
		});
		commit_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Blank input is ignored, so nothing is appended or sent.
				if (!ZDevStringUtils.isEmpty(huf_etext.getText().toString()))
				{
					final AppContext appContext = (AppContext) AppContext.getInstance();
					// The reply is shown at once, before the server answers, and removed below if
					// the send fails.
					BBKFriends.ReplyList r = friendsData.new ReplyList();
					r.nickName = appContext.user.nickName;
					r.replyContent = huf_etext.getText().toString();
					friendsData.data.resultsList.get(position).replyList.add(r);
					adapter.listItems = friendsData.data.resultsList;
					adapter.notifyDataSetChanged();

					// Result 1 means a network error and 0 means the request finished; both
					// failure branches remove the last reply of the row. For example, a row with 3
					// replies grows to 4 here, and on failure index 3 is removed.
					new ZDevAsyncExecutor()
					{

						BBKStringResult stringResult;

						@Override
						public void doForegroundTask(int arg0)
						{
							if (arg0 == 1)
							{
								friendsData.data.resultsList.get(position).replyList.remove(
										friendsData.data.resultsList.get(position).replyList.size() - 1);
								adapter.listItems = friendsData.data.resultsList;
								adapter.notifyDataSetChanged();
								NewDataToast.makeText(PopularityFriendsActivity.this , "发送失败").show();
							}
							else if ((stringResult != null) && stringResult.header.state.equals("0000"))
							{
								huf_etext.setText("");
								hf_et.setVisibility(View.GONE);

							}
							else
							{
								NewDataToast.makeText(PopularityFriendsActivity.this , stringResult == null ? "发送失败" : stringResult.header.msg).show();
								friendsData.data.resultsList.get(position).replyList.remove(
										friendsData.data.resultsList.get(position).replyList.size() - 1);
								adapter.listItems = friendsData.data.resultsList;
								adapter.notifyDataSetChanged();
							}

						}

						@Override
						public int doBackgroundTask()
						{
							try
							{

								BBKFriendsService friendsService = new BBKFriendsService();
								// The text is read again on the background thread, so the value
								// sent is whatever the box holds when the request runs.
								stringResult = friendsService.addTopicReply(topicId ,
										appContext.user.regUserId ,
										huf_etext.getText().toString());
								return 0;
							} catch (NetConnectErrorException e)
							{
								e.showErrorToast();
								return 1;
							}
						}
					}.execute();
				}
			}
		});
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				new ZDevAsyncExecutor()
				{

					@Override
					public void doForegroundTask(int arg0)
					{

						// Works like the first load, but an existing adapter is handed the new
						// rows.
						if ((friendsData != null) && friendsData.header.state.equals("0000")
								&& (friendsData.data.resultsList.size() > 0))
						{
							count.setText(("共" + friendsData.data.totalRecord + "条朋友圈动态"));
							// The adapter is created and attached only once; later refreshes
							// hand it the new rows.
							if (adapter == null)
							{
								adapter = new PopularityFriendListViewAdapter(PopularityFriendsActivity.this , friendsData.data.resultsList);
								activity_list.setAdapter(adapter);
								if (friendsData.data.resultsList.size() < 20)
								{
									activity_list.finishedLoad("已显示全部");
								}
							} else
							{
								adapter.listItems = friendsData.data.resultsList;
								adapter.notifyDataSetChanged();
							}
						}
						// Called on every path, so the refresh indicator stops even after an error
						// or an empty result.
						pullRefreshView.finishRefresh();
					}

					@Override
					public int doBackgroundTask()
					{
						try
						{
							AppContext appContext = (AppContext) AppContext.getInstance();

							BBKFriendsService friendsService = new BBKFriendsService();
							friendsData = friendsService.getFriendsInfoList(countPerPages ,
									pageNumbers , appContext.userHouse.cellId ,
									appContext.user.regUserId ,
									"replyCount-desc");
							return 0;

						} catch (NetConnectErrorException e)
						{
							e.showErrorToast();
							return 0;
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * p indexes resultsList, so friendsData must already be loaded; the log line reads that row.
	 * The method focuses the field, forces the keyboard open, scrolls to the row and shows the
	 * reply box.
	 */
	public void listViewscroll(int p , String topicId)
	{
		position = p;
		Log.i("TAG" , String.valueOf(p) + friendsData.data.resultsList.get(p).replyList.size());
		this.topicId = topicId;
		huf_etext.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(huf_etext , InputMethodManager.SHOW_FORCED);
		activity_list.setSelection(p);
		hf_et.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open reply box and its keyboard; only a second press leaves the
		// screen.
		if (hf_et.getVisibility() == View.VISIBLE)
		{
			hf_et.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(huf_etext.getWindowToken() , 0);
		}
		else
		{
			super.onBackPressed();
		}
	}

}

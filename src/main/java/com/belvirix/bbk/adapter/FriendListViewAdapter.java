/*
 * Backs the post list of CircleOfFriendsActivity: each row shows the author avatar and name, the
 * content, the time, a tag, an image grid, the replies, and like, reply and delete buttons. Likes
 * are optimistic: the click updates the item's isHeart and heartCount and the button first, then
 * calls BBKFriendsService, and reverts only when the request throws NetConnectErrorException.
 * Reply clicks go back to the activity's listViewscroll with the row position and topicId. Delete
 * is offered only on the current user's own posts, after a confirmation dialog. Listeners recover
 * the row through a ViewHold tagged on each button, since rows are recycled.
 */
package com.belvirix.bbk.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.activity.CircleOfFriendsActivity;
import com.belvirix.bbk.activity.PicHuaDongActivity;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKFriends;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.net.service.BBKFriendsService;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.RoundImageView;
import com.lanrilor.custom.view.ScrollGridView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子 列表适配器
 */

public class FriendListViewAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	/**
	 * Kept as the concrete activity type because the reply handler calls its listViewscroll
	 * method.
	 */
	private CircleOfFriendsActivity context;

	/**
	 * Reassigned on every getView call, so it only refers to the row being bound. The click
	 * handlers read their own holder from the clicked view's tag instead.
	 */
	ViewHold viewHold = null;
	public List<BBKFriends.ResultsList> listItems;

	public FriendListViewAdapter(CircleOfFriendsActivity context, List<BBKFriends.ResultsList> articleList) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = articleList;
	}

	public int getCount() {

		return listItems.size();
	}

	public Object getItem(int position) {

		return listItems.get(position);
	}

	public long getItemId(int position) {

		// Row id is the position itself, so ids shift when items are removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.forum_list_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		// This position is read by the like and reply handlers to index listItems.
		viewHold.position = position;
		final BBKFriends.ResultsList bbs = (BBKFriends.ResultsList) getItem(position);
		/** 是否有图片 */
		if (!ZDevStringUtils.isEmpty(bbs.photoFull)) {
			// The avatar URL is the post's photoFull with "_50" appended, so a value "p" loads
			// "p_50". When photoFull is empty only the placeholder avatar is shown.
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz)
					.load(bbs.photoFull + "_50").into(viewHold.avatar).start();
		} else {
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.avatar_demo).into(viewHold.avatar).start();
		}
		viewHold.friends_name.setText(bbs.nickName);// 名字
		viewHold.committee_content.setText(bbs.content);// 内容
		viewHold.zan_btn.setText("赞(" + bbs.heartCount + ")");
		viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activity_friend_zan, 0, 0, 0);
		// The button is first reset to the plain look and iszan to false, because a recycled row
		// may still show the previous post's state.
		viewHold.zan_btn.setTextColor(convertView.getResources().getColor(R.color.main_head_text));
		viewHold.iszan = false;
		// An isHeart of "0" is the case drawn with friend_zan_mis and main_head, and it sets iszan
		// true, which the click handler uses to choose the praise branch.
		if (bbs.isHeart.equals("0")) {
			viewHold.iszan = true;
			viewHold.zan_btn.setTextColor(convertView.getResources().getColor(R.color.main_head));
			viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_zan_mis, 0, 0, 0);
		}
		viewHold.zan_btn.setTag(viewHold);
		viewHold.zan_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ViewHold viewHold = (ViewHold) v.getTag();
				if (viewHold.zan_btn == v) {
					// With iszan true the click sends praiseFriendsInfo. Before that it switches
					// to the plain look, sets isHeart to "1" and raises the count, so "4" becomes
					// "5". The button stays unclickable until the foreground step runs.
					if (viewHold.zan_btn == v && viewHold.iszan) {
						viewHold.iszan = false;
						viewHold.zan_btn.setClickable(false);
						viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activity_friend_zan, 0, 0,
								0);
						viewHold.zan_btn.setTextColor(context.getResources().getColor(R.color.main_head_text));
						listItems.get(viewHold.position).isHeart = "1";
						listItems.get(viewHold.position).heartCount = (Integer
								.parseInt(listItems.get(viewHold.position).heartCount) + 1) + "";
						viewHold.zan_btn.setText("赞(" + listItems.get(viewHold.position).heartCount + ")");
						/** 网络请求点赞 */
						new ZDevAsyncExecutor() {
							private BBKStringResult stringResult;

							public void doForegroundTask(int doBackgroundTaskResult) {
								viewHold.zan_btn.setClickable(true);
								// A result of 1 only comes from a network exception. The row is
								// put back to iszan true with isHeart "0", and the count is
								// lowered again, so "5" returns to "4".
								if (doBackgroundTaskResult == 1) {
									viewHold.iszan = true;
									viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_zan_mis,
											0, 0, 0);
									viewHold.zan_btn.setTextColor(context.getResources().getColor(R.color.main_head));
									listItems.get(viewHold.position).isHeart = "0";
									listItems.get(viewHold.position).heartCount = (Integer
											.parseInt(listItems.get(viewHold.position).heartCount) - 1) + "";
									viewHold.zan_btn
											.setText("赞(" + listItems.get(viewHold.position).heartCount + ")");
									NewDataToast.makeText(context, "点赞失败").show();
								} else if (stringResult == null || !stringResult.header.state.equals("0000")) {
									NewDataToast.makeText(context, stringResult == null ? "点赞失败" : stringResult.header.msg).show();
								}
							}

							public int doBackgroundTask() {
								int result = 0;
								try {
									AppContext appContext = (AppContext) AppContext.getInstance();
									BBKFriendsService friendsService = new BBKFriendsService();
									stringResult = friendsService.praiseFriendsInfo(
											listItems.get(viewHold.position).topicId, appContext.user.regUserId);

								} catch (NetConnectErrorException e) {
									e.showErrorToast();
									// Flags the rollback case for the foreground step. A
									// server-side error still returns 0.
									result = 1;
								}
								return result;
							}
						}.execute();
					} else {
						// The other case sends cancelPraiseFriendsInfo. It first switches to the
						// friend_zan_mis look, sets isHeart to "0" and lowers the count, so "5"
						// becomes "4".
						viewHold.iszan = true;
						viewHold.zan_btn.setClickable(false);
						viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_zan_mis, 0, 0, 0);
						viewHold.zan_btn.setTextColor(context.getResources().getColor(R.color.main_head));
						listItems.get(viewHold.position).isHeart = "0";
						listItems.get(viewHold.position).heartCount = (Integer
								.parseInt(listItems.get(viewHold.position).heartCount) - 1) + "";
						viewHold.zan_btn.setText("赞(" + listItems.get(viewHold.position).heartCount + ")");
						/** 网络请求 取消点赞 */
						new ZDevAsyncExecutor() {
							private BBKStringResult stringResult;

							public void doForegroundTask(int doBackgroundTaskResult) {
								viewHold.zan_btn.setClickable(true);
								// Network failure restores the plain look, sets isHeart back to
								// "1" and raises the count again. Only the exception's own toast
								// is shown.
								if (doBackgroundTaskResult == 1) {
									viewHold.iszan = false;
									viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.activity_friend_zan, 0, 0, 0);
									viewHold.zan_btn
											.setTextColor(context.getResources().getColor(R.color.main_head_text));
									listItems.get(viewHold.position).isHeart = "1";
									listItems.get(viewHold.position).heartCount = (Integer
											.parseInt(listItems.get(viewHold.position).heartCount) + 1) + "";
									viewHold.zan_btn
											.setText("赞(" + listItems.get(viewHold.position).heartCount + ")");
								} else if (stringResult == null || !stringResult.header.state.equals("0000")) {
									NewDataToast.makeText(context, stringResult == null ? "取消点赞失败" : stringResult.header.msg).show();
								}
							}

							public int doBackgroundTask() {
								int result = 0;
								try {
									AppContext appContext = (AppContext) AppContext.getInstance();
									BBKFriendsService friendsService = new BBKFriendsService();
									stringResult = friendsService.cancelPraiseFriendsInfo(
											listItems.get(viewHold.position).topicId, appContext.user.regUserId);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
									result = 1;
								}
								return result;
							}
						}.execute();
					}
				}
			}
		});
		// starttimeStamp is passed to getStandardDate unchanged.
		viewHold.committee_time.setText(ZDevStringUtils.getStandardDate(bbs.starttimeStamp));// 时间
		viewHold.committee_tag.setText("[" + bbs.typeName + "]");// 标签
		// A fresh grid adapter is made for each bind. Setting null clears the images a recycled
		// row may still hold.
		if (bbs.imgList.size() > 0) {
			viewHold.img_gridview.setAdapter(new NewFriendGridAdapter(context, bbs.imgList));// 图片
		} else {
			viewHold.img_gridview.setAdapter(null);// 图片
		}
		// Clearing first stops a recycled row from keeping the previous post's reply lines.
		viewHold.lin_huifu.removeAllViews();
		if (bbs.replyList != null && bbs.replyList.size() > 0) {
			for (int i = 0; i < bbs.replyList.size(); i++) {
				TextView textView = new TextView(context);
				// textColor styles only the "nickName:" prefix. The appended reply content sits
				// outside those exclusive spans, so it takes the view's 14sp size and default
				// color.
				textColor(textView, bbs.replyList.get(i).nickName + ":");
				textView.append(bbs.replyList.get(i).replyContent);
				textView.setTextSize(14);
				viewHold.lin_huifu.addView(textView);
			}
		}
		// Collects every image's imgUrlFull in order, so the clicked grid position indexes the
		// same image in the "picList" extra.
		viewHold.img_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 图片展示
				ArrayList<String> arrayList = new ArrayList<String>();
				for (int i = 0; i < bbs.imgList.size(); i++) {
					arrayList.add(bbs.imgList.get(i).imgUrlFull);
				}
				Intent intent = new Intent();
				intent.setClass(context, PicHuaDongActivity.class);
				intent.putStringArrayListExtra("picList", arrayList);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});
		viewHold.hf_btn.setTag(viewHold);
		viewHold.hf_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHold viewHold = (ViewHold) v.getTag();
				if (v == viewHold.hf_btn) {
					// Hands the row position and the post's topicId to the activity, which handles
					// the reply input.
					context.listViewscroll(viewHold.position, listItems.get(viewHold.position).topicId);
				}
			}
		});
		/** 是否是自己的 帖子 删除 */
		AppContext appContext = (AppContext) AppContext.getInstance();
		// The delete button appears only when the post's regUserId equals the logged-in user's.
		if (!bbs.regUserId.equals(appContext.user.regUserId)) {
			viewHold.delete_btn.setVisibility(View.GONE);
		} else {
			viewHold.delete_btn.setVisibility(View.VISIBLE);
		}
		viewHold.delete_btn.setTag(viewHold);
		viewHold.delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ViewHold viewHold = (ViewHold) v.getTag();
				if (v == viewHold.delete_btn) {
					// A confirmation dialog: the left button starts the delete, and the right
					// button has no listener.
					new DialogBuildUtils(context, DialogBuildUtils.DialogStyle.HintBtnDialog).setTitle("提示:").setMessage("是否删除该帖子?")
							.setLeftButton("删除", //
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											new ZDevAsyncExecutor() {
												private BBKStringResult stringResult;

												public void doForegroundTask(int doBackgroundTaskResult) {
													if (stringResult != null
															&& stringResult.header.state.equals("0000")) {
														// Removal is by object rather than index, so it
														// still finds the post if positions changed while
														// the request ran. Nothing is shown on failure
														// beyond the exception toast.
														listItems.remove(bbs);
														notifyDataSetChanged();
													}
												}

												public int doBackgroundTask() {
													try {
														BBKFriendsService friendsService = new BBKFriendsService();
														stringResult = friendsService
																.delTopicInfo(bbs.topicId);
													} catch (NetConnectErrorException e) {
														e.showErrorToast();
													}
													return 0;
												}
											}.execute();

										}
									})//
							.setRigthButton("取消", null)//
							.create().show();
				}
			}
		});
		return convertView;

	}

	/**
	 * 局部字体颜色
	 * 
	 * @param textView
	 * @param str
	 */
	public void textColor(TextView textView, String str) {
		// Both spans cover the whole string: color #EC7721 and an absolute size of 33, which
		// AbsoluteSizeSpan(int) takes in pixels. setText replaces any earlier text, so callers
		// append after calling this.
		SpannableStringBuilder spb = new SpannableStringBuilder(str);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#EC7721"));
		spb.setSpan(colorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(33);
		spb.setSpan(sizeSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spb);
	}

	private class ViewHold {

		@BindID(id = R.id.friends_name)
		TextView friends_name;

		@BindID(id = R.id.commit_btn)
		private Button commit_btn;

		@BindID(id = R.id.avatar)
		RoundImageView avatar;

		@BindID(id = R.id.committee_content)
		TextView committee_content;

		@BindID(id = R.id.committee_time)
		TextView committee_time;

		@BindID(id = R.id.committee_tag)
		TextView committee_tag;

		@BindID(id = R.id.img_gridview)
		ScrollGridView img_gridview;

		@BindID(id = R.id.hf_et)
		private LinearLayout hf_et;

		@BindID(id = R.id.huf_etext)
		private EditText huf_etext;

		@BindID(id = R.id.content)
		LinearLayout content;

		@BindID(id = R.id.zan_btn)
		Button zan_btn;

		@BindID(id = R.id.hf_btn)
		Button hf_btn;

		@BindID(id = R.id.delete_btn)
		Button delete_btn;

		/**
		 * True when the bound post's isHeart was "0" or the last click set it. It selects praise
		 * on the next click, and cancel otherwise.
		 */
		boolean iszan;

		@BindID(id = R.id.lin_huifu)
		LinearLayout lin_huifu;

		int position;// 记录点击啊的item位置方便listViewscroll方法一参的获得
	}
}

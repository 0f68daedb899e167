/*
 * Shows a feed of posts with an avatar, name, text, time, type tag, picture grid, replies and
 * like, reply and delete buttons. getView binds one post into a recycled or new row and stores the
 * list position and like state in the row holder, which each button reads back from its tag. A
 * like tap updates the count and look at once, locks the button, and sends the praise or cancel
 * request on a background executor; a network failure undoes the change. Reply taps are handed to
 * PopularityFriendsActivity, and a confirmed delete removes the post from listItems once the
 * server answers with state "0000".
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.activity.PicHuaDongActivity;
import com.belvirix.bbk.activity.PopularityFriendsActivity;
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

public class PopularityFriendListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer; // 视图容器
	/**
	 * Shared by every row; the like handlers rewrite isHeart and heartCount inside it and the
	 * delete handler removes entries from it.
	 */
	public List<BBKFriends.ResultsList> listItems;
	/**
	 * The concrete activity is kept so reply taps can call its listViewscroll.
	 */
	private PopularityFriendsActivity context;

	public PopularityFriendListViewAdapter(PopularityFriendsActivity activity,
			List<BBKFriends.ResultsList> articleList) {
		context = activity;
		listContainer = LayoutInflater.from(activity); 
		listItems = articleList;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The views are bound by injectView from the BindID ids; position and iszan are row state that
	 * the click handlers read back through the button tags.
	 */
	private class ViewHold {
		@BindID(id = R.id.avatar)
		RoundImageView avatar;

		@BindID(id = R.id.friends_name)
		TextView friends_name;

		@BindID(id = R.id.committee_time)
		TextView committee_time;

		@BindID(id = R.id.committee_tag)
		TextView committee_tag;

		@BindID(id = R.id.committee_content)
		TextView committee_content;

		@BindID(id = R.id.img_gridview)
		ScrollGridView img_gridview;

		@BindID(id = R.id.lin_huifu)
		LinearLayout lin_huifu;

		@BindID(id = R.id.zan_btn)
		Button zan_btn;

		@BindID(id = R.id.hf_btn)
		Button hf_btn;

		@BindID(id = R.id.content)
		LinearLayout content;

		@BindID(id = R.id.delete_btn)
		Button delete_btn;
		
		/**
		 * Rewritten on every getView, so after recycling it points at the post the row shows now.
		 */
		int position;

		/**
		 * True while the post is not liked: the next tap sends a praise; false means the next tap
		 * sends a cancel.
		 */
		boolean iszan;
	}

	/**
	 * A single field overwritten on every getView call; the click handlers never use it and read
	 * their holder from the tapped button's tag instead.
	 */
	ViewHold vh = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.forum_list_item, null);
			vh = new ViewHold();

			ZDevInjectUtils.injectView(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh.position = position;
		final BBKFriends.ResultsList bbs = (BBKFriends.ResultsList) getItem(position);
		if (!ZDevStringUtils.isEmpty(bbs.photoFull)) {
			// The avatar URL gets "_50" appended before loading, with one image while loading and
			// another on error; with no photo only the default avatar is set.
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz).load(bbs.photoFull + "_50").into(vh.avatar).start();
		} else {
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.avatar_demo).into(vh.avatar).start();
		}
		vh.friends_name.setText(bbs.nickName);
		vh.committee_content.setText(bbs.content);

		// The liked look is set first on every bind, so a recycled row that showed a greyed button
		// does not keep it for a liked post.
		vh.zan_btn.setText("赞(" + bbs.heartCount + ")");
		vh.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activity_friend_zan, 0, 0, 0);
		vh.zan_btn.setTextColor(convertView.getResources().getColor(R.color.main_head_text));

		vh.iszan = false;
		// isHeart "0" (not liked yet) is drawn greyed and sets iszan, so the next tap takes the
		// first branch below and sends a praise request.
		if (bbs.isHeart.equals("0")){
			vh.iszan = true;
			vh.zan_btn.setTextColor(convertView.getResources().getColor(R.color.main_head));
			vh.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_zan_mis, 0, 0, 0);
		}
		vh.zan_btn.setTag(vh);
		vh.zan_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHold viewHold = (ViewHold)v.getTag();
				// Only the button itself is handled; the tag holds the row holder set at bind
				// time.
				if (viewHold.zan_btn == v) {

					if (viewHold.zan_btn == v && viewHold.iszan) {
						viewHold.iszan = false;
						// The button stays unclickable until doForegroundTask runs, so a second
						// tap cannot send another request while one is pending; the count goes up
						// before the request, e.g. "5" shows as "6".
						viewHold.zan_btn.setClickable(false);
						viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activity_friend_zan, 0, 0, 0);
						viewHold.zan_btn.setTextColor(context.getResources().getColor(R.color.main_head_text));
						listItems.get(viewHold.position).isHeart = "1";
						listItems.get(viewHold.position).heartCount = (Integer.parseInt(listItems.get(viewHold.position).heartCount) + 1) + "";
						viewHold.zan_btn.setText("赞(" + listItems.get(viewHold.position).heartCount + ")");
						new ZDevAsyncExecutor() {
							private BBKStringResult stringResult;

							@Override
							public int doBackgroundTask() {
								try {
									AppContext application = (AppContext) AppContext.getInstance();
									BBKFriendsService friendsService = new BBKFriendsService();

									stringResult = friendsService.praiseFriendsInfo(listItems.get(viewHold.position).topicId,
											application.user.regUserId);

								} catch (NetConnectErrorException e) {
									e.showErrorToast();
									return 1;
								}
								return 0;
							}

							@Override
							public void doForegroundTask(int resultCode) {
								viewHold.zan_btn.setClickable(true);
								// A network failure puts the greyed look, isHeart "0" and the old
								// count back, so "6" returns to "5", and shows a failure toast.
								if (resultCode == 1) {
									viewHold.iszan = true;
									viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_zan_mis, 0, 0, 0);
									viewHold.zan_btn.setTextColor(context.getResources().getColor(R.color.main_head));
									listItems.get(viewHold.position).isHeart = "0";
									listItems.get(viewHold.position).heartCount = (Integer.parseInt(listItems.get(viewHold.position).heartCount) - 1) + "";
									viewHold.zan_btn.setText("赞(" + listItems.get(viewHold.position).heartCount + ")");
									NewDataToast.makeText(context,"点赞失败").show();
								}else{
									// The request went through but the header state is not "0000":
									// the server's message is shown and the new look and count are
									// left as they are.
									if (stringResult != null && !stringResult.header.state.equals("0000")) {
										NewDataToast.makeText(context,stringResult.header.msg).show();
									}
								}
							}
						}.execute();
					} else {
						// The cancel path lowers the count before the request, e.g. "6" shows as
						// "5", and marks the post as not liked.
						viewHold.iszan = true;
						viewHold.zan_btn.setClickable(false);
						viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_zan_mis, 0, 0, 0);
						viewHold.zan_btn.setTextColor(context.getResources().getColor(R.color.main_head));
						listItems.get(viewHold.position).isHeart = "0";
						listItems.get(viewHold.position).heartCount = (Integer.parseInt(listItems.get(viewHold.position).heartCount) - 1) + "";
						viewHold.zan_btn.setText("赞(" + listItems.get(viewHold.position).heartCount + ")");
						new ZDevAsyncExecutor() {
							private BBKStringResult stringResult;
							@Override
							public int doBackgroundTask() {
								try {
									AppContext application = (AppContext) AppContext.getInstance();
									BBKFriendsService friendsService = new BBKFriendsService();

									stringResult = friendsService.cancelPraiseFriendsInfo(listItems.get(viewHold.position).topicId,
											application.user.regUserId);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
									return 1;
								}
								
								return 0;
							}

							@Override
							public void doForegroundTask(int resultCode) {
								viewHold.zan_btn.setClickable(true);
								// On a network failure the liked look, isHeart "1" and the count
								// are restored, so "5" returns to "6"; the exception already
								// showed its toast.
								if (resultCode == 1) {
									viewHold.iszan = false;
									viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activity_friend_zan, 0, 0, 0);
									viewHold.zan_btn.setTextColor(context.getResources().getColor(R.color.main_head_text));
									listItems.get(viewHold.position).isHeart = "1";
									listItems.get(viewHold.position).heartCount = (Integer.parseInt(listItems.get(viewHold.position).heartCount) + 1) + "";
									viewHold.zan_btn.setText("赞(" + listItems.get(viewHold.position).heartCount + ")");
								}else{
									if (stringResult != null && !stringResult.header.state.equals("0000")) {
										NewDataToast.makeText(context,stringResult.header.msg).show();
									}
								}
							}
						}.execute();
					}
				}
			}
		});
		// The time shown is built from the post's timestamp by ZDevStringUtils.getStandardDate.
		vh.committee_time.setText(ZDevStringUtils.getStandardDate(bbs.starttimeStamp));
		vh.committee_tag.setText("[" + bbs.typeName + "]");
		// A post without pictures sets a null adapter, so a recycled row does not show the
		// previous post's grid.
		if (bbs.imgList != null && bbs.imgList.size() > 0) {
			vh.img_gridview.setAdapter(new NewFriendGridAdapter(context, bbs.imgList));
		} else {
			vh.img_gridview.setAdapter(null);
		}
		// Reply views are rebuilt on every bind; without clearing, a recycled row would add these
		// replies under the ones it already held.
		vh.lin_huifu.removeAllViews();
		if (bbs.replyList.size() > 0) {
			for (int i = 0; i < bbs.replyList.size(); i++) {
				// One TextView per reply: the nickname and colon in the highlight style, then the
				// reply text appended in the default style, at a text size of 14.
				TextView addtextview = new TextView(context);
				textColor(addtextview, bbs.replyList.get(i).nickName + ":");
				addtextview.append(bbs.replyList.get(i).replyContent);
				addtextview.setTextSize(14);
				vh.lin_huifu.addView(addtextview);
			}
		}
		vh.img_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The full URL of every picture is passed, not just the tapped one, so the viewer
				// gets the whole set and opens it at the tapped index.
				ArrayList<String> picList = new ArrayList<String>();
				for (int i = 0; i < bbs.imgList.size(); i++) {
					picList.add(bbs.imgList.get(i).imgUrlFull);
				}
				Intent intent = new Intent();
				intent.setClass(context, PicHuaDongActivity.class);
				intent.putStringArrayListExtra("picList", picList);
				// index of the tapped picture within picList
				intent.putExtra("position", index);
				context.startActivity(intent);
			}
		});
		vh.hf_btn.setTag(vh);
		vh.hf_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHold viewHold = (ViewHold) v.getTag();
				if (v == viewHold.hf_btn) {
					// The activity gets the row's position and the post's topicId.
					context.listViewscroll(viewHold.position, listItems.get(viewHold.position).topicId);
				}
			}
		});
		// The delete button is shown only when the post's regUserId matches the signed-in user's
		// id.
		AppContext baseAppContext = (AppContext) AppContext.getInstance();
		if (!bbs.regUserId .equals(baseAppContext.user.regUserId)) {
			vh.delete_btn.setVisibility(View.GONE);
		} else {
			vh.delete_btn.setVisibility(View.VISIBLE);
		}
		vh.delete_btn.setTag(vh);
		vh.delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHold viewHold = (ViewHold) v.getTag();
				if (v == viewHold.delete_btn) {
					// The left button "删除" confirms and starts the request; the right button "取消"
					// has no listener.
					DialogBuildUtils dialog = new DialogBuildUtils(context, DialogBuildUtils.DialogStyle.HintBtnDialog);
					dialog.setTitle("提示:")
							.setMessage("是否删除该帖子?")
							.setLeftButton("删除", new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									new ZDevAsyncExecutor() {
										private BBKStringResult stringResult;

										@Override
										public int doBackgroundTask() {
											try {
												BBKFriendsService friendsService = new BBKFriendsService();
												stringResult = friendsService.delTopicInfo(bbs.topicId);
											} catch (NetConnectErrorException e) {
												e.showErrorToast();
											}
											return 0;
										}

										@Override
										public void doForegroundTask(int resultCode) {
											if (stringResult != null && stringResult.header.state.equals("0000")) {
												// Removal takes the post this row showed when it was
												// tapped, even if the row shows another one by now.
												listItems.remove(bbs);
												PopularityFriendListViewAdapter.this.notifyDataSetChanged();
											}
										}
									}.execute();
								}
							})
							.setRigthButton("取消", null)
							.create().show();
				}
			}
		});
		return convertView;
	}

	/**
	 * Colours all of str with the fixed orange and sets its size to an absolute 30 pixels, then
	 * replaces the TextView's text with it; text appended later keeps the view's own style.
	 */
	public void textColor(TextView tx, String str) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#EC7721")), 0, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(30), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tx.setText(style);
	}

}

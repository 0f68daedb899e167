/*
 * Shows the signed-in user's complaints and suggestions as a paged list of 20 rows per request.
 * initData sets the titles and the user header from AppContext, then getData fetches page 1 behind
 * a progress dialog. Each request runs in a ZDevAsyncExecutor whose background task stores the
 * reply in a field, which its foreground task then reads to build or extend the
 * SuitListViewAdapter. Load-more raises pageNumbers and appends rows, pull-to-refresh fetches page
 * 1 again and swaps the adapter's list, and tapping a row opens SuitDetailActivity with that row's
 * suitWorkId.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.adapter.SuitListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKSuit;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

/**
 * 我的投诉建议 列表
 * @className：ComplaintListActivity
 * @packageName:com.belvirix.bbk.activity
 */
public class ComplaintListActivity extends ZDevActivity {
	@BindID(id=R.id.head_img)
	private ImageView head_img;
	@BindID(id=R.id.head_return)
	private Button head_return;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.user_name)
	private TextView username;
	@BindID(id=R.id.user_add)
	private TextView userbuild;
	@BindID(id=R.id.title_text)
	private TextView title_text;
	@BindID(id=R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	@BindID(id=R.id.repairs_list)
	private ZDevListView repairs_list;
	/**
	 * Holds the reply to the first load and to each refresh; the item click handler reads it to
	 * find the tapped row's id.
	 */
	private BBKSuit suitList;
	/**
	 * Page size sent with every request; a page with fewer rows marks the end, e.g. 13 rows
	 * against 20 closes load-more.
	 */
	private int countPerPages=20;
	/**
	 * 1-based number of the last page asked for; load-more raises it first, and a successful
	 * refresh sets it back to 1.
	 */
	private int pageNumbers=1;
	/**
	 * Built from the first non-empty reply, whether from the first load or a refresh; later
	 * replies change its list instead.
	 */
	private SuitListViewAdapter adapter=null;
	/**
	 * Holds only the latest load-more page, so appending never replaces suitList.
	 */
	private BBKSuit suitList_temp;
	/**
	 * Built once in initData and reused, so it must exist before getData shows it.
	 */
	private Dialog dialog;
	@Override
	public int initLayoutView() {
		return R.layout.activity_repairslist;
	}
	@Override
	public void initData() {
		dialog=new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载...").create();
		dialog.setCanceledOnTouchOutside(false);
		head_title.setText("投诉建议");
		title_text.setText("我的投诉建议");
		initUserinfo();
		getData();
	}
	/**
	 * 设置用户个人信息
	 */
	private void initUserinfo()
	{
		AppContext appContext=(AppContext) AppContext.getInstance();
		// The header line reads as the user name followed by the mobile number in brackets.
		username.setText(new StringBuilder().append(appContext.user.regUserName).append("(").append(appContext.user.mobileNo).append(")").toString());
		userbuild.setText(new StringBuilder().append(appContext.userHouse.cellName).append(" ").append(appContext.userHouse.buildingName).append(" ")
				.append(appContext.userHouse.numberName).toString());
		// Without a photo address nothing is loaded and the layout's own image stays.
		if (!ZDevStringUtils.isEmpty(appContext.user.photoFull)) {
            ZImgLoaders
                    .with(this)
                    .prepare()
                    .placeHoldImg(R.drawable.loadingpic)
                    .errorLoadImg(R.drawable.loadingpicz)
                    .load(new StringBuilder().append(appContext.user.photoFull).append("_200").toString())
                    .into(head_img)
                    .start();
		}
	
	}
	/**
	 * Shows the dialog, then fetches page pageNumbers in the background; the foreground task
	 * dismisses the dialog and builds the adapter only if none exists yet.
	 */
	private void getData(){
		dialog.show();
		new ZDevAsyncExecutor(){

			@Override
			public void doForegroundTask(int taskCode) {
				dialog.dismiss();
				// suitList stays null when the request throws NetConnectErrorException, so every
				// branch checks for null first. A failed load leaves the list empty with no
				// message beyond the error toast.
				if(suitList!=null&&suitList.header.state.equals("0000")&&suitList.data.resultsList.size()>0){
					if(adapter==null){
						adapter=new SuitListViewAdapter(ComplaintListActivity.this,
								suitList.data.resultsList);
						repairs_list.setAdapter(adapter);
						// Fewer rows than a full page means this first page is also the last, so
						// load-more is closed at once.
						if(suitList.data.resultsList.size()<countPerPages){
							repairs_list.finishedLoad("已显示全部");
						}
					}
				}else if(suitList!=null&&suitList.header.state.equals("0000")&&suitList.data.resultsList.size()==0){
					
					// Only a successful reply with zero rows gets a toast here; a state other than
					// "0000" shows nothing.
					NewDataToast.makeText(ComplaintListActivity.this,"还没有您的报修单" ).show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext app=(AppContext) AppContext.getInstance();
					BBKPropertyService bbkPropertyService=new BBKPropertyService();
					suitList=bbkPropertyService.getSuitList(countPerPages, pageNumbers,app.user.regUserId,app.userHouse.cellId);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				// The foreground task ignores this code and tells outcomes apart by suitList
				// alone.
				return 0;
			}
			
		}.execute();
	}
	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ComplaintListActivity.this.finish();
			}
		});
		repairs_list.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {
			
			@Override
			public void doLoadMoreData(ZDevListView listView) {
				
				// Raised before the request is sent, so the first load-more asks for page 2 of
				// 20-row pages.
				pageNumbers++;
				new ZDevAsyncExecutor(){

					@Override
					public void doForegroundTask(int status) {
						
						if(suitList_temp!=null&&suitList_temp.header.state.equals("0000")&&suitList_temp.data.resultsList.size()>0){
							// The adapter's list is suitList.data.resultsList itself, which the
							// item click handler reads.
							adapter.resultsList.addAll(suitList_temp.data.resultsList);
							adapter.notifyDataSetChanged();
							if(suitList_temp.data.resultsList.size()<countPerPages){
								repairs_list.finishedLoad("已显示全部");
							}
					}else{
							// A failed request, an error state or an empty page all close
							// load-more.
							repairs_list.finishedLoad("已显示全部");
					}
					}

					@Override
					public int doBackgroundTask() {
						try {
							AppContext app=(AppContext) AppContext.getInstance();
							BBKPropertyService bbkPropertyService=new BBKPropertyService();
							suitList_temp=bbkPropertyService.getSuitList(countPerPages, pageNumbers,app.user.regUserId,app.userHouse.cellId);
						} catch (NetConnectErrorException e) {
							// Cleared on failure so an older page still held here is not appended
							// a second time.
							suitList_temp=null;
							e.showErrorToast();
						}
						return 0;
					}
					
				}.execute();
							
				
			}
		});
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			
			@Override
			public void onRefresh() {
				// This executor returns FAIL on a network error, so its foreground task can tell
				// that apart from a server reply.
				new ZDevAsyncExecutor(){

					@Override
					public void doForegroundTask(int taskCode) {
						// A failed request leaves suitList, the shown rows, as they were.
						if(taskCode==FAIL) return;
						if(suitList!=null&&suitList.header.state.equals("0000")&&suitList.data.resultsList.size()>0){
							NewDataToast.makeText(ComplaintListActivity.this,"刷新成功").show();
							pageNumbers=1;
							if(adapter==null){
								adapter=new SuitListViewAdapter(ComplaintListActivity.this,
										suitList.data.resultsList);
								repairs_list.setAdapter(adapter);
								if(suitList.data.resultsList.size()<countPerPages){
									repairs_list.finishedLoad("已显示全部");
								}
							}else{
								// The adapter now shows the fresh page 1, which drops the rows
								// added by load-more.
								adapter.resultsList=suitList.data.resultsList;
								adapter.notifyDataSetChanged();
								if(suitList.data.resultsList.size()<countPerPages){
									repairs_list.finishedLoad("已显示全部");
								}
							}
						}else if(suitList!=null){
							// An error state or an empty successful reply shows the server's
							// header message.
							NewDataToast.makeText(ComplaintListActivity.this,suitList.header.msg).show();
						}
					}

					@Override
					public int doBackgroundTask() {

						try {
							AppContext app=(AppContext) AppContext.getInstance();
							BBKPropertyService bbkPropertyService=new BBKPropertyService();
							// A refresh asks for page 1; its success starts pageNumbers again.
							suitList=bbkPropertyService.getSuitList(countPerPages, 1,app.user.regUserId,app.userHouse.cellId);
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
							return FAIL;
						}
						return 0;
					}
					
				}.execute();
				// Called right after execute() returns, not from the foreground task, so the
				// indicator closes without waiting for the reply.
				pullRefreshView.finishRefresh();
			}
		});
		repairs_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Guards against positions past the loaded data, such as a footer row. suitList
				// holds every shown row, since load-more adds to the adapter's list, which is its own.
				if(position<suitList.data.resultsList.size()){
					Intent intent=new Intent(ComplaintListActivity.this,SuitDetailActivity.class);
					intent.putExtra("repairWorkId", suitList.data.resultsList.get(position).suitWorkId);
					startActivity(intent);
				}
				
			}
		});
	}

}

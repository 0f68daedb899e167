/*
 * Lets the user write a friends-circle post with a topic type, text and up to nine photos, then
 * sends it. initData sets up the progress dialog, the photo grid and the camera file path, then
 * getData loads topic types in the background and fills the spinner, whose selection sets the
 * typeId that both send paths use. Photos come from the camera or the gallery through
 * onActivityResult, which downscales and rotates them, writes them through ZImgLoaders and puts
 * each name at the front of the adapter's filepaths. A post with photos goes as a signed multipart
 * request through AsyncHttpClient and handler; a text-only post goes through
 * BBKFriendsService.addTopicInfo.
 */
package com.belvirix.bbk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.bbk.adapter.PushImgAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.bean.BBKTopicType;
import com.belvirix.bbk.bean.BBKTopicType.Data;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.net.service.BBKFriendsService;
import com.belvirix.longxing.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ScrollGridView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.BitmapUtils;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.DialogBuildUtils.DialogStyle;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevDeviceInfoUtils;
import com.lanrilor.util.ZDevMD5Utils;
import com.lanrilor.util.ZDevStringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 朋友圈发帖界面
 * @ClassName: PostActivity
 */
public class PostActivity extends ZDevActivity {

	/**
	 * Its filepaths list holds the names of the picked photos; every method here treats the last
	 * entry as the add-photo cell, so size minus one is the photo count.
	 */
	private PushImgAdapter adapter;
	@BindID(id = R.id.friend_post_gv)
	private ScrollGridView friend_post_gv;
	/**
	 * Kept as a field so the picker dialog's button listeners can dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Holds the most recently decoded photo until onActivityResult writes it out.
	 */
	private Bitmap baoxiuBitmap;
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	/**
	 * onActivityResult does not check request codes; it tells gallery from camera results by
	 * whether the returned intent carries a data Uri.
	 */
	private int IMAGE_CODE = 0; // 这里的IMAGE_CODE是自己任意定义的
	// 定义一个临时文件
	private String filePath;
	protected static final int CAPTURE_CODE = 1; // 这里的CAPTURE_CODE是自己任意定义的
	// 头部
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_service)
	private TextView head_service;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	// 内容
	@BindID(id = R.id.content_et)
	private EditText content_et;
	// typeId
	@BindID(id = R.id.topicType_spinner)
	private Spinner topicType_spinner;
	// 类型
	private BBKTopicType topicType;
	/**
	 * Filled in the same order as topicType.data, so one spinner position indexes both.
	 */
	private List<String> topicTypeList = new ArrayList<String>();
	/**
	 * Stays null until the spinner reports a selection, and that null is what both send paths
	 * pass.
	 */
	private String typeId;

	// 读取提示框
	private Dialog progressDialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_post;
	}

	@Override
	public void initData() {
		// Touching outside does not dismiss it, so the dialog stays up while a post is being sent.
		progressDialog = new DialogBuildUtils(this, DialogStyle.ProgressDialog).setMessage("正在发布...").create();
		progressDialog.setCanceledOnTouchOutside(false);
		head_service.setText("发布");
		head_title.setText("朋友圈发贴");

		adapter = new PushImgAdapter(this);
		friend_post_gv.setAdapter(adapter);

		// The camera writes its picture to filePath, which the no-data branch of onActivityResult
		// reads back.
		if (ZDevDeviceInfoUtils.ExistSDCard()) {// 在当前环境读写SD卡(外部存储可用)
			try {
				// -----获取外部缓存目录,卸载应用后自动删除.
				filePath = getExternalCacheDir().getAbsolutePath() + "temp";
			} catch (Exception e) {
				filePath = getCacheDir().getAbsolutePath() + "temp";
			}
		} else {
			filePath = getCacheDir().getAbsolutePath() + "temp";
		}

		// Topic types load only once, when the activity's data is first set up.
		getData();

	}

	/**
	 * 获取帖子种类
	 */
	private void getData() {
		// The background task stores its result in the topicType field so the foreground task can
		// read it.
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int status) {
				show_progressBar.setVisibility(View.GONE);
				// The spinner is filled only for state "0000" with at least one type; otherwise it
				// stays empty and typeId stays null.
				if (topicType != null && topicType.header.state.equals("0000") && topicType.data.size() > 0) {
					for (Data type : topicType.data) {
						topicTypeList.add(type.typeName);
					}
					if (topicTypeList.size() > 0) {
						// 声明一个ArrayAdapter
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(PostActivity.this, android.R.layout.simple_spinner_item, topicTypeList);
						// 设置声明的ArrayAdapter到spinner中
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// 将adapter 添加到spinner中
						topicType_spinner.setAdapter(adapter);
					}

				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BBKFriendsService friendsService = new BBKFriendsService();
					topicType = friendsService.findAllTopicType();
				} catch (NetConnectErrorException e) {
					// After a network error topicType stays null, so the foreground task leaves
					// the spinner empty.
					e.showErrorToast();
				}
				return 0;
			}

		}.execute();
	}

	@Override
	public void initViewListener() {

		friend_post_gv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Every cell but the last, the add cell, offers removal on long press.
				if (position != (adapter.filepaths.size() - 1)) {
					CreateDialog(position);
				}
				return true;
			}
		});

		friend_post_gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Below ten entries (at most nine photos plus the add cell) only a tap on the add
				// cell opens the picker and taps on photos do nothing; with nine photos any tap
				// shows the limit toast.
				if (adapter.filepaths.size() < 10) {
					if (position == (adapter.filepaths.size() - 1)) {
						showPopoPhone();
					}
				} else {
					NewDataToast.makeText(PostActivity.this, "最多添加9张").show();
				}

			}

		});

		// 返回按钮单击事件
		head_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// spinner选择后
		topicType_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 当下选中项时候的id
				typeId = topicType.data.get(position).typeId;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 发布按钮单击事件
		head_service.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown before checking, so an empty post shows it and dismisses it
				// at once.
				progressDialog.show();
				if (ZDevStringUtils.isEmpty(content_et.getText().toString())) {
					progressDialog.dismiss();
					NewDataToast.makeErrorText(PostActivity.this, "帖子内容不能为空").show();
				} else {
					// A photo count other than zero takes the multipart path; zero falls to the
					// service call below.
					if ((adapter.filepaths.size() - 1) != 0) {
						File[] files = null;
						if ((adapter.filepaths.size() - 1) > 0) {
							files = new File[adapter.filepaths.size() - 1];
							for (int i = 0; i < files.length; i++) {
								// Each photo is looked up in the image loader's cache under the
								// MD5 of its stored name and renamed with a .jpg suffix; if that
								// file is absent, the .jpg path is used as it is.
								String path = ZImgLoaders.with(PostActivity.this).getImgCacheDir() + ZDevMD5Utils.getMD5(adapter.filepaths.get(i));
								File file = new File(path);
								File refile = new File(path + ".jpg");
								if (file.exists()) {
									file.renameTo(refile);
								}
								files[i] = refile;

							}
						}
						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						// 图片
						if (files != null) {
							for (int i = 0; i < files.length; i++) {
								try {
									// Parts are named file0, file1 and so on; a
									// FileNotFoundException is printed and that part left out.
									params.put("file" + i, files[i]);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
						String url = BLConstant.httpPrefix + "topic/addTopicInfo.htm";
						// 参数封装
						AppContext app = (AppContext) AppContext.getInstance();
						// The map carries the same five values posted below; sign is computed from
						// this map and key and sent alongside them.
						Map<String, String> map = new HashMap<String, String>();
						String accessId = "YOUR_ACCESS_ID";

						map.put("accessId", accessId);
						map.put("typeId", typeId);
						map.put("content", content_et.getText().toString());
						map.put("userId", app.user.regUserId);
						map.put("cellId", app.userHouse.cellId);
						String key = "YOUR_SIGN_KEY";
						String sign = ZDevMD5Utils.getMd5(key, map);
						// 远程访问
						params.put("accessId", accessId);
						params.put("typeId", typeId);
						params.put("content", content_et.getText().toString());
						params.put("userId", app.user.regUserId);
						params.put("cellId", app.userHouse.cellId);
						params.put("sign", sign);
						// The response is handled by the handler field, which dismisses the dialog
						// and finishes on state "0000".
						client.post(url, params, handler); // 发送请求
					} else {

						// Text-only path: no images, so the service call sends just the text
						// fields.
						new ZDevAsyncExecutor() {

							private BBKStringResult stringResult;

							@Override
							public void doForegroundTask(int status) {
								progressDialog.dismiss();
								// State "0000" closes the screen and "100" offers to open
								// MyInforActivity; a null result or any other state only dismisses
								// the dialog.
								if (stringResult != null && stringResult.header.state.equals("0000")) {
									finish();
								} else if (stringResult != null && stringResult.header.state.equals("100")) {
									new DialogBuildUtils(PostActivity.this, DialogStyle.HintBtnDialog).setTitle("提示:").setMessage("您还没有设置昵称等资料")
											.setLeftButton("去设置", new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent(PostActivity.this, MyInforActivity.class);
													startActivity(intent);
												}
											}).setRigthButton("取消", null).create().show();

								}

							}

							@Override
							public int doBackgroundTask() {

								try {
									AppContext app = (AppContext) AppContext.getInstance();
									BBKFriendsService friendsService = new BBKFriendsService();
									stringResult = friendsService.addTopicInfo(typeId, content_et.getText().toString(), app.user.regUserId, app.userHouse.cellId);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
								}
								return 0;
							}

						}.execute();
					}
				}
			}
		});

	}

	/**
	 * Any non-cancelled result is handled; a gallery pick arrives with a data Uri, while a camera
	 * capture is read from filePath.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			if (data != null && data.getData() != null) {
				Uri mImageCaptureUri = data.getData();
				String img_path = null;
				baoxiuBitmap = null;
				String[] proj = { MediaStore.Images.Media.DATA };
				// Asks the media store for the file path; if the cursor is null, the column is
				// missing or there is no row, img_path stays null and no photo is added.
				Cursor actualimagecursor = getContentResolver().query(mImageCaptureUri, proj, null, null, null);
				if (actualimagecursor != null) {
					int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst())
						img_path = actualimagecursor.getString(actual_image_column_index);
					actualimagecursor.close();
				}
				if (!ZDevStringUtils.isEmpty(img_path)) {
					Options opts = new Options();
					// The first decode reads only the dimensions; the second, with a sample size,
					// decodes the pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(img_path, opts);
					// Integer division: a 400-wide, 300-high image gives scale 2 and reqHeight
					// 600; a 3000-wide one gives scale 0 and reqHeight 0, so the height ratio
					// rounds to Integer.MAX_VALUE and the width ratio 4 is used.
					int scale = 800 / opts.outWidth;
					int reqHeight = scale * opts.outHeight;
					opts.inSampleSize = calculateInSampleSize(opts, 800, reqHeight);
					opts.inJustDecodeBounds = false;
					baoxiuBitmap = BitmapFactory.decodeFile(img_path, opts);
					// The EXIF orientation is applied so the stored photo shows upright.
					int degress = BitmapUtils.readPictureDegree(img_path);
					if (degress != 0) {
						baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap, degress);
					}

				}
			} else {
				// Camera branch: the capture was written to filePath, so it is decoded the same
				// way from there.
				Options opts = new Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), opts);
				int scale = 800 / opts.outWidth;
				int reqHeight = scale * opts.outHeight;
				opts.inSampleSize = calculateInSampleSize(opts, 800, reqHeight);
				opts.inJustDecodeBounds = false;
				baoxiuBitmap = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), opts);

				int degress = BitmapUtils.readPictureDegree(filePath);
				if (degress != 0) {
					baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap, degress);
				}

			}
			// Each photo is written under a timestamp name, and addFirst keeps the add cell last.
			if (baoxiuBitmap != null) {
				String path = System.currentTimeMillis() + ".jpg";
				ZImgLoaders.with(PostActivity.this).writeImgToSDCard(path, baoxiuBitmap, true, 50);
				adapter.filepaths.addFirst(path);
				adapter.notifyDataSetChanged();
			}

		}
	}

	// 压缩图片的，主要原理
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Builds the picker dialog with camera, gallery and cancel buttons; the content view is set
	 * after show(), once the dialog window exists.
	 */
	private void showPopoPhone() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		View view = getLayoutInflater().inflate(R.layout.pop_pone, null);
		window.setContentView(view);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button pic_btn_xc = (Button) window.findViewById(R.id.pic_btn_xc);
		Button pic_btn_pz = (Button) window.findViewById(R.id.pic_btn_pz);
		Button chooseOK_btn = (Button) window.findViewById(R.id.chooseOK_btn);
		chooseOK_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		pic_btn_pz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full image to filePath, so its result
				// has no data Uri and onActivityResult takes the filePath branch.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
				startActivityForResult(intentFromCapture, CAPTURE_CODE);
			}
		});
		pic_btn_xc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, IMAGE_CODE);
			}
		});
	}

	/**
	 * The index is the position captured at the long press; confirming removes that entry and
	 * refreshes the grid.
	 */
	private void CreateDialog(final int index) {
		new DialogBuildUtils(PostActivity.this, DialogStyle.HintBtnDialog).setTitle("提示:").setMessage("是否移除?")
				.setLeftButton("移除", new OnClickListener() {

					@Override
					public void onClick(View v) {
						adapter.filepaths.remove(index);
						adapter.notifyDataSetChanged();
					}
				}).setRigthButton("取消", null).create().show();
	}

	/**
	 * 上传图片
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		// Kept across calls, so a body that is empty or not JSON leaves the earlier parsed result
		// in place.
		private BBKStringResult stringResult;

		// 当请求成功时调用此方法
		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
			progressDialog.dismiss();
			String messa = new String(responseBody);

			System.out.println("messa:" + messa);
			if (ZDevStringUtils.isNoEmptyAndIsJson(messa))
				stringResult = ZDevBeanUtils.json2Bean(messa, BBKStringResult.class);
			if (stringResult != null && stringResult.header.state.equals("0000")) {
				finish();
			}
		};

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			progressDialog.dismiss();
			// 网络异常时没有响应体
			String messa = responseBody == null ? "" : new String(responseBody);
			if (ZDevStringUtils.isNoEmptyAndIsJson(messa))
				stringResult = ZDevBeanUtils.json2Bean(messa, BBKStringResult.class);
			if (stringResult != null && stringResult.header.state.equals("0000")) {
				finish();
			}
		}

	};

}

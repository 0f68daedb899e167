/*
 * Shows the signed-in user's profile screen: the name with mobile number, the housing-unit line,
 * the avatar, and rows that open other activities. Tapping the avatar or its caption opens a
 * dialog to pick a gallery image or take a photo. onActivityResult then decodes a downsampled,
 * rotation-corrected bitmap, writes it as a JPEG to the image cache, and posts it with a signed
 * form to the change-photo endpoint. The shared handler hides the progress dialog. On state "0000"
 * it also stores the returned photo URL on the app user and shows the new bitmap. initData must
 * set filePath before the camera option is used, because the capture intent writes there.
 */
package com.belvirix.bbk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.activity.EMSActivity;
import com.belvirix.bbk.activity.FangXingActivity;
import com.belvirix.bbk.activity.InviteActivity;
import com.belvirix.bbk.activity.MyHouseActivity;
import com.belvirix.bbk.activity.MyInforActivity;
import com.belvirix.bbk.activity.OrderListActivity;
import com.belvirix.bbk.activity.SwitchHouseActivity;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.longxing.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.BitmapUtils;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevDeviceInfoUtils;
import com.lanrilor.util.ZDevMD5Utils;
import com.lanrilor.util.ZDevStringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class BBKMyFragment extends ZDevFragment {
	@BindID(id = R.id.invite_btn)
	private LinearLayout invite_btn;
	@BindID(id = R.id.ems_button)
	private LinearLayout ems_button;
	@BindID(id = R.id.fangxing_btn)
	private LinearLayout fangxing_btn;
	@BindID(id = R.id.houseqie_button)
	private LinearLayout houseqie_button;
	@BindID(id = R.id.my_infor)
	private LinearLayout my_infor;
	@BindID(id = R.id.head_img)
	private ImageView head_img;// 头像信息
	@BindID(id = R.id.house_family)
	private LinearLayout house_family;
	@BindID(id = R.id.my_order)
	private LinearLayout my_order;

	@BindID(id = R.id.username)
	private TextView username;
	@BindID(id = R.id.userbuild)
	private TextView userbuild;// 小区
	@BindID(id=R.id.img_text)
	private TextView img_text;
	/**
	 * Camera output path, read back by the capture branch of onActivityResult; built by appending
	 * "temp" directly to a cache directory's absolute path.
	 */
	private String filePath;
	/** 修改资料 **/
	private Dialog dialog;
	/**
	 * Request code for the camera intent; any OK result whose code is neither 10000 nor IMAGE_CODE
	 * goes down the capture branch.
	 */
	protected static final int CAPTURE_CODE = 1;
	/**
	 * Request code for the gallery pick.
	 */
	private int IMAGE_CODE = 0;
	/**
	 * Last decoded avatar bitmap, shared with the response handler, which shows it only after the
	 * server accepts the upload.
	 */
	private Bitmap baoxiuBitmap;
	// 动画等待弹出框
	private Dialog dialog1;

	@Override
	public int initLayoutView() {
		return R.layout.fragment_my;
	}

	@Override
	public void initData() {
		// Progress dialog shown while the upload runs and dismissed by either handler callback.
		dialog1 = new DialogBuildUtils(getActivity(),
				DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在设置...").create();
		initUserinfo();
		// The external cache is preferred; getExternalCacheDir can return null when storage is
		// unavailable, and the catch then falls back to the internal cache.
		if (ZDevDeviceInfoUtils.ExistSDCard()) {// 优先采用sdcard的
			try {
				filePath = getActivity().getExternalCacheDir().getAbsolutePath() + "temp";
			} catch (Exception e) {
				filePath = getActivity().getCacheDir().getAbsolutePath() + "temp";
			}
		} else {
			filePath = getActivity().getCacheDir().getAbsolutePath() + "temp";
		}
	}

	/**
	 * Fills the header from the AppContext singleton, reading user and userHouse without null
	 * checks, so both must be set before this runs. A non-empty nickname is preferred over the
	 * registration name, and the mobile number follows in parentheses.
	 */
	public void initUserinfo() {
		AppContext appContext = (AppContext) AppContext.getInstance();
		if (!ZDevStringUtils.isEmpty(appContext.user.nickName)) {
			username.setText(appContext.user.nickName+"("+appContext.user.mobileNo+")");
		} else {
			username.setText(appContext.user.regUserName+"("+appContext.user.mobileNo+")");
		}
		userbuild.setText(appContext.userHouse.cellName+ " "+appContext.userHouse.buildingName+ " "+appContext.userHouse.numberName);
		if (!ZDevStringUtils.isEmpty(appContext.user.photoFull)) {
			// The avatar is loaded only when a photo URL is stored, with "_200" appended to that
			// URL; otherwise the layout's own image stays.
			ZImgLoaders
					.with(getActivity())
					.prepare()
					.placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(appContext.user.photoFull + "_200")
					.into(head_img).start();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10000 is the request code used for MyInforActivity, so on its return the header is
		// refreshed whatever the result code.
		if(requestCode==10000){
			this.initUserinfo();
			return;
		}
		// 取消选择或拍照时不上传
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == IMAGE_CODE) {
			// The gallery returns a content URI; querying its DATA column gives a file path, so
			// the file can be decoded and its stored rotation read.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = getActivity().getContentResolver().query(
					data.getData(), proj, null, null, null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			String img_path = actualimagecursor
					.getString(actual_image_column_index);
			actualimagecursor.close();
			if (!ZDevStringUtils.isEmpty(img_path)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// First pass reads only the dimensions into outWidth and outHeight without
				// allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(img_path, options);
				int scalefactor = 200 / options.outWidth;
				int outHeight = scalefactor * options.outHeight;
				options.inSampleSize = calculateInSampleSize(options, 200, outHeight);
				// Second pass decodes the pixels at the chosen sample size.
				options.inJustDecodeBounds = false;
				baoxiuBitmap = BitmapFactory.decodeFile(img_path, options);
				// A non-zero stored orientation rotates the bitmap so it displays upright.
				int degress = BitmapUtils.readPictureDegree(img_path);
				if (degress != 0) {
					baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap,degress);
				}
			}

		} else {
			// Camera case: the capture intent wrote the photo to filePath, so it is decoded from
			// there in the same two passes.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(),
					options);
			int scalefactor = 200 / options.outWidth;
			int outHeight = scalefactor * options.outHeight;
			options.inSampleSize = calculateInSampleSize(options, 200, outHeight);
			options.inJustDecodeBounds = false;
			baoxiuBitmap = BitmapFactory.decodeFile(new File(filePath)
					.getAbsolutePath(), options);
			int degress = BitmapUtils.readPictureDegree(filePath);
			if (degress != 0) {
				baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap, degress);
			}
		}
		// The upload runs only while a bitmap is held.
		if (baoxiuBitmap != null) { // 表示已经选择了图片
			dialog1.show();
			// A millisecond timestamp names the cached JPEG; the same name rebuilds the written
			// file's path from the image cache directory.
			String imgName = System.currentTimeMillis()+".jpg";
			ZImgLoaders.with(getActivity()).writeImgToSDCard(imgName, baoxiuBitmap, false, 30);
			File file =new File(ZImgLoaders.with(getActivity()).getImgCacheDir()+imgName);
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			try {
				// 添加文件
				if (file.exists()) {
					Log.i("TAG", "到了");
					params.put("file", file);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			AppContext app = (AppContext) AppContext.getInstance();
			// 产生签名
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("accessId", "YOUR_ACCESS_ID");
			parameterMap.put("regUserId", app.user.regUserId);
			String sign = ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", parameterMap);
			String requestPath = BLConstant.httpPrefix + "regUser/changeUserPhoto.htm";
			params.put("accessId", "YOUR_ACCESS_ID");
			params.put("regUserId", app.user.regUserId);
			params.put("sign", sign);
			// The response arrives asynchronously on the shared handler below.
			client.post(requestPath, params, handler);
		}
	}

	/**
	 * Handles every photo upload; both callbacks dismiss the progress dialog.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		private BBKStringResult stringResult;

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			dialog1.dismiss();
			String json = new String(responseBody);
			Log.i("TAG", json);
			// Only a non-empty JSON body is parsed into BBKStringResult.
			if (ZDevStringUtils.isNoEmptyAndIsJson(json)) {
				stringResult = ZDevBeanUtils
						.json2Bean(json, BBKStringResult.class);
			}
			// State "0000" counts as success: data carries the new photo URL, which is saved
			// through loginInfo. The locally decoded bitmap is shown rather than reloading the
			// image from the server.
			if (stringResult != null && stringResult.header.state.equals("0000")) {
				AppContext appContext = (AppContext) AppContext.getInstance();
				appContext.user.photoFull = stringResult.data;
				appContext.loginInfo(appContext.user);
				head_img.setImageBitmap(baoxiuBitmap);
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			dialog1.dismiss();
			NewDataToast.makeErrorText(getActivity(),"请求失败").show();
		}

	};
	/**
	 * Returns the smaller of the rounded height and width ratios, or 1 when both sides already
	 * fit. For example, 1000x600 against 200x200 gives a widthRatio of 5 and a heightRatio of 3,
	 * so the result is 3.
	 */
	public  int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	@Override
	public void initViewListener() {
		invite_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), InviteActivity.class));
			}
		});
		ems_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), EMSActivity.class));
			}
		});
		head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopoPhone();
			}
		});
		img_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopoPhone();
			}
		});
		fangxing_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FangXingActivity.class));
			}
		});
		house_family.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyHouseActivity.class));
			}
		});
		my_infor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(
						new Intent(getActivity(), MyInforActivity.class), 10000);
			}
		});

		houseqie_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						SwitchHouseActivity.class));
			}
		});

		my_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), OrderListActivity.class));
			}
		});

	}

	/**
	 * The AlertDialog is shown first; its window content is then replaced with the pop_pone
	 * layout, and the three buttons are looked up from that window.
	 */
	private void showPopoPhone() {
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		Window window = dialog.getWindow();
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.pop_pone, null);
		window.setContentView(view);
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button pic_btn_xc = (Button) window.findViewById(R.id.pic_btn_xc);
		Button pic_btn_pz = (Button) window.findViewById(R.id.pic_btn_pz);
		Button chooseOK_btn = (Button) window.findViewById(R.id.chooseOK_btn);
		chooseOK_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		pic_btn_pz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍完照后的照片名字，上传服务器和显示时要
				dialog.dismiss();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT tells the camera to write the full image to filePath, which the
				// capture branch of onActivityResult reads back.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(filePath)));
				startActivityForResult(intent, CAPTURE_CODE);
			}
		});

		pic_btn_xc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, IMAGE_CODE);
			}
		});
	}
}

/*
 * Lets the user publish a trade listing with a title, description, phone, price and one photo,
 * sent to the server as a multipart POST. initData prepares the progress dialog, fills in the
 * user's phone and picks a temporary photo path. Tapping the image opens a chooser for the gallery
 * or the camera, and onActivityResult turns the returned picture into a downsampled, upright
 * bitmap saved as a file. That file goes into params, which also serves as the "photo chosen"
 * flag. The publish button checks the fields, adds them and their signature to those params, and
 * posts them; handler reports the outcome.
 */
package com.belvirix.bbk.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.longxing.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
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

public class PostTransactionActivity extends ZDevActivity{
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_service)
	private TextView head_service;
	@BindID(id = R.id.add_pone)
	private ImageView add_pone;
	protected static final int CAPTURE_CODE = 1;
	/**
	 * Request code for the gallery pick; onActivityResult never compares it with CAPTURE_CODE and
	 * tells the two sources apart by whether the result carries a Uri.
	 */
	private int IMAGE_CODE = 0;
	/**
	 * Target file for camera captures, passed as EXTRA_OUTPUT and read back when the result has no
	 * Uri.
	 */
	private String filePath;
	private AlertDialog dialog;
	private Dialog dialog1;
	/**
	 * Created only once a photo has been decoded, so null means no photo yet; the text fields are
	 * added only at publish time.
	 */
	private RequestParams params;
	/**
	 * Kept as a field, so a result that yields no new picture leaves the previous bitmap in place.
	 */
	private Bitmap baoxiuBitmap;
	@BindID(id = R.id.post_pic)
	private EditText post_pic;
	@BindID(id = R.id.post_title)
	private EditText post_title;
	@BindID(id = R.id.post_phone)
	private EditText post_phone;
	@BindID(id = R.id.post_miaos)
	private EditText post_miaos;

	@Override
	public int initLayoutView() {
		return R.layout.activity_posttransaction;
	}

	@Override
	public void initData() {
		dialog1=new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog)
		.setMessage("正在发布...")
		.create();
		dialog1.setCanceledOnTouchOutside(false);
		head_service.setText("发布");
		head_title.setText("交易买卖");
		AppContext appContext=(AppContext) AppContext.getInstance();
		post_phone.setText(appContext.user.mobileNo);
		if (ZDevDeviceInfoUtils.ExistSDCard()) {
			try {
				// getExternalCacheDir returns null when external storage is unavailable, and the
				// resulting exception falls back to internal cache. "temp" is appended directly to
				// the directory path.
				filePath = getExternalCacheDir().getAbsolutePath() + "temp";
			} catch (Exception e) {
				filePath = this.getCacheDir().getAbsolutePath() + "temp";
			}
		} else {
			filePath = this.getCacheDir().getAbsolutePath() + "temp";
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("TAG", "requestCode:"+requestCode+"  resultCode:"+resultCode);
		if (resultCode != RESULT_CANCELED) {
			// A camera may answer with an intent that has no picture address; its photo is then
			// in filePath, read below.
			if (data != null && data.getData() != null) {
				String img_path = null;
				// Asks the media provider for the DATA column, the picture's file path. A null or
				// empty cursor leaves img_path null and skips decoding.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = this.getContentResolver().query(data.getData(), proj, null, null, null);
				if (actualimagecursor != null) {
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (actualimagecursor.moveToFirst()) {
						img_path = actualimagecursor.getString(actual_image_column_index);
					}
					actualimagecursor.close();
				}
				if (!ZDevStringUtils.isEmpty(img_path)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only outWidth and outHeight without allocating
					// pixels; the second decode uses the computed sample size.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(img_path, options);
					int scalefactor = 500 / options.outWidth;
					int Height = scalefactor * options.outHeight;
					options.inSampleSize = calculateInSampleSize(options, 500, Height);
					options.inJustDecodeBounds = false;
					baoxiuBitmap = BitmapFactory.decodeFile(img_path, options);
					// The angle read from the file is applied, so the preview and upload match how
					// the photo was taken.
					int degress = BitmapUtils.readPictureDegree(img_path);
					if (degress != 0) {
						baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap, degress);
					}
				}
			} else if (resultCode != RESULT_CANCELED) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), options);
				int scalefactor = 500 / options.outWidth;
				int Height = scalefactor * options.outHeight;
				options.inSampleSize = calculateInSampleSize(options, 500, Height);
				options.inJustDecodeBounds = false;
				baoxiuBitmap = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), options);
				int degress = BitmapUtils.readPictureDegree(filePath);
				if (degress != 0) {
					baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap, degress);
				}
			}
			if (baoxiuBitmap != null) {
				// A timestamp name gives each selection its own file in the image cache; the file
				// is looked up again by that name and attached only if the write produced it.
				String imgName = System.currentTimeMillis() + ".jpg";
				ZImgLoaders.with(this).writeImgToSDCard(imgName, baoxiuBitmap, false, 30);
				add_pone.setImageBitmap(baoxiuBitmap);
				File file = new File(ZImgLoaders.with(this).getImgCacheDir() + imgName);
				params = new RequestParams();
				try {
					if (file.exists()) {
						Log.i("TAG", "到了");
						params.put("file", file);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 计算inSampleSize，用于压缩图片
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	private void showPopoPhone() {
		// The dialog is shown before its window content is replaced, so the buttons are found on
		// the window. Clearing FLAG_ALT_FOCUSABLE_IM lets the custom layout use the input method.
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
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full photo to filePath instead of returning it in the
				// intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
				startActivityForResult(intent, CAPTURE_CODE);
			}
		});
		pic_btn_xc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, IMAGE_CODE);
			}
		});
	}
	
	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first empty field. post_pic's empty check asks for a price,
				// and its text is sent as price. A null params means no photo was chosen.
				if (ZDevStringUtils.isEmpty(post_title.getText().toString())) {
					NewDataToast.makeText(PostTransactionActivity.this, "请填写标题").show();
				} else if (ZDevStringUtils.isEmpty(post_miaos.getText().toString())) {
					NewDataToast.makeText(PostTransactionActivity.this, "请填写物品描述").show();
				} else if (ZDevStringUtils.isEmpty(post_phone.getText().toString())) {
					NewDataToast.makeText(PostTransactionActivity.this, "请填写联系电话").show();
				} else if (ZDevStringUtils.isEmpty(post_pic.getText().toString())) {
					NewDataToast.makeText(PostTransactionActivity.this, "请填写价格").show();
				} else if (params == null) {
					NewDataToast.makeText(PostTransactionActivity.this, "请选择照片").show();
				} else {
					dialog1.show();
					AsyncHttpClient client = new AsyncHttpClient();
					AppContext app=(AppContext) AppContext.getInstance();
					// The signature covers only this map, so a text field added to params must
					// also be added here with the same value to be included in sign.
					Map<String, String> map = new HashMap<String, String>();
					map.put("accessId", "ACCESS_ID_PLACEHOLDER");
					map.put("title", post_title.getText().toString());
					map.put("content", post_miaos.getText().toString());
					map.put("phone", post_phone.getText().toString());
					map.put("price", post_pic.getText().toString());
					map.put("userId", app.user.regUserId);
					map.put("typeId", "0");
					String sign = ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map);
					String requestPath = BLConstant.httpPrefix + "business/addBusinessInfoForApp.htm";
					params.put("accessId", "ACCESS_ID_PLACEHOLDER");
					params.put("title", post_title.getText().toString());
					params.put("content", post_miaos.getText().toString());
					params.put("phone", post_phone.getText().toString());
					params.put("price", post_pic.getText().toString());
					params.put("userId", app.user.regUserId);
					params.put("typeId", "0");
					params.put("sign", sign);
					// params still holds the photo file from onActivityResult. It is not cleared
					// afterwards, so a later post resends the same photo unless a new one is
					// chosen.
					client.post(requestPath, params, handler);
				}
			}
		});
		add_pone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopoPhone();
			}
		});
	}
	
	/**
	 * A single handler instance is shared by every post, and its stringResult field is reused
	 * between responses.
	 */
	AsyncHttpResponseHandler handler=new AsyncHttpResponseHandler() {
		private BBKStringResult stringResult;
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			dialog1.dismiss();
			String json = new String(responseBody);
			Log.i("TAG", json);
			// Cleared first, so an answer that is no JSON does not reuse an earlier post's answer.
			stringResult = null;
			if (ZDevStringUtils.isNoEmptyAndIsJson(json)) {
				stringResult = ZDevBeanUtils.json2Bean(json, BBKStringResult.class);
			}
			// State "0000" counts as success. Title, description, price and image are then reset,
			// while the phone is kept for the next listing.
			if(stringResult != null && stringResult.header.state.equals("0000")){
				NewDataToast.makeSuccessText(PostTransactionActivity.this, "发布成功").show();
				post_title.setText("");
				post_miaos.setText("");
				post_pic.setText("");
				add_pone.setImageDrawable(getResources().getDrawable(R.drawable.camera));
			}else{
				// Shows the server's msg when a result was parsed, otherwise a generic failure
				// text.
				NewDataToast.makeText(PostTransactionActivity.this, stringResult == null ? "请求失败" : stringResult.header.msg).show();
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Transport or HTTP failures only close the progress dialog and toast; the entered
			// fields stay for a retry.
			dialog1.dismiss();
			NewDataToast.makeErrorText(PostTransactionActivity.this, "请求失败").show();
		}
	};
}

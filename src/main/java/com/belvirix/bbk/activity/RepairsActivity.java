/*
 * Property repair screen: shows the signed-in user and house, loads repair types from
 * BBKPropertyService into a spinner, lets the user attach photos and submits a description with
 * the chosen type. Photos come back through onActivityResult, which downsamples and rotates them,
 * caches them through ZImgLoaders and prepends their names to adapter.filepaths, whose last entry
 * is the grid's add slot. On submit with photos, the cached files are renamed to .jpg and sent in
 * a signed multipart POST answered by handler; without photos, postRepair runs on a
 * ZDevAsyncExecutor. Either route shows the progress dialog and opens RepairsListActivity only
 * when the reply's header.state is "0000".
 */
package com.belvirix.bbk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.bbk.adapter.BaoXiuAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.bean.BBKRepairType;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.BitmapUtils;
import com.lanrilor.util.DialogBuildUtils;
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
 * 
 * 物业报修
 * 
 */
public class RepairsActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;// 返回

	@BindID(id = R.id.head_img)
	private ImageView head_img;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.head_service)
	private TextView head_service;

	@BindID(id = R.id.user_name)
	private TextView username;
	
	@BindID(id = R.id.user_add)
	private TextView userbuild;
	
	@BindID(id = R.id.tell_phone_btn)   //物业电话
	private Button tell_phone_btn;

	@BindID(id = R.id.shoufei_btn)      //收费标准
	private Button shoufei_btn;

	@BindID(id = R.id.wuye_repairs_gv)
	private GridView wuye_repairs_gv;

	@BindID(id = R.id.description_et)
	private EditText description_et;

	@BindID(id = R.id.spinner_btn)
	private Spinner spinner_btn;

	@BindID(id = R.id.commit_btn)
	private Button commit_btn;

	/**
	 * Photo source chooser, kept in a field so each of its buttons can dismiss it.
	 */
	private AlertDialog dialog;

	/**
	 * Request codes for the gallery and the camera; onActivityResult does not read them and tells
	 * the two apart by whether the result carries a data Uri.
	 */
	private int IMAGE_CODE = 0;
	protected static final int CAPTURE_CODE = 1;

	/**
	 * Most recent decoded photo; reset to null at the start of every non-cancelled result.
	 */
	private Bitmap baoxiuBitmap;
	/**
	 * Camera output file, built in initData before any capture; the camera result is decoded from
	 * here.
	 */
	private String filePath;
	private BaoXiuAdapter adapter;

    /**
     * Spinner labels in the same order as repairType.data, so one spinner position indexes both.
     */
    private List<String> list=new ArrayList<String>();

	/**
	 * Written by getData's background task and read by its foreground task and by the spinner
	 * listener.
	 */
	private BBKRepairType repairType;
	/**
	 * Progress dialog shown on submit; dismissed by the no-photo task's foreground step or by
	 * either handler callback.
	 */
	private Dialog dialogs;
	/**
	 * Set when a spinner item is selected and sent by both submit routes.
	 */
	private String typeId;

	@Override
	public int initLayoutView() {
		return R.layout.activity_repairs;
	}

	@Override
	public void initData() {
		// A touch outside cannot dismiss the dialog while a submission is running.
		dialogs = new DialogBuildUtils(this,
				DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在提交报修...").create();
		dialogs.setCanceledOnTouchOutside(false);

		initUserinfo();
		adapter = new BaoXiuAdapter(RepairsActivity.this);
		wuye_repairs_gv.setAdapter(adapter);
		
		// 获取本地缓存路径
		if (ZDevDeviceInfoUtils.ExistSDCard()) {
			// getExternalCacheDir can return null when external storage is unavailable; the
			// resulting exception sends the path to the internal cache instead.
			try {
				this.filePath = new StringBuilder(
						getExternalCacheDir().getAbsolutePath()).append("temp")
						.toString();
			} catch (Exception e) {
				this.filePath = new StringBuilder(getCacheDir()
						.getAbsolutePath()).append("temp").toString();
			}
		} else {
			this.filePath = new StringBuilder(getCacheDir().getAbsolutePath())
					.append("temp").toString();
		}
		getData();
	}

	private void initUserinfo() {

		head_title.setText("物业报修");
		head_service.setText("报修单");
		AppContext appContext = (AppContext) AppContext.getInstance();
		// Prefers nickName and falls back to regUserName, appending mobileNo in parentheses either
		// way.
		if(!ZDevStringUtils.isEmpty(appContext.user.nickName))
		username.setText(appContext.user.nickName+"("+appContext.user.mobileNo+")");
		else username.setText(appContext.user.regUserName+"("+appContext.user.mobileNo+")");
		userbuild.setText(appContext.userHouse.cellName+" "+appContext.userHouse.buildingName+" "+appContext.userHouse.numberName);
		//加载图片
		if (!ZDevStringUtils.isEmpty(appContext.user.photoFull)) {
			// The avatar loads only when photoFull is non-empty, with "_200" appended to the
			// address and placeholder and error drawables set.
			ZImgLoaders
					.with(RepairsActivity.this)
					.prepare()
					.placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(appContext.user.photoFull + "_200").into(head_img)
					.start();
		}

	}

	public void getData() {
		// doBackgroundTask fetches the types, then doForegroundTask fills the spinner from
		// repairType.
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int arg0) {
				// repairType stays null when the request throws, so the spinner is filled only for
				// a "0000" reply with at least one type.
				if (repairType != null
						&& repairType.header.state.equals("0000")) {
					if (repairType.data.size() > 0) {
						for (BBKRepairType.Data data : repairType.data) {
							list.add(data.typeName);
						}
						ArrayAdapter<String> arrayadapter = new ArrayAdapter<String>(
								RepairsActivity.this,
								android.R.layout.simple_spinner_item, list);

						arrayadapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						spinner_btn.setAdapter(arrayadapter);
							

					}
				}

			}

			@Override
			public int doBackgroundTask() {
				try {
					BBKPropertyService propertyService = new BBKPropertyService();

					repairType = propertyService.getRepairType();

				} catch (NetConnectErrorException e) {

					// The error shows a toast; repairType keeps its previous value and the
					// foreground step still runs.
					e.showErrorToast();
				}

				return 0;
			}
		}.execute();

	}

	@Override
	public void initViewListener() {
		// 返回事件
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 报修记录
		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(RepairsActivity.this,
						RepairsListActivity.class));
			}
		});
		wuye_repairs_gv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Any photo cell asks for removal on long press, while the last cell (the
						// add slot) is ignored; returning true consumes the press.
						if (position != adapter.filepaths.size() - 1) {
							CreateDialog(position);
						}

						return true;
					}
				});
		wuye_repairs_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the add slot reacts to a plain tap, opening the chooser.
				if (position == adapter.filepaths.size() - 1) {
					showPopoPhone();
				}
			}
		});

		spinner_btn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into repairType.data, which holds because list was
				// filled from it in the same order.
				typeId=repairType.data.get(position).typeId;
				Log.i("TAG", repairType.data.get(position).typeId);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		commit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the description is required; the photo count and the chosen type are not
				// checked.
				if(ZDevStringUtils.isEmpty(description_et.getText().toString())){
					NewDataToast.makeText(RepairsActivity.this, "报修问题描述不能为空").show();
					return;
				}else{
					dialogs.show();
					// 图片文件处理
					if ((adapter.filepaths.size() - 1) != 0) {
						

						// Number of photos, leaving out the add slot: for filepaths [a.jpg, b.jpg,
						// slot], count is 2 and files gets indexes 0 and 1.
						int count = adapter.filepaths.size() - 1;
						File[] files = null;
						// 拼接文件路径和文件后缀
						
						// 保存文件路径集合
						if (count > 0) {
							files = new File[count];
							for (int i = 0; i < count; i++) {
								// Cache location is the image cache directory joined directly with
								// the MD5 of the name held in filepaths.
								String filepath = ZImgLoaders
										.with(RepairsActivity.this)
										.getImgCacheDir()
										+ ZDevMD5Utils
												.getMD5(adapter.filepaths.get(i));
								 File file=new File(filepath);
								 File refile = new File(filepath + ".jpg");
								 // An earlier submit may have renamed the file already.
								 if (file.exists()) {
									 file.renameTo(refile);
								 }
								 // files[i] always points at the .jpg name, whether or not a
								 // rename happened in this pass.
								 files[i] = refile;

							}
						}
					
						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						if (files != null) {
							for (int i = 0; i < count; i++) {
								try {
									
									// Parts are named file0 to fileN-1; a file that cannot be
									// opened is logged and left out while the others are still
									// sent.
									params.put("file"+i, files[i]);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
						
					
						AppContext app = (AppContext) AppContext.getInstance();
						// The signature is computed over exactly the five text fields added to
						// params below; changing one set without the other alters the signature
						// input.
						Map<String, String> parameterMap = new HashMap<String, String>();
						parameterMap.put("accessId", "YOUR_ACCESS_ID");
						parameterMap.put("typeId", typeId);
						parameterMap.put("repairContent", description_et.getText().toString());
						parameterMap.put("regUserId",app.user.regUserId);
						parameterMap.put("numberId", app.userHouse.numberId);
						String sign = ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",
								parameterMap);
					
						String requestPath=BLConstant.httpPrefix + "repair/addRepairWork.htm";
						params.put("accessId", "YOUR_ACCESS_ID");
						params.put("typeId", typeId);
						params.put("repairContent", description_et.getText().toString());
						params.put("regUserId", app.user.regUserId);
						params.put("numberId", app.userHouse.numberId);
						params.put("sign", sign);
						// Returns at once; handler dismisses the progress dialog and handles the
						// reply.
						client.post(requestPath, params, handler);
					} else {
						
						// With no photos, the same fields are sent through
						// BBKPropertyService.postRepair on a background task.
						new ZDevAsyncExecutor() {

							private BBKStringResult stringResult;

							@Override
							public void doForegroundTask(int arg0) {
								// Dismissed before the result check so the dialog also closes
								// after a failure.
								dialogs.dismiss();
								if (stringResult != null
										&& stringResult.header.state
												.equals("0000")) {
									startActivity(new Intent(
											RepairsActivity.this,
											RepairsListActivity.class));
									
								}

							}

							@Override
							public int doBackgroundTask() {
								try {
									AppContext app = (AppContext) AppContext
											.getInstance();


									BBKPropertyService bbkPropertyService = new BBKPropertyService();
									stringResult = bbkPropertyService
											.postRepair(
													typeId,
													description_et.getText().toString(),
													app.user.regUserId,
													app.userHouse.numberId);

								} catch (NetConnectErrorException e) {
									// After a network error stringResult stays null, so the
									// foreground step only closes the dialog.
									e.showErrorToast();
								}

								return 0;
							}

						}.execute();

					}
				}
			}
		});
		// 电话物业
		tell_phone_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext appContext=(AppContext) AppContext.getInstance();
				// Asks for confirmation before dialing the house's phone number.
				isCellphone(appContext.userHouse.phone);
				
			}
		});
		// 收费标准
		shoufei_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepairsActivity.this, OnlineBuyActivity.class);
				intent.putExtra("head_name", "收费标准");
				// Opens the charge list page in OnlineBuyActivity, with a title extra and the page
				// address.
				intent.putExtra("url", BLConstant.httpPrefix + "app/repairItemList.htm?accessId=YOUR_ACCESS_ID");
				startActivity(intent);
				
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 采用系统方式获取图片

		if (resultCode != RESULT_CANCELED) {
			baoxiuBitmap = null;
			// A gallery pick returns a content Uri that is resolved to a file path through the
			// MediaStore DATA column; a camera result without a data Uri falls to the else branch,
			// which reads filePath.
			if (data != null && data.getData() != null) {
					
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = RepairsActivity.this
						.getContentResolver().query(data.getData(), proj, null,
								null, null);
				String img_path = null;
				// A null or empty cursor leaves img_path null, so no bitmap is decoded and nothing
				// is added.
				if (actualimagecursor != null) {
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (actualimagecursor.moveToFirst())
						img_path = actualimagecursor
								.getString(actual_image_column_index);
					actualimagecursor.close();
				}
				
				if (!ZDevStringUtils.isEmpty(img_path)) {
				
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes bounds only, filling outWidth and outHeight without allocating
					// pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(img_path, options);
				
					int scalefactor = 500 / options.outWidth;

					int height = scalefactor * options.outHeight;
					options.inSampleSize = calculateInSampleSize(options, 500,
							height);
					// Turned off so the second decode produces pixels at the chosen sample size.
					options.inJustDecodeBounds = false;
				
					baoxiuBitmap = BitmapFactory.decodeFile(img_path, options);
					// 读取图片旋转角度
					int degress = BitmapUtils.readPictureDegree(img_path);
					if (degress != 0) {
					   
						baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap,
								degress);						
					}
				}
			
			//拍照
			} else {
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory
						.decodeFile(new File(filePath).getAbsolutePath(),
								options);
				int scalefactor = 500 / options.outWidth;

				int height = scalefactor * options.outHeight;

				options.inSampleSize = calculateInSampleSize(options, 500,
						height);
				options.inJustDecodeBounds = false;
				baoxiuBitmap = BitmapFactory
						.decodeFile(
								new File(filePath).getAbsolutePath(),
								options);
				
					
				int degress = BitmapUtils.readPictureDegree(filePath);
				if (degress != 0) {					
					baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap,
							degress);				
				}
				
				
			}
			// Null when decoding failed, in which case the grid is left unchanged.
			if (baoxiuBitmap != null) {
				// The cached copy is named from the current time, and addFirst keeps the add slot
				// as the last entry.
				String path = System.currentTimeMillis() + ".jpg";
				// 将处理完成之后的照片缓存到sdcard上面
			
				ZImgLoaders.with(RepairsActivity.this).writeImgToSDCard(path,
						baoxiuBitmap, true, 30);
				// 将图片显示在gridview中
				adapter.filepaths.addFirst(path);
				adapter.notifyDataSetChanged();
				
			}
		}
	}

	/**
	 * Returns 1 when the image fits both bounds; otherwise the smaller of the rounded height and
	 * width ratios. For example, a 2000x1500 image with a 500x1000 request gives round(1.5)=2 and
	 * round(4.0)=4, so 2 is returned.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {  // 根据拿到的图片宽高进行自动计算压缩比例

		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Taking the smaller ratio keeps at least one side at or above the requested size
			// after downsampling.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;

	}

	// 长按gridview中的图片，移除图片;
	private void CreateDialog(final int index) {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star)
				.setTitle("是否移除")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Removes the name at the pressed grid position from filepaths;
								// the cached image file itself is not deleted here.
								adapter.filepaths.remove(index);
								adapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton("取消", null).show();

	}

	public void isCellphone(final String phoneNumber) {
		new DialogBuildUtils(RepairsActivity.this,
				DialogBuildUtils.DialogStyle.HintBtnDialog).setTitle("提示:")
				.setMessage("是否拨打:" + phoneNumber)
				.setLeftButton("拨打", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// ACTION_CALL dials without user confirmation in the dialer, so it needs
						// the CALL_PHONE permission.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent);

					}
				}).setRigthButton("取消", null).create().show();

	}

	// 选择图片来源（相册或拍照）
	private void showPopoPhone() {
		// The dialog is shown before its window content is replaced, since show() would otherwise
		// install the default dialog layout over the custom view.
		dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        
        View view = getLayoutInflater().inflate(R.layout.pop_pone, null);
        window.setContentView(view);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Clearing this flag lets the input method reach the dialog's window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button pic_btn_xc=(Button) window.findViewById(R.id.pic_btn_xc);
        Button pic_btn_pz=(Button) window.findViewById(R.id.pic_btn_pz);
        Button chooseOK_btn=(Button) window.findViewById(R.id.chooseOK_btn);
        chooseOK_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
    	// 拍照
    	pic_btn_pz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size image to filePath, which onActivityResult then
				// decodes.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(filePath)));
				startActivityForResult(intent, CAPTURE_CODE);
				
			}
		});
    	//相册
    	pic_btn_xc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent picture = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, IMAGE_CODE);
			}
		});

	}

	/**
	 * One handler serves every photo submission; stringResult is reset at the start of each
	 * callback.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		private BBKStringResult stringResult;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			dialogs.dismiss();
			String jsoStr = new String(responseBody);
			Log.i("TAG", jsoStr);
			stringResult = null;
			if (ZDevStringUtils.isNoEmptyAndIsJson(jsoStr)) {
				stringResult = ZDevBeanUtils.json2Bean(jsoStr, BBKStringResult.class);
			}
			// Same success check as the no-photo route: only state "0000" opens the repair list.
			if (stringResult != null && stringResult.header.state.equals("0000")) {
				startActivity(new Intent(
						RepairsActivity.this,
						RepairsListActivity.class));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			dialogs.dismiss();
			// responseBody can be null when no response arrived, so an empty string is used in its
			// place.
			String jsoStr = responseBody == null ? "" : new String(responseBody);
			Log.i("TAG", jsoStr);
			stringResult = null;
			// A failure status whose body parses with state "0000" still opens the repair list.
			if (ZDevStringUtils.isNoEmptyAndIsJson(jsoStr)) {
				stringResult = ZDevBeanUtils.json2Bean(jsoStr, BBKStringResult.class);
			}
			if (stringResult != null && stringResult.header.state.equals("0000")) {
				startActivity(new Intent(
						RepairsActivity.this,
						RepairsListActivity.class));
			}
		}
	};

}

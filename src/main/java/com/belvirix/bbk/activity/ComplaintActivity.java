/*
 * A complaint form screen. It shows the signed-in user and their house, loads complaint types into
 * a spinner through a background call, and collects photos from the gallery or camera into a grid
 * whose last cell is the add tile. On submit, it takes one of two paths. If photos are attached,
 * it renames their cached files to end in .jpg and posts them as a multipart request with signed
 * fields, and the shared handler field reads the reply. With no photos, it calls postSuit on a
 * background executor instead. Both paths open ComplaintListActivity when the reply's header state
 * is "0000". Several pieces of state are shared between steps: typeId is set by the spinner,
 * dialogs is the submit progress dialog, and filePath is where the camera writes.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.bbk.adapter.BaoXiuAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.bean.BBKSuitType;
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
 * Built on ZDevActivity's hooks: initLayoutView supplies the layout, initData fills the views and
 * starts loading, and initViewListener attaches every click and selection handler.
 */
public class ComplaintActivity extends ZDevActivity {
    /**
     * Each field tagged with BindID names the view id it corresponds to in activity_complaint.
     */
    @BindID(id = R.id.head_return)
    private Button head_return;
    @BindID(id = R.id.head_service)
    private TextView head_service;
    @BindID(id = R.id.wuye_repairs_gv)
    private GridView wuye_repairs_gv;
    @BindID(id = R.id.commit_btn)
    private Button commit_btn;
    /**
     * The photo-source picker; showPopoPhone replaces it with a new dialog each time it runs.
     */
    private AlertDialog dialog;
    @BindID(id = R.id.user_name)
    private TextView username;
    @BindID(id = R.id.user_add)
    private TextView userbuild;
    @BindID(id = R.id.head_img)
    private ImageView head_img;
    @BindID(id = R.id.description_et)
    private EditText description_et;
    @BindID(id = R.id.spinner_btn)
    private Spinner spinner_btn;
    /**
     * Complaint type response, written by the background task in getData. It is read by the
     * foreground task to build the spinner and by the spinner listener to map a position back to
     * an id.
     */
    private BBKSuitType suitType;
    @BindID(id = R.id.show_progressBar)
    private LinearLayout show_progressBar;
    /**
     * Id of the chosen complaint type, sent with either submit path; it stays null until the
     * spinner reports a selection.
     */
    private String typeId;
    /**
     * Spinner labels in the same order as suitType.data, which lets a spinner position index
     * straight into that data; getData appends to this list and never clears it.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * The adapter's filepaths holds the stored photo names, newest first, followed by one final
     * entry for the add tile, so its size minus one is the photo count.
     */
    private BaoXiuAdapter adapter;

    /**
     * Gallery request code; CAPTURE_CODE is used for the camera. onActivityResult never reads the
     * request code and tells the two apart by whether the result carries a data URI.
     */
    private int IMAGE_CODE = 0;
    protected static final int CAPTURE_CODE = 1;
    /**
     * Camera output file, chosen in initData and handed to the camera intent; onActivityResult
     * decodes it when a result has no data URI.
     */
    private String filePath;
    private Bitmap baoxiuBitmap;
    @BindID(id = R.id.tell_phone)
    private Button tell_phone;

    @BindID(id = R.id.head_title)
    private TextView head_title;

    /**
     * Progress dialog shown during submit, and dismissed by each completion callback: both handler
     * callbacks and the background path's foreground task.
     */
    private Dialog dialogs;

    @Override
    public int initLayoutView() {
        return R.layout.activity_complaint;
    }

    @Override
    public void initData() {

        // Blocking touches outside keeps a stray tap from hiding the dialog while the request is
        // still running.
        dialogs = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在提交投诉...").create();
        dialogs.setCanceledOnTouchOutside(false);
        initUserinfo();

        adapter = new BaoXiuAdapter(this);
        wuye_repairs_gv.setAdapter(adapter);


        // Uses the external cache when an SD card is present. If getExternalCacheDir returns null,
        // getAbsolutePath throws, and the catch falls back to the internal cache directory.
        if (ZDevDeviceInfoUtils.ExistSDCard()) {
            try {
                filePath = this.getExternalCacheDir().getAbsolutePath() + "temp";
            } catch (Exception e) {
                filePath = this.getCacheDir().getAbsolutePath() + "temp";
            }
        } else {
            filePath = this.getCacheDir().getAbsolutePath() + "temp";
        }
        getData();
    }

    /**
     * The name line prefers nickName over regUserName, with the mobile number in parentheses after
     * either one, e.g. "nick(mobile)". The avatar is only requested when photoFull is non-empty,
     * with "_200" appended to that URL.
     */
    private void initUserinfo() {
        head_title.setText("投诉建议");
        head_service.setText("投诉单");
        AppContext appContext = (AppContext) AppContext.getInstance();
        if (!(ZDevStringUtils.isEmpty(appContext.user.nickName))) {

            username.setText(appContext.user.nickName + "(" + appContext.user.mobileNo + ")");

        } else {
            username.setText(appContext.user.regUserName + "(" + appContext.user.mobileNo + ")");
        }
        userbuild.setText(appContext.userHouse.cellName+" "+appContext.userHouse.buildingName + " " + appContext.userHouse.numberName);
        if (!(ZDevStringUtils.isEmpty(appContext.user.photoFull))) {
            ZImgLoaders.with(this).prepare().placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz).load(appContext.user.photoFull+"_200")
                    .into(head_img)
                    .start();
        }
    }

    /**
     * Fetches complaint types off the main thread, then fills the spinner on the foreground
     * callback. The progress bar is hidden whatever the outcome, and the spinner is only populated
     * when the header state is "0000" and data is non-empty.
     */
    public void getData() {
        new ZDevAsyncExecutor() {
            @Override
            public void doForegroundTask(int status) {
                show_progressBar.setVisibility(View.GONE);
                if (suitType != null && suitType.header.state.equals("0000") && suitType.data.size() > 0) {
                    for (BBKSuitType.Data datas : suitType.data) {
                        list.add(datas.suitTypeName);
                    }
                    ArrayAdapter<String> arrayadapter = new ArrayAdapter<String>(
                            ComplaintActivity.this,
                            android.R.layout.simple_spinner_item, list);
                    arrayadapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_btn.setAdapter(arrayadapter);
                }
            }

            @Override
            public int doBackgroundTask() {
                // On NetConnectErrorException an error toast is shown and suitType keeps its old
                // value, null on first load, so the foreground step leaves the spinner empty.
                try {
                    BBKPropertyService propertyService = new BBKPropertyService();
                    suitType = propertyService.getsuitType();
                } catch (NetConnectErrorException e) {
                    e.showErrorToast();
                }
                return 0;
            }
        }.execute();
    }


    @Override
    public void initViewListener() {
        head_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComplaintActivity.this.finish();
            }
        });

        head_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComplaintActivity.this.startActivity(new Intent(ComplaintActivity.this,ComplaintListActivity.class));
            }
        });

        // A long press on any cell except the last one (the add tile) asks whether to remove that
        // photo. Returning true consumes the press, so no ordinary click follows it.
        wuye_repairs_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (position != adapter.filepaths.size() - 1) {
                    CreateDialog(position);
                }
                return true;
            }
        });

        wuye_repairs_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell, the add tile, opens the photo-source picker; tapping a photo
                // does nothing.
                if (position == adapter.filepaths.size() - 1) {
                    showPopoPhone();
                }
            }
        });

        spinner_btn
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view,
                            int position, long id) {
                        // Valid only because list was filled from suitType.data in the same order.
                        typeId = suitType.data.get(position).suitTypeId;
                        Log.i("TAG", suitType.data.get(position).suitTypeId);

                    }

                    @Override
                    public void onNothingSelected(
                            AdapterView<?> parent) {
                    }

                });

        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty description stops the submission with an error toast, and no dialog or
                // request is started.
                if (ZDevStringUtils.isEmpty(description_et.getText().toString())) {
                    NewDataToast.makeErrorText(
                            ComplaintActivity.this, "投诉问题描述不能为空")
                            .show();
                } else {
                    dialogs.show();
                    // The filepaths size minus one is the photo count. For example, size 3 means
                    // two photos and takes the multipart path, while size 1 means only the add
                    // tile and goes to postSuit.
                    if (adapter.filepaths.size() - 1 != 0) {
                        File[] files = null;
                        int len = adapter.filepaths.size() - 1;
                        if (len > 0) {
                            files = new File[len];
                            for (int i = 0; i < len; i++) {
                                // 改后缀为.jpg
                                String path = ZImgLoaders.with(ComplaintActivity.this).getImgCacheDir() + ZDevMD5Utils.getMD5(adapter.filepaths.get(i));
                                File file = new File(path);
                                // The .jpg-named File is what gets uploaded, whether it was
                                // renamed just now or already existed from before.
                                File refile = new File(path + ".jpg");
                                // An earlier submit may have renamed the file already.
                                if (file.exists()) {
                                    file.renameTo(refile);
                                }
                                files[i] = refile;
                            }
                        }
                        final AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();

                        if (files != null) {
                            for (int i = 0; i < len; i++) {
                                try {

                                    // Form keys run file0, file1 and so on, in filepaths order, so
                                    // the newest photo is file0.
                                    params.put( "file" + i, files[i]);

                                } catch (FileNotFoundException e) {
                                    // A missing file is only logged, and the request is still sent
                                    // without it.
                                    e.printStackTrace();
                                }
                            }
                        }
                        AppContext app = (AppContext) AppContext.getInstance();

                        // This map feeds getMd5 with the secret to produce sign. The five values
                        // put into params below must stay identical to the map's entries, or the
                        // sign will not describe the fields actually sent.
                        Map<String, String> parameterMap = new HashMap<String, String>();
                        parameterMap.put("accessId", "YOUR_ACCESS_ID");
                        parameterMap.put("suitTypeId", typeId);

                        parameterMap.put("suitContent", description_et
                                .getText().toString());

                        parameterMap.put("regUserId", app.user.regUserId);
                        parameterMap.put("numberId", app.userHouse.numberId);

                        String md5 = ZDevMD5Utils.getMd5(
                                "YOUR_ACCESS_SECRET",
                                parameterMap);
                        String requestPath = BLConstant.httpPrefix + "suit/addSuitWork.htm";
                        params.put("accessId", "YOUR_ACCESS_ID");
                        params.put("suitTypeId", typeId);
                        params.put("suitContent", description_et
                                .getText().toString());
                        params.put("regUserId", app.user.regUserId);
                        params.put("numberId", app.userHouse.numberId);
                        params.put("sign", md5);
                        // The reply is handled by the shared handler field, not by a per-request
                        // handler.
                        client.post(requestPath,
                                params, handler);
                    } else {
                        // With no photos, the same fields go through postSuit on a background
                        // thread, and no sign is built here.
                        new ZDevAsyncExecutor() {
                            private BBKStringResult stringResult;

                            @Override
                            public void doForegroundTask(int status) {
                                // The dialog is dismissed before the result is checked, so on a
                                // failed or unparsed reply the user stays on the form with the
                                // input kept.
                                dialogs.dismiss();
                                if (stringResult != null
                                        && stringResult.header.state
                                        .equals("0000")) {

                                    // 成功
                                    ComplaintActivity.this
                                            .startActivity(new Intent(ComplaintActivity.this,ComplaintListActivity.class));

                                }
                            }

                            @Override
                            public int doBackgroundTask() {
                                try {
                                    AppContext app = (AppContext) AppContext
                                            .getInstance();
                                    BBKPropertyService bbkPropertyService = new BBKPropertyService();
                                    stringResult = bbkPropertyService.postSuit(
                                            typeId,
                                            description_et.getText()
                                                    .toString(),
                                            app.user.regUserId,
                                            app.userHouse.numberId);
                                } catch (NetConnectErrorException e) {
                                    // After the toast, stringResult stays null, so the foreground
                                    // step only dismisses the dialog.
                                    e.showErrorToast();
                                }
                                return 0;
                            }
                        }.execute();
                    }
                }
            }
        });

        //打电话
        tell_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext context = (AppContext) AppContext.getInstance();
                // The number to call comes from the current house record, and it is confirmed in a
                // dialog before dialing.
                isCellphone(context.userHouse.phone);

            }
        });
    }

    /**
     * One handler is shared by every multipart submit. stringResult is reset to null at the start
     * of each callback, so a previous reply cannot trigger navigation.
     */
    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        private BBKStringResult stringResult;

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            dialogs.dismiss();
            String str = new String(responseBody);
            Log.i("TAG", str);
            stringResult = null;
            // Only non-empty JSON is parsed; anything else leaves stringResult null, and the
            // screen does not change.
            if (ZDevStringUtils.isNoEmptyAndIsJson(str)) {
                stringResult = ZDevBeanUtils.json2Bean(str,
                        BBKStringResult.class);

            }

            if (stringResult != null && stringResult.header.state.equals("0000")) {
                // 成功
                ComplaintActivity.this
                        .startActivity(new Intent(ComplaintActivity.this,ComplaintListActivity.class));

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            dialogs.dismiss();
            // A failure with no body only dismisses the dialog.
            if (responseBody == null) {
                return;
            }
            String str = new String(responseBody);
            Log.i("TAG", str);
            stringResult = null;
            if (ZDevStringUtils.isNoEmptyAndIsJson(str)) {
                stringResult = ZDevBeanUtils.json2Bean(str,
                        BBKStringResult.class);
            }
            // A failure body whose header state is "0000" opens the complaint list just like
            // onSuccess does.
            if (stringResult != null && stringResult.header.state.equals("0000")) {

                // 成功
                ComplaintActivity.this
                        .startActivity(new Intent(ComplaintActivity.this,ComplaintListActivity.class));
            }
        }
    };

    /**
     * Handles any result that is not cancelled. A gallery pick arrives with a data URI. The camera
     * writes to filePath instead, so the branch that reads filePath runs when no data URI is
     * present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            baoxiuBitmap = null;
            if (data != null && data.getData() != null) {
                // Queries the media DATA column to turn the picked content URI into a file path
                // that BitmapFactory can open.
                String[] proj = {MediaStore.Images.Media.DATA};
                // 查询所选图片在媒体库中的记录
                Cursor cursor = this.getContentResolver().query(data.getData(), proj, null, null, null);
                String img_path = null;
                if (cursor != null) {
                    // 获得图片路径所在列的索引
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                    if (cursor.moveToFirst())
                        // 最后根据索引值获取图片路径
                        img_path = cursor.getString(column_index);
                    cursor.close();
                }
                // If no path was found, baoxiuBitmap stays null and no photo is added.
                if (!ZDevStringUtils.isEmpty(img_path)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass only reads the image dimensions into options and allocates no
                    // pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(img_path, options);
                    // Integer division. A 4000x3000 photo gives scalefactor 0 and height 0, then
                    // calculateInSampleSize gets heightRatio Integer.MAX_VALUE (rounding of an
                    // infinite ratio) and widthRatio 8, so it samples at 8 and decodes about
                    // 500x375.
                    int scalefactor = 500 / options.outWidth;
                    int height = scalefactor * options.outHeight;
                    options.inSampleSize = calculateInSampleSize(options, 500, height);
                    options.inJustDecodeBounds = false;
                    // The second pass decodes real pixels using the sample size worked out above.
                    baoxiuBitmap = BitmapFactory.decodeFile(img_path, options);
                    // 根据路径读取图片的旋转角度，为了获得准确的图片 。 有的手机旋转了就得不到正确的图片位置
                    int degress = BitmapUtils.readPictureDegree(img_path);
                    if (degress != 0) {
                        // 这里是旋转 把旋转后的Bitmap 给baoxiuBitmap
                        baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap, degress);
                    }
                }
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), options);
                // Same two-pass sizing as the gallery branch, applied to the camera file at
                // filePath.
                int scalefactor = 500 / options.outWidth;
                int height = scalefactor * options.outHeight;
                options.inSampleSize = calculateInSampleSize(options, 500, height);
                options.inJustDecodeBounds = false;
                baoxiuBitmap = BitmapFactory.decodeFile(
                        new File(filePath).getAbsolutePath(), options);
                int degress = BitmapUtils.readPictureDegree(filePath);
                if (degress != 0) {
                    baoxiuBitmap = BitmapUtils.rotateBitmap(
                            baoxiuBitmap, degress);
                }
            }
            if (baoxiuBitmap != null) {
                // The name is the current time in milliseconds. addFirst puts the newest photo at
                // the front, which keeps the add tile as the last entry.
                String path = System.currentTimeMillis() + ".jpg";
                ZImgLoaders.with(this).writeImgToSDCard(path, baoxiuBitmap, true, 30);
                adapter.filepaths.addFirst(path);
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Returns 1 when the image already fits within both bounds; otherwise it returns the smaller
     * of the two rounded ratios. For example, 1200x900 against 500x600 gives widthRatio 2 and
     * heightRatio 2 (1.5 rounds up), so it returns 2.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio
                    : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Builds the photo-source picker. The dialog is shown first so that its window exists before
     * its content is replaced with pop_pone and sized to wrap that content.
     */
    private void showPopoPhone() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        View view = getLayoutInflater().inflate(R.layout.pop_pone, null);
        window.setContentView(view);
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the input method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        Button pic_btn_xc = (Button) window.findViewById(R.id.pic_btn_xc);
        Button pic_btn_pz = (Button) window.findViewById(R.id.pic_btn_pz);
        Button chooseOK_btn = (Button) window
                .findViewById(R.id.chooseOK_btn);
        // 点击消失
        chooseOK_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        pic_btn_pz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image into filePath rather than returning it, which
                // is why onActivityResult falls back to filePath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
                startActivityForResult(intent, CAPTURE_CODE);
            }
        });
        pic_btn_xc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent picture = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, IMAGE_CODE);
            }
        });
    }


    /**
     * Removes the photo at index from filepaths after confirmation. Only the list entry goes; the
     * cached image file is left on disk.
     */
    private void CreateDialog(final int index) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.btn_star)
                .setTitle("是否移除")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                adapter.filepaths.remove(index);
                                adapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消", null).show();
    }

    /**
     * Asks for confirmation before dialing. ACTION_CALL places the call directly rather than
     * opening the dialer, which on Android requires the CALL_PHONE permission.
     */
    public void isCellphone(final String phoneNumber){
        new DialogBuildUtils(this,
                DialogBuildUtils.DialogStyle.HintBtnDialog)
                .setTitle("提示:").setMessage(
                        "是否拨打: " + phoneNumber)
                .setLeftButton("拨打", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                    }
                }).setRigthButton("取消", null).create()
                .show();
    }


}

/*
 * Lets the user edit a profile (nickname, gender, birthday, avatar) and posts it to the server's
 * editInfo endpoint. onCreate fills the views from the launching Intent's extras, then the click
 * handlers open dialogs that update shared fields. Those fields are sex, date, urlpath and
 * flag_pic. The avatar goes through the system camera or gallery, then a crop screen, and
 * onActivityResult chains these steps. The cropped bitmap is saved to a file, and confirm()
 * attaches that file only when flag_pic is 1. On a server code of 1 the screen closes.
 */
package com.fenrebex.shengxian.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.fenrebex.auxiliary.Utils.SelectPictureUtils;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.utils.FileUtil;
import com.fenrebex.shengxian.utils.NoBarBaseActivity;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 编辑个人资料界面
 */
public class EditPersonInfoActivity extends NoBarBaseActivity {
    /**
     * Shared by the avatar dialog and the gender dialog. Each show replaces the reference, and
     * every button handler dismisses whichever dialog was created last.
     */
    private AlertDialog picDialog;/*照片dialog*/
    private ImageView imageView1;
    /**
     * The camera writes its shot to this name under the external storage root, and
     * onActivityResult rebuilds the same path to crop it.
     */
    private static final String IMAGE_FILE_NAME = "touxiang";/*头像名称*/
    /**
     * These three request codes route results in onActivityResult. Both the camera and the pick
     * path end in a crop request (REQUESTCODE_CUTTING).
     */
    private static final int REQUESTCODE_TAKE = 1;/*拍照标记*/
    private static final int REQUESTCODE_PICK = 2;/*选图标记*/
    private static final int REQUESTCODE_CUTTING = 3;/*裁减标记*/
    private RelativeLayout editGender;
    private RelativeLayout editHeader;
    private RelativeLayout fanhui;
    private TextView gender;
    /**
     * Holds either a display label set by updateData or a code "1"/"2"/"3" set by the gender
     * dialog. confirm() converts labels to codes. It stays null when the sex extra is none of 1 to
     * 3.
     */
    private String sex;
    private String get_sex;
    private EditText nick_name;
    private TextView tvEditBirthday;
    private Button confirm;
    /**
     * The last date picked, with the month zero-based as DatePicker reports it. All three are 0
     * until the user picks a date, and the picker opens with these values.
     */
    int month1, year1, day1;
    /**
     * A "yyyy-MM-dd" string built only by updateDate. If no date is picked on this screen it is
     * still null when confirm() sends it.
     */
    private String date;
    /**
     * Starts at 0 and becomes 1 once a cropped picture has been saved. confirm() attaches the
     * picture file only when it is 1.
     */
    private int flag_pic = 0;//标记是空图片
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * File path returned by FileUtil.saveFile for the cropped avatar, read by confirm() when
     * flag_pic is 1.
     */
    private String urlpath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person_info);
        initView();
        setListener();
        // Must run after initView, because it writes into the views found there.
        updateData();
        // Placeholder text means no birthday is stored yet. Any other text means one already
        // exists, so the view is disabled and chooseBirthday cannot be opened.
        if (!"生日填写后不能更改".equals(tvEditBirthday.getText().toString())) {
            tvEditBirthday.setEnabled(false);
        }
    }

    private void updateData() {
        Intent intent = getIntent();
        nick_name.setText(intent.getStringExtra("username"));
        // Only an empty-string extra shows the placeholder. A missing extra (null) falls to the
        // else branch.
        if ("".equals(intent.getStringExtra("birthday"))) {
            tvEditBirthday.setText("生日填写后不能更改");
        } else {
            tvEditBirthday.setText(intent.getStringExtra("birthday"));
        }

        //填写性别数据
        get_sex = intent.getStringExtra("sex");
        // Converts the server's sex code to the label shown. For example, "2" becomes "女".
        if ("1".equals(get_sex)) {
            sex = "男";
        } else if ("2".equals(get_sex)) {
            sex = "女";
        } else if ("3".equals(get_sex)) {
            sex = "保密";
        }
        gender.setText(sex);

        //填写图片数据
        if (!"".equals(intent.getStringExtra("pic"))) {
            String path_pic  = new HttpUrl().getIp()+intent.getStringExtra("pic");
            Glide.with(this).load(path_pic).into(imageView1);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        editHeader = (RelativeLayout) findViewById(R.id.edit_header);
        editGender = (RelativeLayout) findViewById(R.id.ll_gender);
        fanhui = (RelativeLayout) findViewById(R.id.rl_fanhui);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        tvEditBirthday = (TextView) findViewById(R.id.tv_edit_birthday);
        gender = (TextView) findViewById(R.id.gender_wolf);
        nick_name = (EditText) findViewById(R.id.et_nickname);
        confirm = (Button) findViewById(R.id.edit_confirm);
    }

    private void setListener() {
        editGender.setOnClickListener(this);
        editHeader.setOnClickListener(this);
        fanhui.setOnClickListener(this);
        tvEditBirthday.setOnClickListener(this);
        confirm.setOnClickListener(this);
        setEtNickname();
    }

    private void setEtNickname() {
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the views registered in setListener.
        switch (v.getId()) {
            case R.id.rl_fanhui:
                finish();
                break;
            case R.id.edit_confirm:
                confirm();
                break;
            case R.id.edit_header:
                showChoosePicDialog();
                break;
            case R.id.ll_gender:
                showGenderDialog();
                break;
            case R.id.tv_edit_birthday:
                chooseBirthday();
                break;
            case R.id.upload_from_local:
                choosePic();
                break;
        }
    }

    private void confirm() {
        // An empty nickname puts an error on the field and sends nothing.
        if ("".equals(nick_name.getText().toString())) {
            nick_name.setError("昵称不能为空");
            nick_name.requestFocus();
        } else {
            //获取uid
            UuidUtil.getLoginInfo(this);
            RequestParams params = new RequestParams();
            params.put("uid", app.uuid);
            params.put("username", nick_name.getText().toString());
            // Converts a label back to its code. A value that is already a code, set by the gender
            // dialog, matches no branch and passes unchanged; for example, "女" from updateData
            // becomes "2".
            if ("男".equals(sex)) {
                sex = "1";
            } else if ("女".equals(sex)) {
                sex = "2";
            } else if ("保密".equals(sex)) {
                sex = "3";
            }
            params.put("sex", sex);
            params.put("birthday", date);
            // The picture is added only after a crop was saved. If the file is missing, the
            // FileNotFoundException is printed and the request still goes out without a picture.
            if(flag_pic == 1){
                Log.i("WOLF","装入上传图片参数");
                try {
                    File myFile = new File(urlpath);
                    params.put("picture", myFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            asyncHttpClient.post(new HttpUrl().getIp() + "buyer.php/Buyer/editInfo", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    T.showShort(EditPersonInfoActivity.this, "联网失败");
                    Log.e("====", "====" + throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("====请求数据", responseString);
                    JSONObject response = JSON.parseObject(responseString);
                    // Code 0 shows a failure and code 1 shows success and closes the screen. Code
                    // 2 means the birthday differs from the first one set. Any other code shows
                    // nothing and keeps the screen open.
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(EditPersonInfoActivity.this, "修改失败");
                    } else if ("1".equals(code)) {
                        T.showShort(EditPersonInfoActivity.this, "修改成功");
                        finish();
                    } else if ("2".equals(code)) {
                        T.showLong(EditPersonInfoActivity.this, "生日与初次设置生日不一致，请重新设置");
                    }
                }
            });
        }
    }

    private void chooseBirthday() {
        // The callback stores the picked values in the fields first, so updateDate and the next
        // picker both see them.
        DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
                year1 = myyear;
                month1 = monthOfYear;
                day1 = dayOfMonth;
                //更新日期
                updateDate();

            }

            //选定日期后，更新日期显示
            private void updateDate() {
                Log.e("===update", "update");
                // Pads to two digits and adds 1 to the zero-based month. For example, year 1990,
                // month1 2, day 5 gives "1990-03-05".
                DecimalFormat df = new DecimalFormat("00");
                String month = df.format(month1 + 1);
                String day = df.format(day1);
                date = year1 + "-" + month + "-" + day;
                tvEditBirthday.setText(date);
            }
        };
        DatePickerDialog dpd1 = new DatePickerDialog(mContext, Datelistener, year1, month1, day1);
        dpd1.show();
    }

    /*跳转图库*/
    private void choosePic() {
        // Opens the GalleryFinal single-picture album. The chosen path is only shown in
        // imageView1; urlpath and flag_pic stay unchanged, so confirm() does not upload it.
        SelectPictureUtils.RadioAlbum(new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                // Only the first result is read, since the album returns a single selection.
                String uri = resultList.get(0).getPhotoPath();
                Glide.with(EditPersonInfoActivity.this).load(uri).into(imageView1);

            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {

            }
        });
    }

    /**
     * 显示选择图片dialog
     */


    private void showChoosePicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // show() comes before the window is customized, because AlertDialog installs its own
        // layout when first shown and would replace an earlier setContentView.
        picDialog = builder.create();
        picDialog.show();

        Window window = picDialog.getWindow();
        // 设置窗口的内容页面,指向自定义布局
        window.setGravity(Gravity.CENTER);
        View v = View.inflate(this, R.layout.dialog_edit_header, null);
        // 点击返回键和周边空白区域关闭dialog
        picDialog.setCanceledOnTouchOutside(true);
        // 设置宽度为屏幕的2/3
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // The width is two thirds of the display width; for example, a 1080-pixel display gives
        // 720.
        lParams.width = (int) (display.getWidth() * 2.0 / 3.0);
        window.setAttributes(lParams);
        window.setContentView(v);

        LinearLayout takePictrue = (LinearLayout) v.findViewById(R.id.take_picture);
        LinearLayout fromLocal = (LinearLayout) v.findViewById(R.id.upload_from_local);

        // 拍照上传
        takePictrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭dialog
                picDialog.dismiss();
                // EXTRA_OUTPUT makes the camera write the full image to the file instead of
                // returning it, and REQUESTCODE_TAKE tells onActivityResult to crop that file.
                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 启动系统相机
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(new File(Environment
                                .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                startActivityForResult(takeIntent, REQUESTCODE_TAKE);
            }
        });

        // 本地相册上传
        fromLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭dialog
                picDialog.dismiss();
                // The chosen image's Uri comes back as data.getData() under REQUESTCODE_PICK.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(pickIntent, REQUESTCODE_PICK);
            }
        });
    }

    /**
     * 性别dialog
     */
    private void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        picDialog = builder.create();
        picDialog.show();

        Window window = picDialog.getWindow();
        // 设置窗口的内容页面,指向自定义布局
        window.setGravity(Gravity.CENTER);
        View v = View.inflate(this, R.layout.dialog_edit_gender, null);
        // 点击返回键和周边空白区域关闭dialog
        picDialog.setCanceledOnTouchOutside(true);
        // 设置宽度为屏幕的90%
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // The width is 90% of the display width; for example, a 1080-pixel display gives 972.
        lParams.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(lParams);
        window.setContentView(v);

        Button man = (Button) v.findViewById(R.id.man);
        Button woman = (Button) v.findViewById(R.id.woman);
        Button secret = (Button) v.findViewById(R.id.secret);

        // 男
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the code directly, not the label; confirm() then sends it unchanged.
                gender.setText("男");
                sex = "1";
                picDialog.dismiss();
            }
        });

        // 女
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender.setText("女");
                sex = "2";
                picDialog.dismiss();
            }
        });

        // 保密
        secret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender.setText("保密");
                sex = "3";
                picDialog.dismiss();
            }
        });

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Camera and gallery results both feed startPhotoZoom, and the crop result then reaches
        // setPicToView.
        switch (requestCode) {
            // 如果是直接从相册获取
            case REQUESTCODE_PICK:
                try {
                    // A cancelled pick gives null data. The resulting NullPointerException is
                    // caught and printed, and no crop starts.
                    startPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            // 如果是调用相机拍照时
            case REQUESTCODE_TAKE:
                // A shot is cropped only when the camera reports RESULT_OK; otherwise the file may
                // not have been written.
                if (resultCode != RESULT_OK) break;
                File temp = new File(Environment.getExternalStorageDirectory()
                        + "/" + IMAGE_FILE_NAME);
                startPhotoZoom(Uri.fromFile(temp));
                break;

            // 取得裁剪后的图片
            case REQUESTCODE_CUTTING:
                // A cancelled crop returns null data and leaves the current avatar and flag_pic as
                // they were.
                if (data != null) {
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {

        // Asks for a 1:1 crop scaled to 300x300. return-data true makes the bitmap come back in
        // the "data" extra that setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是裁剪框宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // 取出裁剪后的图片，保存到文件并显示
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(null, photo);
            // Saving the bitmap to a file gives confirm() a path to upload. Setting flag_pic
            // afterwards marks it for sending.
            urlpath = FileUtil.saveFile(mContext, "temphead.jpg", photo);
            imageView1.setImageDrawable(drawable);
            flag_pic=1;//传入上传照片的参数
        }
    }
}

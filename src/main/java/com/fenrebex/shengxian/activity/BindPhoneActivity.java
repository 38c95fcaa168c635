/*
 * Binds a phone number for a third-party login. The user types a mobile number and requests an SMS
 * code, then submits the number and code along with the "openid" and "type" extras from the
 * launching intent. A TextWatcher keeps the number field split into 3-4-4 digit groups, so every
 * read of the field strips spaces before it validates or sends the number. getCode stores the
 * server's reply in code_back and starts a 60-second countdown on the code button, and
 * submitRegister only calls doRegister once code_back is set. A successful bind saves the login
 * info and opens MainActivity; status 3 forwards the user to ThirdRegisterActivity.
 */
package com.fenrebex.shengxian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.common.Logger;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.BarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.L;
import com.fenrebex.shengxian.utils.RegexUtil;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BarBaseActivity {
    private EditText nameEt;
    private EditText codeEt;
    private TextView codeTv;
    private ImageView removeIv;
    private Button bt;

    private CountDownTimer timer;
    /**
     * Set only when the code request returns status 1. submitRegister will not submit while it is
     * null, so the user must request a code before binding.
     */
    private String code_back;
    private static final int REGISTER_CODE = 1;
    private static final int REGISTER_CODE_COMMIT = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        setTitleString("绑定手机");
        initViews();
    }

    //初始化View控件
    private void initViews() {
        nameEt= getView(R.id.nameEt);
        removeIv= getView(R.id.removeIv);
        codeEt= getView(R.id.codeEt);
        codeTv= getView(R.id.codeTv);
        bt= getView(R.id.bt);
        bt.setOnClickListener(this);
        codeTv.setOnClickListener(this);
        removeIv.setOnClickListener(this);

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null && s.length() != 0){
                    removeIv.setVisibility(View.VISIBLE);
                    // Rebuilds the text as 3-4-4 groups. A space is kept only at positions 3 and 8
                    // and dropped anywhere else, and a space is inserted before the 4th and 9th
                    // character. For example, typing "1381" builds "138", then appending "1" makes
                    // the length 4, so the space goes in before it, giving "138 1".
                    StringBuilder sBuilder = new StringBuilder();
                    for(int i = 0; i < s.length(); i++){
                        if(i != 3 && i != 8
                                && s.charAt(i) == ' '){
                            continue;
                        }else{
                            sBuilder.append(s.charAt(i));
                            if(sBuilder.length() == 4 || sBuilder.length() == 9){
                                if(sBuilder.charAt(sBuilder.length() - 1) != ' '){
                                    sBuilder.insert(sBuilder.length() - 1, ' ');
                                }
                            }
                        }
                    }
                    // Rewrites only when the formatted text differs. setText fires this watcher
                    // again, and because the text is already formatted on that second pass, the
                    // recursion stops.
                    if(!sBuilder.toString().equals(s.toString())){
                        // The caret goes one past the edited position in the formatted text. It
                        // moves forward over an inserted space when typing, back over it when
                        // deleting, and back one when a single character was removed. Typing the
                        // 4th digit after "138" gives start 3 and before 0, with a space now at
                        // index 3, so index becomes 5, just after the new digit.
                        int index = start + 1;
                        if(sBuilder.charAt(start) == ' '){
                            if(before == 0){
                                index++;
                            }else{
                                index--;
                            }
                        }else{
                            if(before == 1){
                                index--;
                            }
                        }
                        nameEt.setText(sBuilder.toString());
                        nameEt.setSelection(index);
                    }
                }else {
                    removeIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.removeIv:
                nameEt.setText("");
                removeIv.setVisibility(View.GONE);
                break;
            case R.id.codeTv:   //获取验证码
                getVeriCode();
                break;
            case R.id.bt:
                submitRegister();
                break;
        }
    }

    private void getVeriCode(){
        String oldLoginName = nameEt.getText().toString();
        L.l(oldLoginName);
        // An empty field gets an inline error and focus, and no request is sent.
        if (oldLoginName.isEmpty() | oldLoginName.equals("")) {
            nameEt.setError("请输入手机号");
            nameEt.requestFocus();
        } else {
            // Splitting on single spaces and joining the pieces removes the group separators, so
            // "138 1234 5678" is validated as "13812345678".
            String array[] = oldLoginName.split(" ");
            oldLoginName = "";
            for (int i = 0; i < array.length; i++) {
                oldLoginName += array[i];
            }
            L.l(oldLoginName);
            if (RegexUtil.validateMobileNumber(oldLoginName)) {
                getCode();
            } else {
                ShowToast("请输入正确的手机号");
            }
        }
    }

    private void getCode(){
        RequestParams params = new RequestParams();
        //组装参数
        params.put("tel", nameEt.getText().toString().replace(" ", ""));
        params.put("type", "4");
        MyHttpClient.get("Buyer/gainCode", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Status 1 starts the countdown and keeps the "list" value, while 0 and 2 only
                    // show a toast. Any other status shows nothing, and a response missing these
                    // fields ends in the empty catch with no message.
                    String status = response.getString("code").toString();
                    if ("0".equals(status)) {

                        T.showShort(BindPhoneActivity.this, "获取验证码失败0");
                    } else if ("1".equals(status)) {

                        T.showShort(BindPhoneActivity.this, "获取验证码成功");
                        countDown();
                        code_back = response.getString("list").toString();
                    } else if ("2".equals(status)) {

                        T.showShort(BindPhoneActivity.this, "手机号已注册");
                        Logger.logD("WOLF", "手机号已注册");
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(BindPhoneActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(BindPhoneActivity.this, "获取验证码失败1");
            }
        });
    }
    //验证码倒计时
    private void countDown(){
        // Counts down 60 seconds in 1-second ticks. Each tick disables the button, greys it and
        // shows whole seconds left, so 59999 ms shows "59s". onFinish re-enables it and restores
        // the colour and label.
        timer=new CountDownTimer(60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeTv.setEnabled(false);
                codeTv.setBackgroundColor(Color.GRAY);
                codeTv.setText(millisUntilFinished/1000+"s");
            }

            @Override
            public void onFinish() {
                codeTv.setEnabled(true);
                codeTv.setBackgroundColor(Color.parseColor("#57C3E9"));
                codeTv.setText("获取验证码");
            }
        }.start();
    }

    private void submitRegister(){
        // trim removes only outer spaces; the split and join below remove the inner group spaces.
        String registerName = nameEt.getText().toString().trim();
        L.l(registerName);

        if (registerName.isEmpty() | registerName.equals("")) {
            nameEt.setError("请输入手机号");
            nameEt.requestFocus();
        } else {
            String array[] = registerName.split(" ");
            registerName = "";
            for (int i = 0; i < array.length; i++) {
                registerName += array[i];
            }
            L.l(registerName);
            if (!RegexUtil.validateMobileNumber(registerName)) {
                nameEt.setError("请输入正确的手机号码");
                nameEt.requestFocus();
            } else {
                String registerCode = codeEt.getText().toString().trim();
                if (registerCode.isEmpty() | registerCode.equals("")) {
                    codeEt.setError("请输入验证码");
                    codeEt.requestFocus();
                } else {
                    // Only checks that a code was requested. The typed code itself is checked by
                    // the server in doRegister, which answers status 2 when it does not match.
                    if (code_back != null) {
                        // 验证码由服务器校验
                        doRegister();
                    } else {
                        codeEt.setError("验证码错误");
                        codeEt.requestFocus();
                    }//验证码输入错误
                }//验证码输入
            }//手机号正确
        }//手机号输入
    }

    private void doRegister(){
        RequestParams params = new RequestParams();
        //组装参数
        params.put("tel", nameEt.getText().toString().replace(" ", ""));
        params.put("auth_code", codeEt.getText().toString().trim());
        // open_id and type are read from the launching intent's "openid" and "type" extras and
        // sent unchanged. The same extras are passed on again when the server answers status 3.
        params.put("open_id", getIntent().getStringExtra("openid"));
        params.put("type", getIntent().getStringExtra("type"));
        MyHttpClient.post("Buyer/thirdZhuce", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Status 1 logs the user in and 2 leaves the user here to retry the code.
                    // Status 3 hands over to ThirdRegisterActivity. Other values, or a response
                    // without "code", show nothing.
                    String status = response.getString("code").toString();
                    if ("0".equals(status)) {

                        T.showShort(BindPhoneActivity.this, "绑定失败");
                    } else if ("1".equals(status)) {
                        T.showShort(BindPhoneActivity.this, "绑定成功");
                        // Stores the server's account id and the spaceless phone number in the app
                        // fields before UuidUtil.saveLoginInfo persists them. finish then removes
                        // this screen so that back does not return to it.
                        app.uuid =response.getJSONObject("list").getString("id");
                        app.username=nameEt.getText().toString().replace(" ","");
                        UuidUtil.saveLoginInfo(BindPhoneActivity.this);
                        Intent intent_home = new Intent(BindPhoneActivity.this,MainActivity.class);
                        startActivity(intent_home);
                        finish();
                    } else if ("2".equals(status)) {

                        T.showShort(BindPhoneActivity.this, "验证码不正确");

                    } else if ("3".equals(status)) {
                        T.showShort(BindPhoneActivity.this, "该手机未注册");
                        // Forwards the same type and openid extras so that ThirdRegisterActivity
                        // can continue with the same third-party login, then closes this screen.
                        Intent intent_home = new Intent(BindPhoneActivity.this,ThirdRegisterActivity.class);
                        intent_home.putExtra("type",getIntent().getStringExtra("type"));
                        intent_home.putExtra("openid",getIntent().getStringExtra("openid"));
                        startActivity(intent_home);
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(BindPhoneActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(BindPhoneActivity.this, "获取验证码失败1");
            }
        });
    }
}

/*
 * Runs the phone-number registration screen. As the user types, the account field is reformatted
 * into groups such as 138 1234 5678. A verification code is requested from Buyer/gainCode, and the
 * form is posted to Buyer/zhuce. A successful code request stores the server's list value in
 * code_back and starts a 60-second countdown on the code button, and submitRegister will not post
 * until code_back is set. Spaces are stripped from the number before it is validated or sent, and
 * the screen closes only after a successful registration.
 */
package com.fenrebex.shengxian.activity;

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
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.L;
import com.fenrebex.shengxian.utils.RegexUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BarBaseActivity {

    private static final int REGISTER_CODE = 1;
    private static final int REGISTER_CODE_COMMIT = 2;
    private EditText nameEt;
    private TextView codeTv;
    private ImageView removeIv;
    private EditText codeEt;
    private EditText PswEt;
    private EditText confirmPswEt;
    private Button bt;
    /**
     * Set from the list field of a successful code response. submitRegister calls doRegister only
     * once this is non-null, so a code must have been requested in this activity first.
     */
    private String code_back;
    /**
     * Holds the 60-second countdown that starts after a code is sent.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitleString("注册");
        initViews();
    }

    private void initViews() {
        nameEt = (EditText) getView(R.id.nameEt);
        removeIv = (ImageView) getView(R.id.removeIv);
        codeEt = (EditText) getView(R.id.codeEt);
        codeTv = (TextView) getView(R.id.codeTv);
        PswEt = (EditText) getView(R.id.PswEt);
        confirmPswEt = (EditText) getView(R.id.confirmPswEt);
        bt = (Button) getView(R.id.bt);


        // The activity handles these three clicks itself, and onClick tells them apart by view id.
        bt.setOnClickListener(this);
        codeTv.setOnClickListener(this);
        removeIv.setOnClickListener(this);

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // The clear icon is shown only while the account field has text.
                if (s == null || s.length() == 0) {
                    // 将清空按钮置为不可见
                    removeIv.setVisibility(View.GONE);
                } else {
                    removeIv.setVisibility(View.VISIBLE);

                    // 更改字符时，光标所在的位置的改变
                    // 改变编辑框的字符串
                    StringBuilder stringBuilder = new StringBuilder();
                    // Rebuilds the text so spaces sit only at indexes 3 and 8. Spaces anywhere
                    // else are dropped, and when the builder reaches length 4 or 9 with a
                    // non-space last, a space is inserted before that last character. Example:
                    // typing 13812345678 gives 138 1234 5678.
                    for (int i = 0; i < s.length(); i++) {
                        if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                            continue;
                        } else {
                            stringBuilder.append(s.charAt(i));
                            if (stringBuilder.length() == 4 || stringBuilder.length() == 9) {
                                if (stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
                                    stringBuilder.insert(stringBuilder.length() - 1,
                                            ' ');
                                }
                            }
                        }
                    }
                    // 改变之后字符串不等于原先字符串的时候进行改变
                    if (!stringBuilder.toString().equals(s.toString())) {
                        // The text is rewritten only when it changed. setText below fires
                        // onTextChanged again, and that second pass stops here because the text
                        // then already matches. The cursor goes just after the edited position and
                        // skips an inserted space. Example: typing the fourth digit of 1381 gives
                        // start 3 and before 0, and the builder holds 138 1 with a space at index
                        // 3, so index becomes 5, just after the new digit. Deleting one character
                        // where start is not a space moves the cursor back to start.
                        int index = start + 1;
                        if (stringBuilder.charAt(start) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            if (before == 1) {
                                index--;
                            }
                        }
                        nameEt.setText(stringBuilder.toString());
                        nameEt.setSelection(index);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.removeIv:
                // Setting empty text also runs the watcher, which hides the icon for an empty
                // field as well.
                nameEt.setText("");
                removeIv.setVisibility(View.GONE);
                break;
            case R.id.codeTv:
                // 获取验证码
                getVeriCode();
                break;
            case R.id.bt:
                // 提交注册信息
                submitRegister();
                break;

        }
    }

    /**
     * 获取验证码
     */
    private void getVeriCode() {
        // The raw field text still contains the display spaces, which the split and join below
        // remove before the mobile-number check.
        String username = nameEt.getText().toString();
        L.l(username);

        if (username.isEmpty() | username.equals("")) {
            nameEt.setError("请输入账号");
            nameEt.requestFocus();
            return;
        } else {
            //判断是否为手机号
            String[] split = username.split(" ");
            String phoneNumber = "";
            // Joining the space-separated parts drops the formatting spaces, so 138 1234 5678
            // becomes 13812345678.
            for (int i = 0; i < split.length; i++) {
                phoneNumber += split[i];
            }
            L.l(phoneNumber);
            // A valid number starts the request and returns here, and any other number falls
            // through to the message.
            if (RegexUtil.validateMobileNumber(phoneNumber)) {
                //获取验证码
                getCode();
                return;
            }
            ShowToast("请输入正确的手机号");
        }
    }
    private void getCode() {
        //获取验证码
        RequestParams params = new RequestParams();
        // The number is sent without spaces, and type 1 is passed on every code request made here.
        params.put("tel", nameEt.getText().toString().replace(" ", ""));
        params.put("type", "1");
        MyHttpClient.get("Buyer/gainCode", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String result = response.getString("code").toString();
                    // Result 1 starts the countdown and stores the code reply, while 0 and 2 only
                    // show a message. An unknown result, or a missing field that throws
                    // JSONException, shows nothing.
                    if ("0".equals(result)) {
                        T.showShort(RegisterActivity.this, "获取验证码失败0");
                    } else if ("1".equals(result)) {
                        T.showShort(RegisterActivity.this, "获取验证码成功");
                        //开启倒计时
                        countDown();
                        code_back = response.getString("list").toString();

                    } else if ("2".equals(result)) {
                        T.showShort(RegisterActivity.this, "手机号已注册");
                        Logger.logD("WOLF", "手机号已注册");

                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(RegisterActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(RegisterActivity.this, "获取验证码失败1");
            }

        });
    }

    /**
     * 验证码倒计时
     */
    private void countDown() {

        // Counts down 60 seconds in 1-second ticks. While it ticks, the code button is disabled,
        // gray and shows the whole seconds left, so 59999 ms shows 59s. onFinish re-enables the
        // button with the blue color and the request label.
        timer = new CountDownTimer(1000 * 60, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                codeTv.setEnabled(false);
                codeTv.setBackgroundColor(Color.GRAY);
                codeTv.setText(millisUntilFinished / 1000 + "s");

            }

            @Override
            public void onFinish() {
                codeTv.setEnabled(true);
                codeTv.setBackgroundColor(Color.parseColor("#57C3E9"));
                codeTv.setText("获取验证码");
            }

        }.start();
    }


    /**
     * 提交注册信息
     */
    private void submitRegister() {
        // Checks run in a fixed order: account, phone format, code, password, confirmation, match,
        // then code_back. The first check that fails sets an error on its field and ends the
        // method without sending anything.
        String name = nameEt.getText().toString().trim();
        L.l(name);
        if (name.isEmpty() | name.equals("")) {
            nameEt.setError("请输入账号");
            nameEt.requestFocus();
        } else {
            //判断是否为手机号
            String[] split = name.split(" ");
            String phoneNumber = "";
            for (int i = 0; i < split.length; i++) {
                phoneNumber += split[i];
            }
            L.l(phoneNumber);
            if (!RegexUtil.validateMobileNumber(phoneNumber)) {
                nameEt.setError("请输入正确的手机号码");
                nameEt.requestFocus();
            } else {
                String mcode = codeEt.getText().toString().trim();
                if (mcode.isEmpty() | mcode.equals("")) {
                    codeEt.setError("请输入验证码");
                    codeEt.requestFocus();
                } else {
                    //密码
                    String Psw = PswEt.getText().toString().trim();
                    if (Psw.isEmpty() | Psw.equals("")) {
                        PswEt.setError("请输入密码");
                        PswEt.requestFocus();
                    } else if (!RegexUtil.validatePassword(Psw)) {
                        PswEt.setError("密码由数字、符号、字母组成，至少6位");
                        PswEt.requestFocus();
                    } else {
                        //确认密码
                        String confirmPsw = confirmPswEt.getText().toString().trim();
                        if (confirmPsw.isEmpty() | confirmPsw.equals("")) {
                            confirmPswEt.setError("请输入密码");
                            confirmPswEt.requestFocus();
                        } else if (!RegexUtil.validatePassword(confirmPsw)) {
                            confirmPswEt.setError("密码由数字、符号、字母组成，至少6位");
                            confirmPswEt.requestFocus();
                        } else if (!Psw.equals(confirmPsw)) {
                                confirmPswEt.setError("两次密码不相同");
                        } else if(code_back != null){
                            //提交注册，验证码由服务器校验
                            doRegister();
                            return;
                        } else {
                            // This is reached when both passwords are valid and match but no code
                            // reply has been stored yet.
                            codeEt.setError("验证码错误");
                            codeEt.requestFocus();
                        }
                    }
                }
            }
        }
    }

    // 注册
    private void doRegister() {
        RequestParams params = new RequestParams();
        // The request sends the unspaced number, the trimmed code and the confirmation field's
        // text as the password.
        params.put("tel", nameEt.getText().toString().replace(" ", ""));
        params.put("auth_code", codeEt.getText().toString().trim());
        params.put("password", confirmPswEt.getText().toString());
        MyHttpClient.post("Buyer/zhuce", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String result = response.getString("code").toString();
                    // Only result 1 closes the screen, while 0 and 2 leave the form open for
                    // another attempt.
                    if ("0".equals(result)) {
                        T.showShort(RegisterActivity.this, "注册失败0");
                    } else if ("1".equals(result)) {
                        T.showShort(RegisterActivity.this, "注册成功");
                        finish();
                    } else if ("2".equals(result)) {
                        T.showShort(RegisterActivity.this, "该手机号已被注册");
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(RegisterActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(RegisterActivity.this, "获取验证码失败1");
            }

        });
    }

}

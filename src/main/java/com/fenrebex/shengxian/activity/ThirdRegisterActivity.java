/*
 * Completes a sign-up that began with a third-party login. The user enters a phone number and a
 * password twice, and the account is created with the type and openid passed in the starting
 * Intent. While the user types, the phone field is rewritten into 3-4-4 groups separated by
 * spaces. The submit button runs submitRegister, which checks the fields in order and calls
 * doRegister only if all pass. A successful response stores the returned id and credentials in
 * app, saves them with UuidUtil and opens MainActivity.
 */
package com.fenrebex.shengxian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

public class ThirdRegisterActivity extends BarBaseActivity {
    private EditText nameEt;
    private ImageView removeIv;
    private EditText PswEt;
    private EditText confirmPswEt;

    private String code_back;
    private Button bt;

    private CountDownTimer timer;

    private static final int REGISTER_CODE = 1;
    private static final int REGISTER_CODE_COMMIT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_third);
        setTitleString("三方注册");
        initViews();
    }

    private void initViews() {
        nameEt = (EditText) getView(R.id.nameEt);
        removeIv = (ImageView) getView(R.id.removeIv);
        PswEt = (EditText) getView(R.id.PswEt);
        confirmPswEt = (EditText) getView(R.id.confirmPswEt);
        bt = (Button) getView(R.id.bt);
        bt.setOnClickListener(this);
        removeIv.setOnClickListener(this);
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Rebuilds the text so spaces sit only at index 3 and 8: stray spaces are dropped,
                // and a space is inserted before the 4th and 9th kept character, so "13812345678"
                // becomes "138 1234 5678". Setting the rebuilt text calls this method again, but
                // then sb equals s and nothing is set, which stops the recursion.
                if (s != null && s.length() != 0) {
                    removeIv.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                            continue;
                        } else {
                            sb.append(s.charAt(i));
                            if ((sb.length() == 4 || sb.length() == 9)
                                    && sb.charAt(sb.length() - 1) != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }
                    if (!sb.toString().equals(s.toString())) {
                        // Places the cursor after the rewrite: index starts just after the changed
                        // character and shifts across an inserted or removed space. For example,
                        // typing "1" after "138" gives start 3 and sb "138 1"; sb.charAt(3) is a
                        // space and before is 0, so index becomes 5, right after the new digit.
                        int index = start + 1;
                        if (sb.charAt(start) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            // A one-character deletion with no space at start moves the cursor
                            // back to where the deleted character was.
                            if (before == 1) {
                                index--;
                            }
                        }
                        nameEt.setText(sb.toString());
                        nameEt.setSelection(index);
                    }
                } else {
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
        switch (v.getId()) {
            case R.id.removeIv:
                nameEt.setText("");
                removeIv.setVisibility(View.GONE);
                break;
            case R.id.bt:
                submitRegister();
                break;
            default:
                break;
        }

    }

    /**
     * Validates in a fixed order: phone present, phone format, password present and valid,
     * confirmation present and valid, then the two passwords equal. The first failing field gets
     * an error and focus, and nothing after it is checked.
     */
    private void submitRegister() {
        // validate
        String phone = nameEt.getText().toString().trim();
        L.l(phone);
        if (phone.isEmpty() | phone.equals("")) {
            nameEt.setError("请输入账号");
            nameEt.requestFocus();
        } else {
            // Removes the display spaces before the format check, so "138 1234 5678" becomes
            // "13812345678".
            String[] splitKey = phone.split(" ");
            phone = "";
            for (int i = 0; i < splitKey.length; i++) {
                phone += splitKey[i];
            }
            L.l(phone);
            if (!RegexUtil.validateMobileNumber(phone)) {
                nameEt.setError("请输入正确的手机号码");
                nameEt.requestFocus();
            } else {
                String password = PswEt.getText().toString().trim();
                if (password.isEmpty() | password.equals("")) {
                    PswEt.setError("请输入密码");
                    PswEt.requestFocus();
                } else if (!RegexUtil.validatePassword(password)) {
                    PswEt.setError("密码由数字、符号、字母组成，至少6位");
                    PswEt.requestFocus();
                } else {
                    String confirmPsw = confirmPswEt.getText().toString()
                            .trim();
                    if (confirmPsw.isEmpty() | confirmPsw.equals("")) {
                        confirmPswEt.setError("请输入密码");
                        confirmPswEt.requestFocus();
                    } else if (!RegexUtil.validatePassword(confirmPsw)) {
                        confirmPswEt.setError("密码由数字、符号、字母组成，至少6位");
                        confirmPswEt.requestFocus();
                    } else if (!password.equals(confirmPsw)) {
                        confirmPswEt.setError("两次密码不相同");
                    } else {
                        doRegister();
                    }
                }

            }
        }
    }

    /**
     * Sends the phone with spaces stripped, the "type" and "openid" extras from the Intent that
     * started this activity, and the confirmation password, which submitRegister has already
     * compared with the first one.
     */
    private void doRegister() {
        RequestParams params = new RequestParams();
        params.put("tel", nameEt.getText().toString().replace(" ", ""));
        params.put("type", getIntent().getStringExtra("type"));
        params.put("open_id", getIntent().getStringExtra("openid"));
        params.put("password", confirmPswEt.getText().toString());
        MyHttpClient.post("Buyer/thirdUser", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    // Code "0" only shows a message, and a code that is neither "0" nor "1" does
                    // nothing.
                    if ("0".equals(code)) {
                        T.showShort(ThirdRegisterActivity.this, "注册失败0");
                    } else if ("1".equals(code)) {
                        T.showShort(ThirdRegisterActivity.this, "注册成功");
                        // On code "1", the id inside "list" becomes the logged-in user id.
                        // Username and password are set alongside it before saveLoginInfo stores
                        // them, and finish removes this screen from the back stack.
                        app.uuid = response.getJSONObject("list").getString("id");
                        app.username = nameEt.getText().toString().replace(" ", "");
                        app.password = confirmPswEt.getText().toString();
                        UuidUtil.saveLoginInfo(ThirdRegisterActivity.this);
                        Intent intent = new Intent(ThirdRegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(ThirdRegisterActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(ThirdRegisterActivity.this, "获取验证码失败1");
            }
        });
    }
}

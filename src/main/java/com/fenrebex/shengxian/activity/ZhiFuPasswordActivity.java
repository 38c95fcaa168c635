/*
 * Runs a form for setting a new password, verified by a code sent to a phone number. The code
 * button checks the phone field and requests a code from "Buyer/gainCode". A successful reply's
 * "list" value is stored in code_back. The next button checks phone, code and password in turn,
 * then posts them to "Shop/findPwd". On success it returns to MainActivity with CLEAR_TOP and
 * closes this screen.
 */
package com.fenrebex.shengxian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.RegexUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiFuPasswordActivity extends NoBarBaseActivity implements View.OnClickListener {


    private ImageView back;
    private EditText phoneEt, codeEt, passwordEt;
    private Button codeBt, nextBt;
    /**
     * Value of "list" from a successful gainCode reply. It stays null until one arrives.
     */
    private String code_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_fu_password);

        initView();
        setListener();
    }

    private void setListener() {
        back.setOnClickListener(this);
        codeBt.setOnClickListener(this);
        nextBt.setOnClickListener(this);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        codeEt = (EditText) findViewById(R.id.codeEt);
        codeBt = (Button) findViewById(R.id.codeBt);
        nextBt = (Button) findViewById(R.id.nextBt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Log.i("WOLF", "finish");
                finish();
                break;
            case R.id.codeBt:
                // Emptiness is checked before format so each case gets its own message. Only a
                // phone accepted by RegexUtil reaches gainCode.
                if ("".equals(phoneEt.getText().toString())) {
                    phoneEt.setError("请先填写手机号");
                    phoneEt.requestFocus();
                } else {
                    // 验证手机号格式是否正确
                    if (!RegexUtil.validateMobileNumber(phoneEt.getText().toString())) {
                        phoneEt.setError("手机号格式不正确");
                        phoneEt.requestFocus();
                    } else {
                        gainCode();
                    }
                }
                break;
            case R.id.nextBt:
                // 手机号不能为空
                if ("".equals(phoneEt.getText().toString())) {
                    phoneEt.setError("手机号不能为空");
                    phoneEt.requestFocus();
                } else {
                    // 验证手机号格式是否正确
                    if (!RegexUtil.validateMobileNumber(phoneEt.getText().toString())) {
                        phoneEt.setError("手机号格式不正确");
                        phoneEt.requestFocus();
                    } else {
                        // 验证码不能为空
                        if ("".equals(codeEt.getText().toString())) {
                            codeEt.setError("验证码不能为空");
                            codeEt.requestFocus();
                        } else {
                            if (code_back == null) {
                                T.showShort(this, "验证码错误");
                            }
                            // 密码不能为空
                            if ("".equals(passwordEt.getText().toString())) {
                                passwordEt.setError("密码不能为空");
                                passwordEt.requestFocus();
                            } else {
                                // Example: "12345" has length 5 and is rejected; "123456" passes
                                // on to findPwd.
                                if (passwordEt.getText().toString().length() < 6) {
                                    passwordEt.setError("密码必须为6位数");
                                    passwordEt.requestFocus();
                                } else {
                                    findPwd();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    private void gainCode() {
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        RequestParams params = new RequestParams();
        // Spaces are stripped before sending, e.g. "12 34" is sent as "1234".
        params.put("tel", phoneEt.getText().toString().replace(" ", ""));
        params.put("type", "3");

        MyHttpClient.get("Buyer/gainCode", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(ZhiFuPasswordActivity.this, "获取验证码失败0");
                    } else if ("1".equals(code)) {
                        T.showShort(ZhiFuPasswordActivity.this, "获取验证码成功");
                        // Only a reply with code "1" sets code_back. A code "0" reply or a parse
                        // failure leaves the previous value.
                        code_back = response.getString("list").toString();
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(ZhiFuPasswordActivity.this, "联网失败");
            }
        });
    }


    //   忘记密码
    private void findPwd() {
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        RequestParams params = new RequestParams();
        // All three values are stripped of spaces. The auth_code sent is the text the user typed.
        params.put("new_pwd", passwordEt.getText().toString().replace(" ", ""));
        params.put("tel", phoneEt.getText().toString().replace(" ", ""));
        params.put("auth_code", codeEt.getText().toString().replace(" ", ""));

        // Sent as a POST, unlike the code request, which is a GET.
        MyHttpClient.post("Shop/findPwd", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(ZhiFuPasswordActivity.this, "修改失败");
                    } else if ("1".equals(code)) {
                        T.showShort(ZhiFuPasswordActivity.this, "修改成功");
                        Intent intent = new Intent();
                        intent.setClass(ZhiFuPasswordActivity.this, MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity to the front and removes the
                        // activities above it in the task. finish() also closes this one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(ZhiFuPasswordActivity.this, "联网失败");
            }
        });
    }
}

/*
 * Login screen with two routes. The phone-and-password route checks both fields, posts them to
 * Buyer/login, and on code "1" stores the returned user id and the credentials in app, saves them,
 * and closes. The QQ and WeChat buttons ask the social SDK for platform info. Its onComplete
 * forwards the platform type and openid to BindPhoneActivity and closes this screen. The register
 * and forgot-password links just open their own screens.
 */
package com.fenrebex.shengxian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenrebex.auxiliary.Utils.BarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 登录：手机号加密码，或QQ、微信授权后去绑定手机。登录成功后回到打开它的页面，
 * MainActivity.index = 1 让首页重新读取登录信息和数据。
 */
public class LoginActivity extends BarBaseActivity {
    private EditText nameEt;
    private EditText PswEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleString("登录");
        nameEt = (EditText) getView(R.id.nameEt);
        PswEt = (EditText) getView(R.id.PswEt);
        getView(R.id.bt).setOnClickListener(this);
        getView(R.id.tv_register).setOnClickListener(this);
        getView(R.id.tv_forget).setOnClickListener(this);
        getView(R.id.tv_qq).setOnClickListener(this);
        getView(R.id.tv_weixin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt:
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, RetrievePasswordActivity.class));
                break;
            case R.id.tv_qq:
                // Authorization and the platform's user info are returned asynchronously to
                // authListener.onComplete.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.tv_weixin:
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
        }
    }

    private void login() {
        // Every space is removed from the account, so "123 456" becomes "123456". The password is
        // only trimmed at its ends and keeps any inner spaces.
        final String tel = nameEt.getText().toString().replace(" ", "");
        final String password = PswEt.getText().toString().trim();
        // The account is checked first, so when both fields are empty only the account field shows
        // an error and takes focus.
        if (tel.isEmpty()) {
            nameEt.setError("请输入账号");
            nameEt.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            PswEt.setError("请输入密码");
            PswEt.requestFocus();
            return;
        }
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        RequestParams params = new RequestParams();
        params.put("tel", tel);
        params.put("password", password);
        MyHttpClient.post("Buyer/login", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                // A reply without code, or a code "1" without list.id, ends in the swallowed
                // JSONException, with only the dialog hidden.
                try {
                    String code = response.getString("code");
                    if ("0".equals(code)) {
                        T.showShort(LoginActivity.this, "手机号或密码错误");
                    } else if ("1".equals(code)) {
                        T.showShort(LoginActivity.this, "登录成功");
                        // The user id comes from the reply's list.id. All three app fields are set
                        // before saveLoginInfo runs.
                        app.uuid = response.getJSONObject("list").getString("id");
                        app.username = tel;
                        app.password = password;
                        UuidUtil.saveLoginInfo(LoginActivity.this);
                        // Set before finish, so the value is already in place when the previous
                        // screen comes back to the front.
                        MainActivity.index = 1;
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(LoginActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                T.showShort(LoginActivity.this, "登录失败");
            }
        });
    }

    /**
     * 三方授权成功后带着平台类型（"1" QQ，"2" 微信）和 openid 去绑定手机。
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Only the QQ and WeChat buttons start authorization, so any platform other than QQ is
            // sent as "2". A missing openid is forwarded as a null extra.
            Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
            intent.putExtra("type", platform == SHARE_MEDIA.QQ ? "1" : "2");
            intent.putExtra("openid", data.get("openid"));
            startActivity(intent);
            // Finishing here means going back from phone binding skips the login screen.
            finish();
        }
    };
}

/*
 * A feedback screen: the user types a message, and submitting it posts the text together with
 * app.username as the phone and the launching intent's "nickname" extra as the name. Server code
 * "1" shows a success toast, then clears the field and closes the screen 800 ms later. Code "0" or
 * a failure only shows a toast and keeps the text so it can be sent again.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sdsmdg.tastytoast.TastyToast;
import com.fenrebex.auxiliary.Utils.PersonBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceActivity extends PersonBarBaseActivity {

    private Button btSubmitAdvice;

    private EditText etAdvice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advise);

        // setTitleString and getView come from PersonBarBaseActivity, which supplies the title bar
        // this layout sits under.
        setTitleString("意见建议");

        initView();

        setListener();
    }

    private void initView() {
        btSubmitAdvice = (Button) getView(R.id.bt_submit_advice);
        etAdvice = (EditText) getView(R.id.et_advice);
    }

    private void setListener() {

        btSubmitAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exact empty string blocks sending; text of only spaces is posted.
                if(etAdvice.getText().toString().equals("")){
                    TastyToast.makeText(AdviceActivity.this, "内容不能为空",
                            1, 2);
                } else {
                    conmitData();
                }

            }
        });
    }

    private void conmitData() {
        // The nickname is read at submit time from the launching intent, so it is null if the
        // caller passed no "nickname" extra.
        String nickname = getIntent().getStringExtra("nickname");
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        // The phone field is filled from the shared app.username.
        params.put("tel", app.username);
        params.put("username", nickname);
        params.put("content", etAdvice.getText().toString());
        MyHttpClient.post("Buyer/feedback", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(AdviceActivity.this, "提交失败");
                    } else if ("1".equals(code)){
                        TastyToast.makeText(AdviceActivity.this, "提交成功",
                                            1, 1);
                        // The field is cleared and the screen closed 800 ms after the success
                        // toast, so the toast appears while the form is still on screen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                etAdvice.setText("");
                                finish();
                            }
                        }, 800);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(AdviceActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(AdviceActivity.this, "发送失败");
            }
        });
    }
}

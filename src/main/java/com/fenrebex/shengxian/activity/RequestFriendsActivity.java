/*
 * Sends a friend request, with a typed message, to the user whose id arrives in the friend_id
 * intent extra. The send button calls Buyer/sendAsk with the current uid, that friend id and the
 * text, and the back area just closes the screen.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请好友
 *
 */

public class RequestFriendsActivity extends AppCompatActivity {
    private EditText et_content;
    private Button bt_send;
    private RelativeLayout rl_back;
    /**
     * Target user id, read once at creation and reused for every send.
     */
    private String friend_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_friends);
        friend_id = getIntent().getStringExtra("friend_id");
        initView();
        setListener();

    }

    private void initView() {
        et_content = (EditText) findViewById(R.id.et_content);
        bt_send = (Button) findViewById(R.id.bt_send);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
    }

    private void setListener() {
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSend();
            }
        });
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void doSend() {
        // Called before app.uuid is read for the uid parameter.
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("friend_id", friend_id);
        // The text is sent as typed, including when it is empty.
        params.put("content", et_content.getText().toString());
        MyHttpClient.get("Buyer/sendAsk", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    String result = response.getString("code").toString();
                    // Only code 1 closes the screen. Codes 0, 2 and 3 show a message and keep the
                    // screen open so the user can retry, and any other code shows nothing.
                    if ("0".equals(result)) {
                        T.showShort(RequestFriendsActivity.this, "发送失败");
                    } else if ("1".equals(result)) {
                        T.showShort(RequestFriendsActivity.this, "发送成功!");
                        finish();
                    } else if ("2".equals(result)) {
                        T.showShort(RequestFriendsActivity.this, "不能添加自己为好友");
                    } else if ("3".equals(result)) {
                        T.showShort(RequestFriendsActivity.this, "该好友已发送过申请");
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                T.showShort(RequestFriendsActivity.this, "联网失败");
            }
        });
    }
}

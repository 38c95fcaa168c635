/*
 * Shows the user's three message categories, friend requests, system messages and logistics, as
 * one list row each. onCreate shows a loading dialog and sends the Buyer/myMsg request with the
 * logged-in uid. On code "1", setMessageData turns the response's list object into MessageType
 * rows in the order friend, system, logistics, and setAdapter binds them. That order matters,
 * because the item click handler maps positions 0, 1 and 2 to the friend-request, system and
 * logistics screens.
 */
package com.fenrebex.shengxian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.DateUtils;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.MessageAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.MessageType;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends NoBarBaseActivity {
    private RelativeLayout fanhui;
    private ListView lvMessage;
    private List<MessageType> list = new ArrayList<>();
    private MessageAdapter adapter;
    /**
     * The response's list object, kept from onSuccess for setMessageData to read.
     */
    private JSONObject jsonObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        getData();
        setListener();
    }

    /**
     * 获取我的消息
     */
    private void getData() {
        // Loads the saved login before app.uuid is read for the uid parameter.
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);

        MyHttpClient.get("Buyer/myMsg", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The dialog closes on both success and failure before the response is read.
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    // Code "0" shows a toast and leaves the list empty; a code other than "0" or
                    // "1" only closes the dialog.
                    if ("0".equals(code)) {
                        T.showShort(MessageActivity.this, "获取消息失败");
                    } else if ("1".equals(code)) {
                        Log.i("WOLF", "成功：" + response.toString());
                        jsonObj = response.getJSONObject("list");
                        setMessageData();
                        setAdapter();

                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(MessageActivity.this, "联网失败");
            }
        });
    }

    /**
     * 解析好友、系统、物流三类消息数据
     */
    private void setMessageData() {
        Log.i("WOLF", list.size() + "size1");
        // Each pass reads one category. A missing key throws JSONException and break ends the
        // loop, so the rows after it are not added and the list can come up short.
        for (int i = 0; i < 3; i++) {
            try {
                if (i == 0) {
                    String content = jsonObj.getJSONObject("friend").getString("content");
                   String time= jsonObj.getJSONObject("friend").getString("time");

                    // time is in seconds; appending "000" multiplies it by 1000 to give
                    // milliseconds, so "60" becomes 60000.
                    String my_time=DateUtils.translateDate(Long.valueOf(time+"000"));

                    // Empty content means there is no message of that kind, so its time is blanked
                    // too while the row still shows.
                    if ("".equals(content)) {
                     my_time="";
                    }

                    MessageType m = new MessageType(R.mipmap.haoyou_message, "好友添加", content, my_time);
                    list.add(m);
                } else if (i == 1) {
                    String content = jsonObj.getJSONObject("system").getString("content");
                    String time= jsonObj.getJSONObject("system").getString("time");

                    String my_time=DateUtils.translateDate(Long.valueOf(time+"000"));

                    if ("".equals(content)) {
                        my_time="";
                    }

                    MessageType m = new MessageType(R.mipmap.system, "系统消息", content, my_time);
                    list.add(m);
                } else {
                    String content = jsonObj.getJSONObject("logistics").getString("content");
                    String time= jsonObj.getJSONObject("logistics").getString("time");

                    String my_time=DateUtils.translateDate(Long.valueOf(time+"000"));

                    if ("".equals(content)) {
                        my_time="";
                    }

                    MessageType m = new MessageType(R.mipmap.wuliu_message, "物流消息", content, my_time);
                    list.add(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

    }

    /**
     * 将时间戳转换为相对时间描述
     */
    public static String convertTimeToFormat(long timeStamp) {

        // Takes seconds since the epoch and buckets the age against the current time, using 30-day
        // months and 360-day years. Example: a stamp 7200 s old gives 7200 / 3600 = "2小时前", and
        // one 90 days old gives "3个月前". A stamp in the future makes time negative, which matches
        // no range, so it also returns "刚刚".
        long curTime = System.currentTimeMillis() / 1000;
        long time = curTime - timeStamp;

        if (time < 60 && time >= 0) {
            return "刚刚";
        } else if (time >= 60 && time < 3600) {
            return time / 60 + "分钟前";
        } else if (time >= 3600 && time < 3600 * 24) {
            return time / 3600 + "小时前";
        } else if (time >= 3600 * 24 && time < 3600 * 24 * 30) {
            return time / 3600 / 24 + "天前";
        } else if (time >= 3600 * 24 * 30 && time < 3600 * 24 * 30 * 12) {
            // 3600 * 24 * 30 * 12 is 31,104,000, which fits in an int, so these constants do not
            // overflow.
            return time / 3600 / 24 / 30 + "个月前";
        } else if (time >= 3600 * 24 * 30 * 12) {
            return time / 3600 / 24 / 30 / 12 + "年前";
        } else {
            return "刚刚";
        }
    }

    private void setListener() {
        // The activity itself is the listener; its onClick below finishes on rl_fan_hui.
        fanhui.setOnClickListener(this);
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent = new Intent(MessageActivity.this, FriendsRequestActivity.class);
                        break;
                    case 1:
                        intent = new Intent(MessageActivity.this, XiTongMessageActivity.class);
                        break;
                    case 2:
                        intent = new Intent(MessageActivity.this, WuLiuMessageActivity.class);
                        break;
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_fan_hui:
                finish();
                break;
        }
    }

    private void initView() {
        lvMessage = (ListView) findViewById(R.id.lv_message_list);
        fanhui = (RelativeLayout) findViewById(R.id.rl_fan_hui);
    }

    private void setAdapter() {
        adapter = new MessageAdapter(MessageActivity.this, list);
        lvMessage.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Closes the loading dialog first, so it is not left showing when the screen is closed
        // during the request.
        DismissDialong();
        Log.i("WOLF", "back");
        super.onBackPressed();
    }
}

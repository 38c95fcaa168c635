/*
 * Shows a paged list of system messages from "Buyer/systemMsg" and opens a detail screen for a
 * tapped row. onCreate looks up the views, shows a loading dialog, fetches page 0 and wires the
 * listeners. Responses are parsed into `list`, which the adapter shares. The adapter is created on
 * the first successful response. Reaching the last row loads the next page while `have_data`
 * allows it, and pull-to-refresh empties the list and restarts from page 0. Failures and empty
 * pages step `page` back so that page is requested again.
 */
package com.fenrebex.shengxian.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.XiTongMessageAdapter2;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.XiTongMessage;
import com.fenrebex.shengxian.widget.PullToRefreshLayout;
import com.fenrebex.shengxian.widget.SilderListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 系统信息
 */
public class XiTongMessageActivity extends NoBarBaseActivity {

    private SilderListView lvMessage;
    private XiTongMessageAdapter2 adapter;
    private RelativeLayout fanhui;
    /**
     * Page number sent as "p". The scroll listener raises it before loading more; failure or an
     * empty result lowers it again.
     */
    private int page = 0;
    /**
     * Shared with the adapter. setMessageData appends rows and onRefresh clears them, and each
     * change is followed by notifyDataSetChanged. Row positions index into it when an item is
     * tapped.
     */
    private List<XiTongMessage> list = new ArrayList<>();
    /**
     * Marks that no successful response has arrived yet, so `adapter` is still null.
     */
    private boolean is_first = true;
    /**
     * Load-more gate. It is cleared as a next-page request starts, which blocks duplicate requests
     * from repeated scroll events. It is set again after a failure, a non-empty page or a finished
     * refresh, and stays false after an empty page.
     */
    private boolean have_data = true;
    /**
     * The "list" array from the latest successful response, read by setMessageData.
     */
    private JSONArray jsonArray;
    private PullToRefreshLayout pullToRefreshLayout;
    private View headerView;
    private TextView tvHint;
    /**
     * Refresh header animation: started in onRefresh, paused at drag percent 0, reset and stopped
     * in onFinish.
     */
    private GifDrawable gd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xi_tong_message);

        // Views must be looked up before getData and setListener use them.
        initView();
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        getData();
        setListener();
    }

    private void getData() {
        RequestParams params = new RequestParams();
        // Only the page number is sent; no user id is added here.
        params.put("p", page);

        MyHttpClient.get("Buyer/systemMsg", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(XiTongMessageActivity.this, "获取系统信息失败");
                        // Reverses the scroll listener's increment, so the same page is asked for
                        // on the next attempt.
                        page--;
                        have_data = true;
                        pullToRefreshLayout.setRefreshing(false);
                    } else if ("1".equals(code)) {
                        jsonArray = response.getJSONArray("list");
                        setMessageData();
                        // The first success only builds the adapter and leaves have_data as it
                        // was, so an empty first page still allows scrolling to request more.
                        if (is_first) {
                            setAdapter();
                            is_first = false;
                        } else {
                            // Example: an empty array on page 3 moves page back to 2 and closes
                            // the gate until a refresh finishes.
                            if (jsonArray.length() != 0) {
                                have_data = true;
                            } else {
                                page--;
                                have_data = false;
                            }
                        }
                        // Also needed on the first load, so that the rows parsed before setAdapter
                        // are shown.
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                pullToRefreshLayout.setRefreshing(false);
                page--;
                have_data = true;
                T.showShort(XiTongMessageActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure bodies that are not JSON are forwarded to the JSON overload, so page and
                // the UI are restored the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });

    }

    private void setMessageData() {
        // Each row is read separately. A row lacking "id", "content", "time" or "web" throws at
        // that key, is logged and left out, and the following rows are still read.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                XiTongMessage message = new XiTongMessage();
                message.setId(jsonArray.optJSONObject(i).getString("id"));
                message.setContent(jsonArray.optJSONObject(i).getString("content"));
                message.setTime(jsonArray.optJSONObject(i).getString("time"));
                message.setWeb(jsonArray.optJSONObject(i).getString("web"));
                list.add(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setListener() {
        fanhui.setOnClickListener(this);
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(XiTongMessageActivity.this, SystemMessageActivity.class);
                // Passes the tapped row's "web" value to SystemMessageActivity. position is used
                // directly as an index into list.
                intent.putExtra("web", list.get(position).getWeb());
                startActivity(intent);

            }
        });
        lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll-state change. With the last row visible and the gate open,
                // the gate closes first and then the next page is requested. Example: with 15
                // rows, last visible position 14 equals getCount() - 1.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && have_data) {
                    have_data = false;
                    page++;
                    getData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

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
        lvMessage = (SilderListView) findViewById(R.id.lv_message_list);
        fanhui = (RelativeLayout) findViewById(R.id.rl_fan_hui);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh4);
        createRefreshView();
        //设置下拉刷新监听器
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh() {
                Log.i("QGF", "onRefresh");
                // Touches are disabled and the old rows are cleared (with the adapter notified if
                // one exists) before page 0 is fetched, so stale and new rows do not mix.
                gd.start();
                lvMessage.setEnabled(false);
                list.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                page = 0;
                getData();


            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF", "onDragDistanceChange");
                // A reported percent of 0 restores the loading hint and pauses the animation.
                if (percent == 0) {
                    tvHint.setText("鲜儿正在拼命加载中，呼啦啦....");
                    gd.pause();
                }
            }

            @Override
            public void onFinish() {
                Log.i("QGF", "onFinish");
                tvHint.setText("刷新完成");
                gd.reset();
                gd.stop();
                Toast.makeText(XiTongMessageActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
                // Turns the list back on and reopens the gate, so paging works again after a list
                // ended on an empty page.
                lvMessage.setEnabled(true);
                have_data = true;
            }
        });
        pullToRefreshLayout.setFinishRefreshToPauseDuration(500);
    }

    /**
     * Sets layout_head as the refresh header and stores its hint view and GIF drawable for the
     * refresh callbacks. The cast expects the GifImageView's drawable to be a GifDrawable.
     * Playback is limited to 10 loops.
     */
    private View createRefreshView() {
        headerView = pullToRefreshLayout.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        gd = (GifDrawable) gif.getDrawable();
        gd.setLoopCount(10);
        return headerView;
    }

    /**
     * The adapter wraps the same list object, so appends and clears show once notifyDataSetChanged
     * is called.
     */
    private void setAdapter() {
        adapter = new XiTongMessageAdapter2(XiTongMessageActivity.this, list);
        lvMessage.setAdapter(adapter);
    }
}

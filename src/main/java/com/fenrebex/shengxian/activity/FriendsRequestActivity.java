/*
 * Shows the signed-in user's friend requests in a pull-to-refresh list, loaded page by page from
 * the "Buyer/askList" endpoint. getData sends the current page, setRequestData appends the
 * returned rows to the shared list, and the first successful response creates the adapter over
 * that same list, while later responses only notify it. Scrolling to the bottom advances page and
 * calls getData again, and a pull refresh clears the list and restarts at page 0. The have_data
 * flag gates paging: the scroll listener drops it to false before each load-more request, an empty
 * page keeps it false, and a non-empty page or a finished refresh sets it back to true.
 */
package com.fenrebex.shengxian.activity;

import android.annotation.TargetApi;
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
import com.fenrebex.shengxian.adapters.FriendsRequestAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.FriendsRequest;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;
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

public class FriendsRequestActivity extends NoBarBaseActivity{
    private RelativeLayout fanhui;

    private SilderListView lvMessage;

    /**
     * Zero-based page index sent as "p". It is incremented before a load-more request and
     * decremented when that request fails, returns code "0" or returns no rows.
     */
    private int page = 0;

    private FriendsRequestAdapter adapter;

    /**
     * Backing list shared with the adapter. It is appended to by setRequestData and cleared on
     * refresh, so the adapter must be notified after each change.
     */
    private List<FriendsRequest> list = new ArrayList<FriendsRequest>();
    private JSONArray jsonArray;
    /**
     * True until the first code "1" response, which builds the adapter.
     */
    private boolean is_first = true;


    private PullToRefreshLayout pullToRefreshLayout;
    private TextView tvHint;
    private View headerView;
    private GifDrawable gd;
    /**
     * Guards load-more so that reaching the bottom sends at most one request until a response
     * decides whether more pages exist.
     */
    private boolean have_data=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_request);
        // initView must run before getData because the response callbacks use pullToRefreshLayout,
        // which initView looks up.
        initView();
        // The loading dialog opened here is dismissed by both the success and the failure
        // callback.
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        getData();
        setListener();
    }


    private void getData() {
        // Called before app.uuid is read, which the request sends as "uid".
        UuidUtil.getLoginInfo(FriendsRequestActivity.this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("p", page);

        MyHttpClient.get("Buyer/askList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
//获取数据
                try {
                    String code = response.getString("code").toString();
                    // Code "0" is a server-side failure: the page advance is undone and the
                    // refresh spinner stopped. Any code other than "0" or "1" leaves the list,
                    // page and spinner unchanged.
                    if ("0".equals(code)) {
                        T.showShort(FriendsRequestActivity.this, "获取好友申请失败");
                        page--;
                        pullToRefreshLayout.setRefreshing(false);
                    } else if ("1".equals(code)) {
                        jsonArray = response.getJSONArray("list");
                        setRequestData();
                        // On the first load the adapter does not exist yet, so it is created here
                        // over list. have_data is not touched on this path and stays true.
                        if (is_first) {
                            setAdapter();
                            is_first = false;
                        } else {
                            // Example: after page 2 is shown, a bottom scroll sets page to 3. If
                            // page 3 comes back empty, page returns to 2 and have_data stays
                            // false, so further bottom scrolls send nothing until a refresh
                            // finishes.
                            if (jsonArray.length() != 0) {
                                have_data=true;
                            } else {
                                page--;
                                have_data=false;
                            }
                        }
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
                // Steps page back by one, undoing the advance made before a load-more request.
                page--;
                T.showShort(FriendsRequestActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Text-body failures are routed to the JSON failure handler with a null body, so
                // both paths share the same cleanup.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    //解析数据放入列表
    private void setRequestData() {
        // Each row is parsed on its own. A row missing one of the six string fields throws, is
        // logged and skipped, and the remaining rows are still appended.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                FriendsRequest request = new FriendsRequest();
                //放入id
                request.setId(jsonArray.optJSONObject(i).getString("id"));
                request.setContent(jsonArray.optJSONObject(i).getString("content"));
                request.setIs_agree(jsonArray.optJSONObject(i).getString("is_agree"));
                request.setFriend_id(jsonArray.optJSONObject(i).getString("friend_id"));
                request.setPic(jsonArray.optJSONObject(i).getString("pic"));
                request.setUsername(jsonArray.optJSONObject(i).getString("username"));
                list.add(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setListener() {
        // The activity itself is passed as the click listener, so the back button is handled by
        // onClick below.
        fanhui.setOnClickListener(this);
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //判断是否滚到最底部
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    //滚到最底部，判断是否还有更多数据
                    if(have_data){
                        // Cleared before the request so repeated scroll-state changes at the
                        // bottom do not send duplicate requests for the same page.
                        have_data=false;
                        page++;
                        getData();
                    }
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
        headerView = createRefreshView();
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh() {
                Log.i("QGF", "onRefresh");
                gd.start();
                // List touches stay disabled during the reload and are re-enabled in onFinish.
                lvMessage.setEnabled(false);
                // The list is emptied and the adapter notified before page is reset to 0, so the
                // fresh first page is not appended after the old rows.
                list.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                page = 0;
                getData();
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF", "onDragDistanceChange");
                // When the drag percent is back to 0, the hint text is restored and the animation
                // paused for the next pull.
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
                Toast.makeText(FriendsRequestActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
                // Re-enables the list disabled in onRefresh and re-arms load-more, even if the
                // last page had come back empty.
                lvMessage.setEnabled(true);
                have_data=true;
            }


        });
        pullToRefreshLayout.setFinishRefreshToPauseDuration(500);
    }

    private View createRefreshView() {
        // headerView is assigned here and assigned again by initView from the returned value.
        headerView = pullToRefreshLayout.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        // The cast requires the header layout's GifImageView to hold a GifDrawable. The drawable
        // is kept in gd so the refresh callbacks can start, pause, reset and stop it.
        gd = (GifDrawable) gif.getDrawable();
        gd.setLoopCount(10);
        return headerView;
    }
    private void setAdapter() {
        adapter = new FriendsRequestAdapter(this, list);
        lvMessage.setAdapter(adapter);
    }
}

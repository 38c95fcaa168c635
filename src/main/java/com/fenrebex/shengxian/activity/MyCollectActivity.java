/*
 * Shows the user's collected goods as a paged list. onCreate sets up the views and fetches page 0.
 * getItemData requests the page held in the page field, turns the returned array into
 * CollectionGoods entries in list, and refreshes the adapter. Scrolling to the end asks for the
 * next page, pull-to-refresh empties list and starts again from page 0, and deleteItem removes one
 * entry on the server and then reloads from page 0. The page and have_data fields are shared by
 * all these paths: page is raised before a request and lowered again when the request fails or
 * comes back empty.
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
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.PersonBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.MyCollectAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.CollectionGoods;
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

/**
 * Description:我的收藏
 */
public class MyCollectActivity extends PersonBarBaseActivity {

    private SilderListView lvMyCollect;
    private PullToRefreshLayout pullToRefreshLayout;
    private MyCollectAdapter adapter;
    private JSONArray jsonArray;
    /**
     * Zero-based page number sent as "p". It is incremented before a scroll-triggered request, so
     * each failure or empty reply decrements it to undo that step.
     */
    private int page = 0;
    /**
     * Backing list shared with the adapter; pages are appended to it, so the adapter must be
     * notified after every change.
     */
    private List<CollectionGoods> list = new ArrayList<CollectionGoods>();
    private CollectionGoods goods;
    /**
     * True until the first successful reply creates the adapter; later replies only notify it.
     */
    private boolean is_first = true;
    /**
     * Gate for scroll-triggered loading. It is cleared when a load starts and set again on
     * failure, on a non-empty page, or when a refresh finishes; after an empty page it stays
     * false, so the list stops asking.
     */
    private boolean have_data = true;
    private View headerView;
    private TextView tvHint;
    /**
     * Header animation: started on refresh, paused when the drag percent reaches zero, and reset
     * and stopped on finish.
     */
    private GifDrawable gd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        setTitleString("我的收藏");

        // initView must run before the first request, because the response handler uses
        // pullToRefreshLayout.
        initView();
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        getItemData();
    }

    /**
     * 获取数据
     */
    private void getItemData() {
        UuidUtil.getLoginInfo(MyCollectActivity.this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("p", page);
        MyHttpClient.get("Buyer/collectList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Every server reply closes the prompt opened by ShowDialong, whatever its code.
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    // Code "0" counts as failure: page goes back to its value before the request
                    // and have_data is reopened so scrolling can retry. Codes other than "0" and
                    // "1" change nothing.
                    if ("0".equals(code)) {
                        T.showShort(MyCollectActivity.this, "获取商品失败0");
                        page--;
                        have_data = true;
                        pullToRefreshLayout.setRefreshing(false);
                    } else if ("1".equals(code)) {
                        jsonArray = response.getJSONArray("list");
                        setGoodsData();
                        // Only the first successful page creates the adapter. Example: if page 2
                        // comes back with an empty list, page is set back to 1 and have_data to
                        // false, so scrolling to the end again sends no request.
                        if (is_first) {
                            setAdapter();
                            is_first = false;
                        } else {
                            if (jsonArray.length() != 0) {
                                have_data = true;
                            } else {
                                page--;
                                have_data = false;// 已经是最后一页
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
                pullToRefreshLayout.setRefreshing(false);
                DismissDialong();
                page--;
                have_data = true;
                T.showShort(MyCollectActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The string-body failure is routed to the JSON one, so both failure paths restore
                // page and have_data the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }


    /**
     * Turns each object in jsonArray into a CollectionGoods and appends it to list. An object
     * missing any of the six fields throws inside the try, so that entry is dropped and the loop
     * goes on with the next one.
     */
    private void setGoodsData() {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                goods = new CollectionGoods();
                goods.setTitle(jsonArray.optJSONObject(i).getString("title"));
                goods.setPrice(jsonArray.optJSONObject(i).getString("price"));
                goods.setUnit(jsonArray.optJSONObject(i).getString("unit"));
                goods.setGoods_id(jsonArray.optJSONObject(i).getString("goods_id"));
                goods.setId(jsonArray.optJSONObject(i).getString("id"));
                goods.setCover(jsonArray.optJSONObject(i).getString("cover"));
                list.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        lvMyCollect = (SilderListView) findViewById(R.id.lv_my_collect_list);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh4);
        createRefreshView();
        lvMyCollect.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only on a scroll state change while the last row is visible. Clearing
                // have_data first keeps a second scroll event from requesting another page before
                // this reply arrives.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && have_data == true) {
                    have_data = false;
                    page++;
                    getItemData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        lvMyCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCollectActivity.this, GoodsDetailActivity.class);
                // The detail screen gets the entry's goods_id, not the collection id used for
                // deleting.
                intent.putExtra("id", list.get(position).getGoods_id());
                startActivity(intent);
            }
        });
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {

            @Override
            public void onRefresh() {
                // 下拉刷新操作
                Log.i("QGF", "onRefresh");

                // Refresh restarts from page 0. list is emptied first so the page 0 reply is not
                // appended to old rows, and the list is disabled until onFinish.
                gd.start();
                lvMyCollect.setEnabled(false);
                list.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                page = 0;
                getItemData();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF", "onDragDistanceChange");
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
                Toast.makeText(MyCollectActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
                lvMyCollect.setEnabled(true);
                // Reopens paging after a refresh, even if an earlier empty page had closed it.
                have_data = true;
            }
        });
        pullToRefreshLayout.setFinishRefreshToPauseDuration(500);
    }

    /**
     * Deletes the collection entry at position by its id. On success it does not remove the row
     * locally; it empties list and reloads from page 0, so the rows follow the server's reply.
     */
    public void deleteItem(int position) {
        RequestParams params = new RequestParams();
        params.put("id", list.get(position).getId());
        MyHttpClient.get("Buyer/delCollect", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(MyCollectActivity.this, "删除商品失败0");
                    } else if ("1".equals(code)) {
                        // is_first is already false here, so the reload takes the branch that only
                        // notifies the existing adapter.
                        page = 0;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        getItemData();
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                page--;
                T.showShort(MyCollectActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                page--;
                T.showShort(MyCollectActivity.this, "获取商品失败1");
            }
        });

    }

    private View createRefreshView() {
        headerView = pullToRefreshLayout.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        gd = (GifDrawable) gif.getDrawable();
        // Each start of the header animation loops at most 10 times.
        gd.setLoopCount(10);// 设置循环的次数
        return headerView;
    }

    /**
     * The adapter is given the same list instance, which is why later pages only need
     * notifyDataSetChanged.
     */
    private void setAdapter() {
        adapter = new MyCollectAdapter(MyCollectActivity.this, list);
        lvMyCollect.setAdapter(adapter);
    }
}

/*
 * Shows the user's asset records and loads them page by page from Buyer/assetRecord, appending
 * each page as the list is scrolled to its end. The scroll listener sets have_data false and
 * increments page before each request, so only one request runs at a time. The callbacks either
 * restore have_data or roll page back, so a failed or empty page can be asked for again or ends
 * paging. The first successful response builds the adapter; later ones only notify it. Each record
 * gets its icon pair from its status.
 */
package com.fenrebex.shengxian.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.BalanceAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.AssetRecord;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActivity extends NoBarBaseActivity {

    /**
     * Zero-based page sent as "p"; it is decremented when a request fails or a later page comes
     * back empty, so the next request asks for the same page.
     */
    private int page = 0;
    private List<AssetRecord> list = new ArrayList<>();
    private JSONArray jsonArray;
    private BalanceAdapter adapter;
    private ListView lvBalance;
    private RelativeLayout fanhui;
    /**
     * is_first stays true until the first code-"1" response builds the adapter; have_data gates
     * the scroll listener so that no second request starts while one is pending.
     */
    private boolean is_first = true, have_data = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance);
        initView();
        // The dialog is shown only for the first load; pages loaded by scrolling call getData
        // without it, though the callbacks still dismiss.
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        getData();
        setListener();
    }


    private void getData() {
        UuidUtil.getLoginInfo(MyBalanceActivity.this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("p", page);

        com.fenrebex.shengxian.bean.MyHttpClient.get("Buyer/assetRecord", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        // A code "0" undoes the increment and lets scrolling ask again.
                        page--;
                        have_data = true;
                    } else if ("1".equals(code)) {
                        jsonArray = response.getJSONArray("list");
                        // setItemData appends to list and never clears it, so pages add up.
                        setItemData();

                        // The "没有记录" toast appears after any successful response that leaves the
                        // list empty.
                        if (list.size() == 0)
                            T.showShort(MyBalanceActivity.this, "没有记录");
                        if (is_first) {
                            setAdapter();
                            is_first = false;
                        } else {
                            // An empty later page ends paging. For example, after pages 0 and 1
                            // load, a scroll asks for page 2; it returns [], page goes back to 1
                            // and have_data becomes false.
                            if (jsonArray.length() != 0) {
                                have_data = true;
                            } else {
                                page--;
                                have_data = false;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                // Rolls back the page the scroll listener advanced and re-enables loading, so the
                // next scroll to the bottom retries it.
                page--;
                have_data = true;
                T.showShort(MyBalanceActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures with a plain-text body go through the JSON-failure handler, so both
                // paths roll back the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    private void setItemData() {
        // Each object becomes an AssetRecord; a missing field throws JSONException, which is
        // caught per item, so only that record is skipped.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                AssetRecord record = new AssetRecord();
                record.setId(jsonArray.optJSONObject(i).getString("id"));
                record.setMoney(jsonArray.optJSONObject(i).getString("money"));
                record.setStatus(jsonArray.optJSONObject(i).getString("status"));
                record.setTime(jsonArray.optJSONObject(i).getString("time"));
                record.setUid(jsonArray.optJSONObject(i).getString("uid"));
                // Status "1" gets the zichanjilu_zhuanru2x and zichanjilu2x icons, any other
                // status the zichanjilu_xiaofei2x and zichanjilu_jian2x ones; the bitmaps are
                // decoded again for every record.
                if ("1".equals(jsonArray.optJSONObject(i).getString("status"))) {
                    record.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.zichanjilu_zhuanru2x));
                    record.setBitmap2(BitmapFactory.decodeResource(getResources(), R.mipmap.zichanjilu2x));
                } else {
                    record.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.zichanjilu_xiaofei2x));
                    record.setBitmap2(BitmapFactory.decodeResource(getResources(), R.mipmap.zichanjilu_jian2x));
                }
                list.add(record

                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        lvBalance = (ListView) findViewById(R.id.lv_balance_list);
        fanhui = (RelativeLayout) findViewById(R.id.rl_fan_hui);
    }

    private void setAdapter() {
        adapter = new BalanceAdapter(this, list);
        lvBalance.setAdapter(adapter);
    }

    private void setListener() {
        fanhui.setOnClickListener(this);
        lvBalance.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on scroll-state changes: when the last visible row is the last item and
                // have_data is true, loading is blocked and the next page is requested.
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
}

/*
 * Searches for users by phone number and shows the matches in a list that loads further pages as
 * the user scrolls. Tapping confirm clears the list, resets page to 0 and calls getData; reaching
 * the last row while have_data is set increments page and fetches again. Each successful response
 * is parsed by setFriendsData into list, which the adapter created on the first success displays.
 * Failures roll page back so the same page is requested next time.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.FriendsAdapter;
import com.fenrebex.shengxian.bean.Friend;
import com.fenrebex.shengxian.bean.MyHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendsActivity extends NoBarBaseActivity {

    private RelativeLayout rlFanhuiSearch;
    private EditText searchEt;
    private TextView tv_comfirm;
    private ListView listView;
    private RelativeLayout rl_jieguo;
    private FriendsAdapter adapter;
    /**
     * Zero-based page number sent as "p". It is incremented before each scroll-triggered fetch and
     * decremented when a fetch fails or returns an empty page, so it points at the last page
     * actually loaded.
     */
    private int page = 0;
    /**
     * Backing list shared with the adapter: setFriendsData appends to it and a new search clears
     * it, so this same instance must be kept for notifyDataSetChanged to show changes.
     */
    private List<Friend> list = new ArrayList<>();
    /**
     * True until the first successful response, which creates the adapter.
     */
    private boolean is_first = true;
    private JSONArray jsonArray;
    /**
     * Gate for scroll paging. It is cleared as soon as a page fetch starts, so repeated scroll
     * events don't request the same page twice. It is set again on failure or on a non-empty page,
     * and an empty page leaves it false.
     */
    private boolean have_data = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);
        initview();
        setListener();
    }

    /**
     * Requests one page for the trimmed search text using the current page value, so callers must
     * set page first.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("tel", searchEt.getText().toString().trim());
        params.put("p", page);
        MyHttpClient.get("Buyer/friendSearch", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(SearchFriendsActivity.this, "搜索失败");
                        // Undo the increment made before the request so the next scroll asks for
                        // the same page again.
                        page--;
                        have_data = true;
                    } else if ("1".equals(code)) {
                        jsonArray = response.getJSONArray("list");
                        setFriendsData();
                        // On the first success the adapter is built around list; later pages only
                        // decide whether more data may follow.
                        if (is_first) {
                            setAdapter();
                            is_first = false;
                        } else {
                            // An empty page marks the end: page goes back to the last page that
                            // had rows (for example 3 becomes 2) and paging stops.
                            if (jsonArray.length() == 0) {
                                page--;
                                have_data = false;
                            } else {
                                have_data = true;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                page--;
                have_data = true;
                T.showShort(SearchFriendsActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Non-JSON failures reuse the JSON failure branch, so both paths undo the page
                // increment the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    private void setAdapter() {
        adapter = new FriendsAdapter(this, list);
        listView.setAdapter(adapter);
    }

    private void setFriendsData() {
        // Appends rather than replaces, so later pages pile up below earlier ones. An entry
        // missing any of the four keys throws and is skipped while the rest still load.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Friend friend = new Friend();
                friend.setId(jsonArray.optJSONObject(i).getString("id"));
                friend.setPic(jsonArray.optJSONObject(i).getString("pic"));
                friend.setUsername(jsonArray.optJSONObject(i).getString("username"));
                friend.setTel(jsonArray.optJSONObject(i).getString("tel"));
                list.add(friend);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setListener() {
        rlFanhuiSearch.setOnClickListener(this);
        tv_comfirm.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs when the scroll state changes while the last adapter row is visible, for
                // example when position 19 of 20 rows is shown.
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
            case R.id.rl_fanhui_search:
                finish();
                break;
            case R.id.tv_comfirm:
                // Only an empty box is rejected here; the text actually sent is trimmed in
                // getData.
                if ("".equals(searchEt.getText().toString())) {
                    T.showShort(this, "请输入正确的手机号");
                } else {
                    // Start a new search from page 0. Clearing the shared list and notifying the
                    // adapter removes old results before the response arrives.
                    list.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    page = 0;
                    ShowDialong("鲜儿拼命加载中，呼啦啦...");
                    rl_jieguo.setVisibility(View.VISIBLE);
                    getData();
                }
                break;
        }
    }

    private void initview() {
        rlFanhuiSearch = (RelativeLayout) findViewById(R.id.rl_fanhui_search);
        rl_jieguo = (RelativeLayout) findViewById(R.id.rl_jieguo);
        tv_comfirm = (TextView) findViewById(R.id.tv_comfirm);
        listView = (ListView) findViewById(R.id.listView);
        searchEt = (EditText) findViewById(R.id.searchEt);
    }

}

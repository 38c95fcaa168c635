/*
 * Lists a goods item's reviews page by page, using the goods id from the launching intent's "id"
 * extra. getItemData posts goods_id and the page number p to Index/moreAssess and appends each
 * returned review to evaluateList. The first non-empty page creates the adapter, and later pages
 * only notify it. Reaching the last row while scrolling raises page and requests the next page;
 * any failed or empty answer steps page back, so the same page is requested again next time. The
 * share button opens a dialog two thirds of the screen wide.
 */
package com.fenrebex.shengxian.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.CommentAdapter;
import com.fenrebex.shengxian.bean.GoodsEvaluate;
import com.fenrebex.shengxian.bean.MyHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCommentActivity extends NoBarBaseActivity {
    private RelativeLayout rlBack,rlShare;
    private TextView barTitle;
    private ListView moreCommentList;
    private List<GoodsEvaluate> evaluateList = new ArrayList<>();
    private CommentAdapter adapter;
    private String goodsId;
    /**
     * Number of the last page requested; it starts at 0 for the load in onCreate.
     */
    private int page=0;
    /**
     * True until a page with reviews arrives; it decides between creating the adapter and
     * notifying it.
     */
    private boolean is_first=true;
    /** True while a next-page request is on its way, so a fling asks for one page only. */
    private boolean is_loading=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_comment);
        goodsId = getIntent().getStringExtra("id");
        initView();
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        getItemData();
        setListener();
    }

    /**
     * 分页获取商品评价数据
     */
    private void getItemData() {
        RequestParams params = new RequestParams();
        params.put("goods_id",goodsId);
        params.put("p",page);
        MyHttpClient.post("Index/moreAssess", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                // Cleared on every outcome, including both onFailure overloads, so the next scroll
                // to the bottom can request again.
                is_loading = false;
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        // Undoes the increment made by the scroll listener so the next request
                        // repeats this page. Example: page 2 fails, page returns to 1, and the
                        // next bottom scroll asks for 2 again.
                        page--;
                        T.showShort(MoreCommentActivity.this, "加载评论失败0");
                    } else if ("1".equals(code)) {
                        // optJSONArray returns null when "list" is missing, read as an empty page.
                        JSONArray evaluateArray = response.optJSONArray("list");
                        // An empty page also steps page back, so once the reviews run out each
                        // bottom scroll requests the same page number again.
                        if(evaluateArray != null && evaluateArray.length()!=0){
                            getEvaluateData(evaluateArray);
                            // The adapter is made once over evaluateList, which later pages extend
                            // in place, so notifyDataSetChanged is enough after that.
                            if (is_first) {
                                setAdapter();
                                is_first = false;
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }else{ page--;}
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                is_loading = false;
                page--;
                T.showShort(MoreCommentActivity.this, "联网失败");
            }

            // The string-body overload handles replies that are not JSON and rolls page back the
            // same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                is_loading = false;
                page--;
                T.showShort(MoreCommentActivity.this, "加载评论失败1");
            }
        });
    }

    private void getEvaluateData(JSONArray evaluateArray) {
        // A review missing a field is still added: the fields read before the missing one are set,
        // and the rest are left unset.
        for (int i = 0; i < evaluateArray.length(); i++) {
            GoodsEvaluate evaluate = new GoodsEvaluate();
            try {
                evaluate.setPic(evaluateArray.getJSONObject(i).getString("pic"));
                evaluate.setUsername(evaluateArray.getJSONObject(i).getString("username"));
                evaluate.setScore(evaluateArray.getJSONObject(i).getString("score"));
                evaluate.setContent(evaluateArray.getJSONObject(i).getString("content"));
                evaluate.setTime(evaluateArray.getJSONObject(i).getString("time"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            evaluateList.add(evaluate);
        }
    }

    private void initView() {
        moreCommentList = (ListView) findViewById(R.id.more_comment_list);
        rlBack =(RelativeLayout) findViewById(R.id.rl_goods_detail_fanhui);
        rlShare = (RelativeLayout) findViewById(R.id.share);
        barTitle = (TextView) findViewById(R.id.bar_title);
        barTitle.setText("更多评论");
    }

    private void setAdapter() {
        adapter = new CommentAdapter(MoreCommentActivity.this, evaluateList);
        moreCommentList.setAdapter(adapter);
    }

    private void setListener() {
        rlShare.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        moreCommentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on every scroll state change while the last row is visible; is_loading
                // lets one fling send only one request.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && !is_loading) {
                    is_loading = true;
                    // page is raised before the call so getItemData sends the next page number;
                    // the callbacks undo it on failure or an empty page.
                    page++;
                    getItemData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    @Override
    public void onClick(View v) {
        // Handles both bar buttons registered in setListener.
        switch (v.getId()) {
            case R.id.rl_goods_detail_fanhui:
                finish();
                break;
            case R.id.share:
                showShareDialog();
                break;
        }
    }

    /**
     * 设置分享dialog 显示的视图
     */
    private void showShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog picDialog = builder.create();
        // The dialog is shown before its window is styled; window.setContentView then replaces the
        // builder's empty content with the share layout.
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View v = View.inflate(this, R.layout.dialog_share_goods, null);
        picDialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // Width is two thirds of the display, so 1080 px gives 720; the height keeps the window's
        // own value.
        lParams.width = (int) (display.getWidth() * 2.0 / 3);
        window.setAttributes(lParams);
        window.setContentView(v);
    }
}

/*
 * Searches goods by keyword in the app's current city and shows the results in a grid, one page at
 * a time. Tapping confirm resets paging, clears the list and requests page 0 behind a loading
 * dialog. Scrolling to the last cell requests the next page. Each page's items are appended to the
 * list that backs the adapter. A failed request or an empty later page rolls page back by one.
 * Tapping a cell opens the goods detail screen for that item's id.
 */
package com.fenrebex.shengxian.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.SearchGoodsAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.Goods;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * description：搜索Activity
 */
public class SearchActivity extends NoBarBaseActivity {

    private EditText etSearch;

    private GridView gvSearchGoods;
    private SearchGoodsAdapter adapter;
    private AlertDialog picDialog;

    private LinearLayout llWuJieGuo;

    private TextView tvComfirm;

    private RelativeLayout rl_fanhui;

    /**
     * Zero-based page index sent as "p". It goes up by one before each scroll load and back down
     * when that load fails or returns nothing.
     */
    private int page = 0;

    /**
     * Shared by the adapter and setGoodsData; new pages appear by appending items here and then
     * calling notifyDataSetChanged.
     */
    private List<Goods> list = new ArrayList<Goods>();

    private JSONArray jsonArray;

    /**
     * True until the first code "1" reply, which creates the adapter; later replies only notify
     * it.
     */
    private boolean is_first = true;

    /**
     * Guards scroll loading. It is cleared when a load starts, so repeated scroll events cannot
     * send a second request, and set again when a later page brings items.
     */
    private boolean have_data = true;

    //点击搜索判断
    private boolean is_click_search = false;

    /**
     * 搜索的内容
     */
    private String etText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        setListener();
        // The no-results panel and the grid both start hidden until a search answers.
        llWuJieGuo.setVisibility(View.GONE);
        gvSearchGoods.setVisibility(View.GONE);
    }

    /**
     * gridview的适配器
     */
    private void setAdapter() {
        adapter = new SearchGoodsAdapter(SearchActivity.this, list);
        gvSearchGoods.setAdapter(adapter);
    }

    /**
     *初始化控件
     */
    private void initView() {
        tvComfirm = (TextView) getView(R.id.tv_comfirm);
        etSearch = (EditText) getView(R.id.searchEt);
        llWuJieGuo = (LinearLayout) getView(R.id.ll_wujieguo);
        gvSearchGoods = (GridView) getView(R.id.gv_sousuo_goods);
        rl_fanhui = (RelativeLayout) getView(R.id.rl_fanhui_search);
    }

    /**
     *各种监听
     */
    private void setListener() {
        tvComfirm.setOnClickListener(this);
        rl_fanhui.setOnClickListener(this);

        gvSearchGoods.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only on a scroll-state change, and only when the last cell is visible.
                // For example, with 20 items and position 19 showing, it requests page + 1.
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && have_data) {
                    have_data = false;
                    page++;
                    doSearch(etText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        gvSearchGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SearchActivity.this,GoodsDetailActivity.class);
                // Position i indexes the same list the adapter displays, so the id matches the
                // tapped cell.
                intent.putExtra("id",list.get(i).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_fanhui_search:
                finish();
                break;
            case R.id.tv_comfirm:
                etText = etSearch.getText().toString().trim();
                if ("".equals(etText)){
                    T.showShort(this,"请输入关键字");
                }else {
                    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before the results load.
                    mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    showLoadingDialog();
                    is_click_search = true;
                    // A new search starts again from page 0 with an empty list.
                    page = 0;
                    list.clear();
                    doSearch(etText);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 按关键字请求当前页的搜索结果
     */
    private void doSearch(final  String etText) {

        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("city", app.city);
        params.put("title", etText);
        params.put("p", page);
        MyHttpClient.get("Index/search", params,new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Every callback dismisses picDialog, which showLoadingDialog creates on a confirm
                // tap. Scroll loads dismiss that same dialog again.
                picDialog.dismiss();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(SearchActivity.this, "搜索失败0");
                        page -- ;
                    } else if ("1".equals(code)) {
                        jsonArray = response.getJSONArray("list");
                        setGoodsData();
                        // The no-results panel is toggled only for page 0 of a tapped search; zero
                        // items there shows the panel and hides the grid.
                        if (is_click_search && page == 0){
                            if (jsonArray.length() == 0){
                                llWuJieGuo.setVisibility(View.VISIBLE);
                                gvSearchGoods.setVisibility(View.GONE);
                            }else{
                                llWuJieGuo.setVisibility(View.GONE);
                                gvSearchGoods.setVisibility(View.VISIBLE);
                            }
                        }
                        if (is_first){
                            setAdapter();
                            is_first = false;
                        }else{
                            // An empty later page means there is no more data, so page steps back
                            // and scroll loading stops.
                            if (jsonArray.length() == 0){
                                page --;
                                have_data = false;
                            }else{
                                adapter.notifyDataSetChanged();
                                have_data = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                picDialog.dismiss();
                page--;
                T.showShort(SearchActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responeString, Throwable throwable) {
                picDialog.dismiss();
                page--;
                T.showShort(SearchActivity.this, "搜索失败1");
            }

        });
    }


    /**
     * 搜索数据加到GridView中
     */
    private void setGoodsData() {
        // Reads title, price, unit, id and cover from each item. An item missing any of these keys
        // is not added, and the remaining items still load.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Goods goods = new Goods();
                goods.setTitle(jsonArray.optJSONObject(i).getString("title"));
                goods.setPrice(jsonArray.optJSONObject(i).getString("price"));
                goods.setUnit(jsonArray.optJSONObject(i).getString("unit"));
                goods.setId(jsonArray.optJSONObject(i).getString("id"));
                goods.setCover(jsonArray.optJSONObject(i).getString("cover"));
                list.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

   private GifImageView gif;//加载动画

    /**
     * 这是网络连接的时候显示的进度条Dailog
     */
    private void showLoadingDialog() {
        // The dialog is shown before its window is styled, and its content view is set last, after
        // the width has been applied.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View v = View.inflate(this, R.layout.dialog_loading, null);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The loading animation is set to loop 50 times.
        gif = (GifImageView) v.findViewById(R.id.gif);
        ((GifDrawable) gif.getDrawable()).setLoopCount(50);
        picDialog.setCanceledOnTouchOutside(true);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // Sets the dialog width to 90% of the display width; a 1080 px display gives 972.
        lParams.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(lParams);
        window.setContentView(v);
    }
}

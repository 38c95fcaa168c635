/*
 * Shows a paged list of recommended goods with four sort tabs (comprehensive, popularity, sales,
 * price) and a horizontally scrolling category bar built from the server's first answer.
 * getItemData posts to Index/newRmd and getTypeItemData gets Index/typeNewRmd for one category;
 * both parse goods through updateContentData into the shared list field that the adapter renders.
 * Every reload (sort tab, category tap, pull to refresh) clears that list, sets page to 0 and
 * fetches again, while reaching the end of the list raises page and appends. The first successful
 * newRmd answer builds the category bar and the adapter, so everything that notifies the adapter
 * relies on that answer having arrived.
 */
package com.fenrebex.shengxian.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.NewGoodsAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.Goods;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.BaseTools;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 新品好货推荐界面
 */
public class NewGoodsRecommendActivity extends NoBarBaseActivity {
    private LinearLayout modelLayout;// 分类列表控件
    private HorizontalScrollView hsvFootBar;// 分类列表滚动条
    private TextView tvIntegration; // 综合
    private LinearLayout llPopularity; // 人气
    private LinearLayout llSalesVolume; // 销量最高
    private LinearLayout llPrice; // 价格最低
    private RelativeLayout rlBack; // 返回按钮
    private ListView lvNewGoodsList; // 鲜品好货列表
    private PullToRefreshLayout mPullToRefreshView;
    private TextView tvHint;
    private View headerView;
    private View v1;
    private View v2;
    private View v3;
    private View v4;
    private GifDrawable gd;
    private TextView searchEt;


    /**
     * Screen width in pixels, set when the category bar is built and used by selectedModel to
     * center the tapped category.
     */
    private int mScreenWidth = 0;
    private int mItemWidth = 0;
    /**
     * Zero-based page index sent as "p"; raised before a scroll-triggered load and lowered again
     * when that load fails or returns no goods, so the same page is asked for next time.
     */
    private int page = 0;
    /**
     * Stays 1 until the first newRmd answer with code "1"; that answer alone builds the category
     * bar and adapter, and later answers only append goods.
     */
    private int flag = 1;
    /**
     * Backing data for the adapter; cleared before each reload and appended to by
     * updateContentData.
     */
    private List<Goods> list = new ArrayList<Goods>();
    private boolean sales_isClick = false;
    private boolean visitor_isClick = false;
    private boolean price_isClick = false;
    private boolean default_isClick = false;
    /**
     * True while a category other than the first is selected; routes reloads and paging to
     * getTypeItemData.
     */
    private boolean mode_isClick = false;
    private JSONObject jsonObj;
    /**
     * Category entries kept from the first answer so a tab index can be turned back into its "id"
     * for the type_id parameter.
     */
    private JSONArray typeArray;
    /**
     * Counts newRmd answers handled after the first one; not read elsewhere in this class.
     */
    private int i = 0;
    /**
     * Index of the last tapped category; null until a tap, and read only when mode_isClick is
     * true, which is set in that same tap handler.
     */
    private Integer position;
    /**
     * Gate for scroll-triggered paging: cleared as a load starts so repeated scroll events fire
     * only one request, set true when a page brings goods and false when it comes back empty.
     */
    private boolean have_data = true;
    private List<String> nameTags;
    private NewGoodsAdapter adapter;

    /**
     * initView must run before getItemData because the response callbacks touch the views it looks
     * up; the loading dialog shown here is dismissed inside those callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_goods_recommend);
        initView();
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        getItemData();
        setListeners();

    }

    // 默认进入下载新品好货List列表
    private void getItemData() {
        UuidUtil.getLoginInfo(NewGoodsRecommendActivity.this);
        RequestParams params = new RequestParams();
        // The current sort state picks at most one extra parameter; the else-if chain sends none
        // for the comprehensive tab.
        params.put("p", page);
        params.put("city",app.city);
        if (sales_isClick) {
            params.put("sales", "2");
        } else if (visitor_isClick) {
            params.put("visitor", "2");
        } else if (price_isClick) {
            params.put("price", "1");
        }
        MyHttpClient.post2("Index/newRmd", params, 1, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A missing "code" key throws and lands in the empty catch below; only "0" and
                    // "1" are acted on.
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        DismissDialong();
                        mPullToRefreshView.setRefreshing(false);
                        // Undoes the page increment made before the request, so the next scroll
                        // asks for the same page.
                        page--;
                        T.showLong(NewGoodsRecommendActivity.this, "获取商品失败0");
                        Log.i("HH", "获取商品失败");
                    } else if ("1".equals(code)) {
                        DismissDialong();
                        // newRmd wraps the categories under "type" and the goods under "goods"
                        // inside a "list" object.
                        jsonObj = response.optJSONObject("list");
                        typeArray = jsonObj.optJSONArray("type");
                        JSONArray goodsArray = jsonObj.optJSONArray("goods");
                        Log.i("WOLF", "获取商品成功");
                        // On the first answer the category bar and adapter are built; after flag
                        // drops to 0, refreshes and sort changes on this path only append goods
                        // and do not rebuild the bar.
                        if (flag == 1) {
                            updateTypeData(typeArray);
                            updateContentData(goodsArray);
                            setAdapter(list);
                            flag = 0;
                        } else {
                            i += 1;
                            // An empty page steps page back and blocks further scroll loads until
                            // a reload or finished refresh sets have_data again.
                            if (goodsArray.length() != 0) {
                                updateContentData(goodsArray);
                                adapter.notifyDataSetChanged();
                                have_data = true;
                            } else {
                                page--;
                                have_data = false;
                            }
                        }
                        mPullToRefreshView.setRefreshing(false);
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                mPullToRefreshView.setRefreshing(false);
                page--;
                // On a network failure the four sort tabs are hidden.
                tvIntegration.setVisibility(View.INVISIBLE);
                llPopularity.setVisibility(View.INVISIBLE);
                llSalesVolume.setVisibility(View.INVISIBLE);
                llPrice.setVisibility(View.INVISIBLE);
                T.showLong(NewGoodsRecommendActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure with a plain-text body goes to the JSON overload with a null body, so
                // both failure kinds share one handling.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * 更新Listview的内容的数据
     */
    private void updateContentData(JSONArray goodsArray) {
        // Each element becomes one Goods; if an element lacks any of the six keys, getString
        // throws and only that element is skipped. Example: three elements where the second has no
        // "unit" add two items.
        for (int i = 0; i < goodsArray.length(); i++) {
            try {
                Goods goods = new Goods();
                goods.setTitle(goodsArray.optJSONObject(i).getString("title"));
                goods.setPrice(goodsArray.optJSONObject(i).getString("price"));
                goods.setUnit(goodsArray.optJSONObject(i).getString("unit"));
                goods.setCover(goodsArray.optJSONObject(i).getString("cover"));
                goods.setId(goodsArray.optJSONObject(i).getString("id"));
                goods.setRepertory(goodsArray.optJSONObject(i).getString("repertory"));
                list.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新TypeName的显示
     */
    private void updateTypeData(JSONArray typeArray) {
        // The name list is rebuilt each time, and an entry without "name" is left out.
        nameTags = new ArrayList<String>();
        for (int i = 0; i < typeArray.length(); i++) {
            try {
                nameTags.add(typeArray.getJSONObject(i).getString("name"));
            } catch (JSONException e) {
            }
        }
        mScreenWidth = BaseTools.getWindowsWidth(this);
        // Example: a 1080 px wide screen gives 216 px per category, so five fit on screen at once.
        mItemWidth = mScreenWidth / 5;// 一个Item宽度为页面的1/5
        addModelViews(mItemWidth);
        // Starts with the comprehensive tab, its underline and the first category highlighted,
        // matching the request that was just made.
        tvIntegration.setSelected(true);
        v1.setSelected(true);
        modelLayout.getChildAt(0).setSelected(true);
        // Click listeners are attached only after addModelViews has created the category views.
        modelEvent();
    }

    private void initView() {
        hsvFootBar = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);

        tvIntegration = (TextView) getView(R.id.tv_intergration);
        rlBack = (RelativeLayout) findViewById(R.id.rl_fanhui_seckill);
        modelLayout = (LinearLayout) getView(R.id.modelLayout);
        lvNewGoodsList = (ListView) getView(R.id.lv_new_goods_list);

        llPopularity = (LinearLayout) getView(R.id.ll_popularity);
        llSalesVolume = (LinearLayout) getView(R.id.ll_sales_volume);
        llPrice = (LinearLayout) getView(R.id.ll_price);

        searchEt = (TextView) getView(R.id.searchEt);

        // createRefreshView needs this layout assigned first, because it installs the refresh
        // header on it.
        mPullToRefreshView = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh2);

        createRefreshView();
        v1 = getView(R.id.v1);
        v2 = getView(R.id.v2);
        v3 = getView(R.id.v3);
        v4 = getView(R.id.v4);

    }


    /**
     * 创建刷新View
     */
    private View createRefreshView() {
        headerView = mPullToRefreshView.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        // The header GIF drawable is kept so the refresh callbacks can start, pause, reset and
        // stop it.
        gd = (GifDrawable) gif.getDrawable();
        gd.setLoopCount(10);
        return headerView;
    }

    /**
     * 填充product列表
     */
    private void setAdapter(List<Goods> list) {
        // The adapter is given the shared list field, so later additions appear after a notify
        // call.
        adapter = new NewGoodsAdapter(this, list);
        lvNewGoodsList.setAdapter(adapter);
        lvNewGoodsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging fires when scrolling changes state while the last row is visible.
                // Example: with 20 rows, last visible position 19 equals 20 - 1 and triggers a
                // load if have_data is true.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && have_data) {
                    // Cleared before the request so further scroll-state changes do not send the
                    // same page twice.
                    have_data = false;
                    page++;

                    // Paging follows whichever endpoint fed the list: the selected category or the
                    // general list.
                    if (mode_isClick) {
                        getTypeItemData(position);
                    } else {
                        getItemData();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    // 注册监听器
    private void setListeners() {

        tvIntegration.setOnClickListener(this);
        llPopularity.setOnClickListener(this);
        llSalesVolume.setOnClickListener(this);
        llPrice.setOnClickListener(this);
        rlBack.setOnClickListener(this);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh() {
                Log.i("QGF", "onRefresh");
                gd.start();
                // The list is disabled while refreshing; onFinish enables it again.
                lvNewGoodsList.setEnabled(false);
                list.clear();
                // The reload is built with the current sort tab and category, so a refresh keeps
                // both choices.
                page = 0;

                if (mode_isClick) {
                    getTypeItemData(position);
                } else {
                    getItemData();
                }

                lvNewGoodsList.setSelection(0);
                // The adapter is still null if the first load has not succeeded yet.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }


            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF", "onDragDistanceChange");
                // When the drag percent drops to 0 the hint text is reset and the GIF paused.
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
                Toast.makeText(NewGoodsRecommendActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
                lvNewGoodsList.setEnabled(true);
                // Reopens scroll paging, which an empty last page may have closed.
                have_data = true;
            }
        });
        mPullToRefreshView.setFinishRefreshToPauseDuration(500);


        searchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewGoodsRecommendActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Each sort tab clears every highlight, marks itself and its underline, makes its own sort
     * flag the only true one, then reloads from page 0 in the current category mode; the back
     * button closes the screen.
     */
    @Override
    public void onClick(View v) {
        resetColor();
        switch (v.getId()) {
            case R.id.tv_intergration: // 综合
                tvIntegration.setSelected(true);
                v1.setSelected(true);
                have_data = true;
                // page, the flags and the cleared list must be set before the fetch, because the
                // request parameters are read at once.
                page = 0;
                default_isClick = true;
                sales_isClick = false;
                price_isClick = false;
                visitor_isClick = false;

                list.clear();
                ShowDialong("鲜儿拼命加载中，呼啦啦...");
                if (mode_isClick) {
                    getTypeItemData(position);
                } else {
                    getItemData();
                }
                // Invalidating after the clear shows the list as empty until the new answer
                // arrives.
                lvNewGoodsList.setSelection(0);
                if (adapter != null) {
                    adapter.notifyDataSetInvalidated();
                }
                break;
            case R.id.ll_sales_volume: // 销量最高
                llSalesVolume.setSelected(true);
                v2.setSelected(true);
                have_data = true;
                default_isClick = false;
                sales_isClick = true;
                price_isClick = false;
                visitor_isClick = false;

                list.clear();
                page = 0;
                ShowDialong("鲜儿拼命加载中，呼啦啦...");
                if (mode_isClick) {
                    getTypeItemData(position);
                } else {
                    getItemData();
                }
                lvNewGoodsList.setSelection(0);
                if (adapter != null) {
                    adapter.notifyDataSetInvalidated();
                }
                break;
            case R.id.ll_popularity: // 人气最高
                llPopularity.setSelected(true);
                v3.setSelected(true);
                have_data = true;
                default_isClick = false;
                sales_isClick = false;
                price_isClick = false;
                visitor_isClick = true;

                list.clear();
                page = 0;
                ShowDialong("鲜儿拼命加载中，呼啦啦...");
                if (mode_isClick) {
                    getTypeItemData(position);
                } else {
                    getItemData();
                }
                lvNewGoodsList.setSelection(0);
                if (adapter != null) {
                    adapter.notifyDataSetInvalidated();
                }
                break;
            case R.id.ll_price: // 价格最低
                llPrice.setSelected(true);
                v4.setSelected(true);
                have_data = true;
                default_isClick = false;
                sales_isClick = false;
                price_isClick = true;
                visitor_isClick = false;

                list.clear();
                page = 0;
                ShowDialong("鲜儿拼命加载中，呼啦啦...");
                if (mode_isClick) {
                    getTypeItemData(position);
                } else {
                    getItemData();
                }
                lvNewGoodsList.setSelection(0);
                if (adapter != null) {
                    adapter.notifyDataSetInvalidated();
                }
                break;
            case R.id.rl_fanhui_seckill: // 返回
                finish();
                break;
        }
    }

    // 重置控件点击状态
    private void resetColor() {
        // Each sort tab has a matching underline view v1 to v4, and all eight are unselected here.
        tvIntegration.setSelected(false);
        llPopularity.setSelected(false);
        llSalesVolume.setSelected(false);
        llPrice.setSelected(false);

        v1.setSelected(false);
        v2.setSelected(false);

        v3.setSelected(false);
        v4.setSelected(false);
    }


    /**
     * 重设HorizontalScrollView底边栏的状态，将所有modelView置为非选中状态
     */
    private void resetFootBarColor() {
        // Unselects every category view so only the newly tapped one ends up highlighted.
        for (int i = 0; i < modelLayout.getChildCount(); i++) {
            modelLayout.getChildAt(i).setSelected(false);
        }
    }

    /**
     * 添加底部滚动条上的分类
     *
     * @param mItemWidth modelView的width宽度
     */
    private void addModelViews(int mItemWidth) {
        // Clears old views so building the bar again does not duplicate categories.
        modelLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Example: three names and a 216 px item width give three white, centered 216 px labels
        // that fill the bar's height.
        for (int i = 0; i < nameTags.size(); i++) {
            TextView tv = new TextView(this);
            tv.setTextSize(15);
            tv.setTextColor(Color.WHITE);
            tv.setText(nameTags.get(i));
            tv.setBackgroundResource(R.drawable.selector_for_newgoods_recommend);
            tv.setGravity(Gravity.CENTER);
            modelLayout.addView(tv, params);
        }
    }

    /**
     * 底部滚动条上的分类的监听事件
     */
    private void modelEvent() {
        for (int i = 0; i < modelLayout.getChildCount(); i++) {
            View modelView = modelLayout.getChildAt(i);
            // The child index is stored as the tag so the shared listener can recover which
            // category was tapped.
            modelView.setTag(i);
            modelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetFootBarColor();
                    position = (Integer) v.getTag();
                    modelLayout.getChildAt(position).setSelected(true);
                    // Scrolls the bar so the tapped category sits centered before its data loads.
                    selectedModel(position);
                    have_data = true;
                    list.clear();
                    page = 0;
                    // Index 0 uses the general newRmd endpoint and leaves category mode; any other
                    // index loads that category through typeNewRmd.
                    if (position == 0) {
                        mode_isClick = false;
                        ShowDialong("鲜儿拼命加载中，呼啦啦...");
                        getItemData();
                    } else {
                        mode_isClick = true;
                        ShowDialong("鲜儿拼命加载中，呼啦啦...");
                        getTypeItemData(position);
                    }

                    lvNewGoodsList.setSelection(0);
                    // The adapter exists here because category views are only created by the same
                    // first answer that builds it.
                    adapter.notifyDataSetInvalidated();
                }
            });
        }

    }


    // 获得menu分类下的商品
    private void getTypeItemData(int position) {
        UuidUtil.getLoginInfo(NewGoodsRecommendActivity.this);
        RequestParams params = new RequestParams();
        params.put("p", page);
        params.put("city",app.city);
        try {
            // The tab index is used directly as the index into typeArray; if that entry has no
            // "id", the stack trace is printed and the request goes out without type_id.
            params.put("type_id", typeArray.optJSONObject(position).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (sales_isClick) {
            params.put("sales", "2");
        } else if (visitor_isClick) {
            params.put("visitor", "2");
        } else if (price_isClick) {
            params.put("price", "1");
        }
        MyHttpClient.get("Index/typeNewRmd", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        DismissDialong();
                        mPullToRefreshView.setRefreshing(false);
                        page--;
                        T.showLong(NewGoodsRecommendActivity.this, "获取商品失败");
                    } else if ("1".equals(code)) {
                        DismissDialong();
                        // Unlike newRmd, this endpoint returns the goods array itself under
                        // "list".
                        JSONArray jsonArray = response.optJSONArray("list");
                        if (jsonArray.length() != 0) {
                            updateContentData(jsonArray);
                            // Relies on the adapter built by the first newRmd answer; an empty
                            // array steps page back and stops paging as on the general path.
                            adapter.notifyDataSetChanged();
                            have_data = true;
                        } else {
                            page--;
                            have_data = false;
                        }
                        mPullToRefreshView.setRefreshing(false);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                mPullToRefreshView.setRefreshing(false);
                page--;
                // Unlike the general failure handler, this one leaves the sort tabs visible and
                // shows a short toast.
                T.showShort(NewGoodsRecommendActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });

    }

    /**
     * 可见的scrollView的移动位置
     *
     * @param index 选中的位置
     */
    private void selectedModel(int index) {
        // Centers the view by scrolling to its left edge minus half the screen plus half its
        // width. Example: screen 1080, item width 216, index 4 at left 864 gives 864 - 540 + 108 =
        // 432, putting the item's center at 540; HorizontalScrollView clamps values outside its
        // scroll range.
        View modelView = modelLayout.getChildAt(index);
        int left = modelView.getLeft();
        int offset = left - mScreenWidth / 2 + modelView.getWidth() / 2;
        hsvFootBar.smoothScrollTo(offset, 0);
    }

}

/*
 * Shows a category browser: a left list of first-level categories, a right pull-to-refresh list of
 * goods, and two drop-down panels holding a grid of second-level categories and a grid of four
 * sort orders. Goods come from one of three endpoints, picked by two sentinel ids: one_id "-1"
 * loads Index/navigation (all goods plus the first-level list); otherwise two_id "-2" loads
 * Index/classOne (goods plus the second-level list); otherwise Index/classTwo is used. Each new
 * selection resets page to 0 and clears list_content before its request. Scrolling to the bottom
 * increments page and appends results, and the handlers step page back when a page fails or comes
 * back empty. The list adapters are built only by the first navigation answer that has categories,
 * so guideKindsAdapter and guideListAdapte stay null until it arrives.
 */
package com.fenrebex.shengxian.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.GoodsDetailActivity;
import com.fenrebex.shengxian.activity.SearchActivity;
import com.fenrebex.shengxian.adapters.GuideKindsAdapter;
import com.fenrebex.shengxian.adapters.GuideListAdapter;
import com.fenrebex.shengxian.adapters.OrderAdpter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.ClassOneType;
import com.fenrebex.shengxian.bean.ClassTwoType;
import com.fenrebex.shengxian.bean.Goods;
import com.fenrebex.shengxian.bean.MyHttpClient;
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
 * 快速导航界面
 */

public class QuickGuideFragment extends BaseFragment {
    public LinearLayout fenlei;
    public LinearLayout zoghe;
    public PullToRefreshLayout mPullToRefreshView;
    View rootView;
    LinearLayout huafen1;
    LinearLayout huafen2;
    /**
     * Panel state flags: 1 means hidden and 2 means shown; onClick recomputes both from the
     * panels' visibility before using them.
     */
    int fenleiToggle = 1;
    int zongheToggle = 1;
    ListView guideKindsList;
    ListView guideDetailList;
    GuideKindsAdapter guideKindsAdapter;
    GuideListAdapter guideListAdapte;
    LinearLayout daohang;
    /**
     * Zero-based page index sent as "p". Load-more increments it before the request, and the
     * handlers decrement it when that page fails or returns no goods, so it names the last page
     * actually shown.
     */
    private int page = 0;
    /**
     * First-level categories backing guideKindsAdapter; entry 0 is the "all goods" row, so an
     * external position p maps to list index p+1.
     */
    private List<ClassOneType> list_type = new ArrayList<>();
    /**
     * Goods shown on the right, shared with guideListAdapte; requests append to it, and every new
     * selection or refresh clears it first.
     */
    private List<Goods> list_content = new ArrayList<>();

    private TextView tvHint;
    private View headerView;
    private ImageView iv_blank;
    private RelativeLayout rlDaoH;
    private GifDrawable gd;

    /*分割页*/
    GridView grid1,grid2;
    private TextView tv_fenlei,tv_paixu;
    OrderAdpter adapter1;
    OrderAdpter adapter2;
    private boolean is_frist = true;

    /**
     * "-1" means no first-level filter; this sentinel routes loads to setData.
     */
    private String one_id = "-1";
    private List<ClassTwoType> list_type2 = new ArrayList<>();
    /**
     * "-2" means no second-level filter; with a real one_id this routes loads to setClassOneData,
     * and any other value routes them to setClassTwoData.
     */
    private String two_id = "-2";
    /**
     * When true, the next classOne answer refills list_type2 and attaches adapter1 to grid1; it is
     * then cleared, so later pages of the same category leave the grid alone.
     */
    private boolean is_class_two_click = false;
    /**
     * Sort choice: grid2 sets at most one of these three flags. The request builders test sales
     * first, then low price, then high price, and send only the first one set.
     */
    private Boolean salse_high_is_click = false;
    private boolean price_low_is_click = false;
    private boolean price_high_is_click = false;
    /**
     * Gate for load-more. It is set false as a page is requested, so repeated scroll events send
     * one request, and it is set true again when goods arrive or a new selection starts.
     */
    private boolean have_data = true;
    /**
     * Last class_one array from Index/navigation; initChooseType rebuilds the category list from
     * it and does nothing beyond hiding the panels while it is null.
     */
    private JSONArray class_one_array = null;
    /**
     * Row of the kinds list to highlight; the answer handlers and updateChecked/setCheck re-apply
     * it.
     */
    private int click_postion = 0;
    /**
     * True while a load is driven by scrolling or the first load. The request methods then skip
     * the loading dialog, and the handlers skip re-applying the highlight; a successful answer
     * sets it back to false.
     */
    private boolean is_silde = true;

    /*外部传入 数据对应*/
    private boolean is_shouye = false;
    /**
     * Position passed to initChooseType: 100 selects "all goods", and any other value p highlights
     * row p+1.
     */
    private int shouye_position = 0;

    /**
     * Set on a failed navigation request; once set, setCheck stops re-applying the highlight.
     */
    private boolean noWifi = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.daohangfragment, null);
        return rootView;
    }

    /**
     * The order matters: views and the refresh header must exist before setData's handlers and
     * setListener use them. The dialog is shown here because is_silde starts true, so setData
     * itself would not show it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        setData();
        setListener();
    }

    /**
     * Loads a page of all goods from Index/navigation with the current city, sort flag and page.
     * On the first answer that has categories, it also builds the category list and every adapter.
     */
    private void setData() {
        if (!is_silde){
            ShowDialong("鲜儿拼命加载中，呼啦啦...");
        }
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("city", app.city);
        if (salse_high_is_click){
            params.put("sales", "2");//销量排序  1-从低到高  2-从高到低
        }else if (price_low_is_click){
            params.put("price", "1");//价格排序   1-从低到高  2-从高到低
        }else if (price_high_is_click){
            params.put("price", "2");//价格排序   1-从低到高  2-从高到低
        }
        params.put("p", this.page);// 页数

        MyHttpClient.get("Index/navigation", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    // A missing "code" field throws into the empty catch below, after the dialog
                    // is already dismissed.
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        mPullToRefreshView.setRefreshing(false);
                        T.showLong(getContext(), "获取商品列表失败0");
                        // As in onFailure: a later page was incremented before the request, so it
                        // is undone; a refused first page keeps is_silde true.
                        if (page!=0){
                            is_silde = false;
                            page--;
                        }else {
                            is_silde = true;
                        }
                    } else if ("1".equals(code)) {
                        //视图样式选中配合
                        if (!is_silde){
                            guideKindsAdapter.setSelectedPosition(click_postion);
                            guideKindsAdapter.notifyDataSetInvalidated();
                        }

                        // On the first answer, is_frist builds the navigation data and the
                        // adapters. On later answers, an empty goods array steps page back and
                        // closes load-more; the first answer leaves have_data as it is.
                        JSONObject jsonObj = response.optJSONObject("list");
                        class_one_array = jsonObj.optJSONArray("class_one");
                        JSONArray goods_array = jsonObj.optJSONArray("goods");
                        updataContentData(goods_array);
                        if (class_one_array.length() != 0) {
                            if (is_frist) {// 导航条数据
                                updataNavigationData(class_one_array);
                                setAdapter();
                                is_frist = false;
                            } else {
                                // 内容列表数据
                                if (goods_array.length() != 0) {
                                    have_data = true;
                                }else {
                                    page--;
                                    have_data = false;
                                }
                            }
                            // The navigation endpoint always means "all goods", so row 0 is
                            // selected here even after click_postion was applied above.
                            guideKindsAdapter.setSelectedPosition(0);
                        }
                        guideListAdapte.notifyDataSetChanged();
                        mPullToRefreshView.setRefreshing(false);
                        is_silde = false;
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                mPullToRefreshView.setRefreshing(false);
                if (guideListAdapte != null) {
                    guideListAdapte.notifyDataSetChanged();
                }
                noWifi = true;
                T.showShort(getContext(), "联网失败");
                if (page!=0){
                    is_silde = false;
                    page--;
                }else {
                    is_silde = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Appends one Goods per array element. If a field is missing, the element is still added with
     * whatever fields were set before the exception. Only a first page toggles the blank image:
     * page 0 with 0 goods shows iv_blank, and any goods hide it.
     */
    private void updataContentData(JSONArray goods_array) {
        for (int i = 0; i < goods_array.length(); i++) {
            Goods item = new Goods();
            try {
                item.setId(goods_array.getJSONObject(i).getString("id"));
                item.setTitle(goods_array.getJSONObject(i).getString("title"));
                item.setUnit(goods_array.getJSONObject(i).getString("unit"));
                item.setPrice(goods_array.getJSONObject(i).getString("price"));
                item.setCover(goods_array.getJSONObject(i).getString("cover"));
                item.setRepertory(goods_array.getJSONObject(i).getString("repertory"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_content.add(item);
        }
        if (page==0){
            if (goods_array.length() == 0) {
                iv_blank.setVisibility(View.VISIBLE);
            } else {
                iv_blank.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends one ClassOneType per element and forces the id of element 0 to "0", whatever the
     * JSON holds, while still taking its name. Callers that rebuild the list must clear list_type
     * first.
     */
    private void updataNavigationData(JSONArray class_one_array) {
        for (int i = 0; i < class_one_array.length(); i++) {
            ClassOneType item = new ClassOneType();
            try {
                if (i == 0){
                    item.setId("0");
                }else {
                    item.setId(class_one_array.getJSONObject(i).getString("id"));
                }
                item.setName(class_one_array.getJSONObject(i).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_type.add(item);
        }
    }

    /*外部调用*/
    public void initChooseType(int position){
        is_shouye = true;
        shouye_position = position;
        click_postion = position == 100 ? 0 : position + 1;
        fenlei.setVisibility(View.GONE);
        zoghe.setVisibility(View.GONE);
        // Before the first navigation answer there is nothing to rebuild from, so only the
        // selection fields are stored.
        if (class_one_array!=null){
            list_type.clear();
            updataNavigationData(class_one_array);
            if (position == 100) {//清空tag
                guideKindsAdapter.setSelectedPosition(0);
            } else {
                guideKindsAdapter.setSelectedPosition(position+1);
            }
            guideKindsAdapter.notifyDataSetChanged();

            have_data = true;
            tv_fenlei.setText("分类");
            two_id = "-2";
            // Forces the next classOne answer to refill the second-level grid for the new
            // category.
            is_class_two_click = true;
            page = 0;
            list_content.clear();
            list_type2.clear();
            if (position == 100) {//默认所有商品
                one_id = "-1";
                two_id = "-2";
                list_content.clear();
                setData();
            } else {
                one_id = list_type.get(position+1).getId();//外部传入的 position 不包含第一个元素“全部商品”
                two_id = "-2";
                list_type2.clear();
                setClassOneData();
            }
        }
    }

    private void setListener(){
        fenlei.setOnClickListener(this);
        zoghe.setOnClickListener(this);
        huafen1.setOnClickListener(this);
        huafen2.setOnClickListener(this);
        rlDaoH.setOnClickListener(this);
        // A tap on a category resets the page, the goods, the second-level choice and the sort,
        // then loads either all goods (row 0) or that category's first level.
        guideKindsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                click_postion = position;
                is_silde = false;
                is_shouye = false;
                fenlei.setVisibility(View.GONE);
                zoghe.setVisibility(View.GONE);
                have_data = true;
                salse_high_is_click = false;
                price_low_is_click = false;
                price_high_is_click = false;
                tv_fenlei.setText("分类");
                tv_paixu.setText("综合排序");
                two_id = "-2";
                is_class_two_click = true;
                page = 0;
                list_content.clear();
                list_type2.clear();
                if (position == 0) {//默认所有商品
                    one_id = "-1";
                    two_id = "-2";
                    list_content.clear();
                    setData();
                } else {
                    one_id = list_type.get(position).getId();
                    two_id = "-2";
                    list_type2.clear();
                    setClassOneData();
                }
            }
        });

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh() {
                Log.i("QGF","onRefresh");
                gd.start();
                if (list_type.size() == 0) {
                    setData();
                } else {
                    guideDetailList.setEnabled(false);
                    page = 0;
                    list_content.clear();
                    if ("-1".equals(one_id)) {
                        setData();
                    } else if ("-2".equals(two_id)) {
                        setClassOneData();
                    } else {
                        setClassTwoData();
                    }
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF","onDragDistanceChange");
                // At zero drag the header returns to its idle hint and the GIF stops animating.
                if (percent == 0) {
                    tvHint.setText("鲜儿正在拼命加载中，呼啦啦....");
                    gd.pause();
                }
            }

            @Override
            public void onFinish() {
                Log.i("QGF","onFinish");
                tvHint.setText("刷新完成");
                gd.reset();
                gd.stop();
                Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                guideDetailList.setEnabled(true);
                have_data = true;
            }
        });
        // The header stays visible for 500 ms after the refresh finishes.
        mPullToRefreshView.setFinishRefreshToPauseDuration(500);

        guideDetailList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This check runs on every scroll-state change while the last row is visible,
                // including settling to idle. have_data is what keeps it to one request per page.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    is_silde = true;
                    //上拉加载
                    // 最后到底部
                    if (have_data) {
                        have_data = false;
                        page++;
                        if ("-1".equals(one_id)) {
                            setData();
                        } else if("-2".equals(two_id)){
                            setClassOneData();
                        }else {
                            setClassTwoData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        guideDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("id",list_content.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Loads goods for first-level category one_id from Index/classOne with the same sort and page
     * parameters. The answer can also refill the second-level grid.
     */
    private void setClassOneData() {
        if (!is_silde){
            ShowDialong("鲜儿拼命加载中，呼啦啦...");
        }
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("city", app.city);
        params.put("one_id", one_id);
        if (salse_high_is_click){
            params.put("sales", "2");//销量排序  1-从低到高  2-从高到低
        }else if (price_low_is_click){
            params.put("price", "1");//价格排序   1-从低到高  2-从高到低
        }else if (price_high_is_click){
            params.put("price", "2");//价格排序   1-从低到高  2-从高到低
        }
        params.put("p", this.page);

        MyHttpClient.get("Index/classOne", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        mPullToRefreshView.setRefreshing(false);
                        T.showLong(getContext(), "获取商品列表失败0");
                        // Unlike setData, this path steps page back whatever its current value.
                        page--;
                        is_silde = false;
                    } else if ("1".equals(code)) {

                        if (!is_silde){
                            guideKindsAdapter.setSelectedPosition(click_postion);
                            guideKindsAdapter.notifyDataSetInvalidated();
                        }
                        // After an external selection, the highlight is taken from shouye_position
                        // rather than click_postion, because initChooseType rebuilt the list just
                        // before this request.
                        if (is_shouye){
                            if (shouye_position == 100){//100 全部商品  此处手动再次设置【0】
                                guideKindsAdapter.setSelectedPosition(0);
                            }else {
                                guideKindsAdapter.setSelectedPosition(shouye_position+1);
                            }
                            guideKindsAdapter.notifyDataSetChanged();
                        }

                        JSONObject jsonObj = response.optJSONObject("list");
                        JSONArray class_two_array = jsonObj.optJSONArray("class_two");
                        JSONArray goods_array = jsonObj.optJSONArray("goods");
                        updataContentData(goods_array);

                        // The second-level grid is filled only when the category changed
                        // (is_class_two_click) and the answer lists subcategories. Otherwise grid1
                        // keeps its current contents.
                        if (class_two_array.length() != 0) {
                            if (is_class_two_click) {
                                updataTypeData(class_two_array);
                                grid1.setAdapter(adapter1);
                                is_class_two_click = false;
                            }
                        }
                        if (goods_array.length() != 0) {
                            guideListAdapte.notifyDataSetChanged();
                            have_data = true;
                        }else {
                            page--;// 没请求到数据就 page--
                            have_data = false;
                            guideListAdapte.notifyDataSetChanged();
                        }
                        mPullToRefreshView.setRefreshing(false);
                        guideListAdapte.notifyDataSetChanged();
                        is_silde = false;
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                guideListAdapte.notifyDataSetChanged();
                is_silde = false;
                mPullToRefreshView.setRefreshing(false);
                T.showShort(getContext(), "联网失败");
                page--;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Appends one ClassTwoType per element, even if id or name is missing; callers clear
     * list_type2 before a new category.
     */
    private void updataTypeData(JSONArray class_two_array) {
        for (int i = 0; i < class_two_array.length(); i++) {
            ClassTwoType item = new ClassTwoType();
            try {
                item.setId(class_two_array.getJSONObject(i).getString("id"));
                item.setName(class_two_array.getJSONObject(i).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_type2.add(item);
        }
    }

    /**
     * Both OrderAdpter instances share list_type2. grid2 gets its adapter now, while grid1 gets
     * adapter1 only when the first second-level list arrives in setClassOneData.
     */
    private void setAdapter() {
        adapter1 = new OrderAdpter(getActivity(), 1, list_type2);
        adapter2 = new OrderAdpter(getActivity(), 2, list_type2);

        grid2.setAdapter(adapter2);

        guideKindsAdapter = new GuideKindsAdapter(getActivity(), list_type);
        guideKindsList.setAdapter(guideKindsAdapter);

        guideListAdapte = new GuideListAdapter(getActivity(), list_content);
        guideDetailList.setAdapter(guideListAdapte);
    }

    /**
     * Re-applies the stored highlight; it needs guideKindsAdapter, which exists only after the
     * first navigation answer.
     */
    public void updateChecked(){
        guideKindsAdapter.setSelectedPosition(click_postion);
        guideKindsAdapter.notifyDataSetInvalidated();
    }

    /**
     * The grids must be found before Gridviewoncilk attaches their listeners. The refresh header
     * is installed after mPullToRefreshView is found, because createRefreshView uses it.
     */
    public void initViews() {
        rlDaoH = (RelativeLayout) rootView.findViewById(R.id.daoh);
        grid1 = (GridView) rootView.findViewById(R.id.gr_dd2);
        grid2 = (GridView) rootView.findViewById(R.id.gr_dd);
        Gridviewoncilk();

        guideKindsList = (ListView) rootView.findViewById(R.id.guide_kinds_list);
        guideDetailList = (ListView) rootView.findViewById(R.id.guide_list_detail);
        huafen1 = (LinearLayout) rootView.findViewById(R.id.huafen1);
        huafen2 = (LinearLayout) rootView.findViewById(R.id.huafen2);
        fenlei = (LinearLayout) rootView.findViewById(R.id.fenlei);
        zoghe = (LinearLayout) rootView.findViewById(R.id.zoghe);
        tv_fenlei = (TextView) rootView.findViewById(R.id.fe1);
        tv_paixu = (TextView) rootView.findViewById(R.id.fe2);
        daohang = (LinearLayout) rootView.findViewById(R.id.daohang);
        iv_blank = (ImageView) rootView.findViewById(R.id.iv_blank);
        mPullToRefreshView = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        createRefreshView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.daoh:
                // The search bar opens the search screen.
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
            case R.id.huafen1:
                // The two dropdown panels behave as mutually exclusive toggles; the toggle flags
                // are taken from the panels first, as other code hides them too.
                fenleiToggle = fenlei.getVisibility() == View.VISIBLE ? 2 : 1;
                zongheToggle = zoghe.getVisibility() == View.VISIBLE ? 2 : 1;
                if (fenleiToggle == 1) {
                    if (zongheToggle == 2) {
                        fenlei.setVisibility(View.VISIBLE);
                        zoghe.setVisibility(View.GONE);
                    }
                    if (zongheToggle == 1) {
                        fenlei.setVisibility(View.VISIBLE);
                    }
                    fenleiToggle = 2;
                } else {
                    fenlei.setVisibility(View.GONE);
                    fenleiToggle = 1;
                }
                break;
            // Mirror of huafen1 for the sort panel: if the category panel is open, it closes as
            // the sort panel opens; if the sort panel is already open, it closes.
            case R.id.huafen2:
                fenleiToggle = fenlei.getVisibility() == View.VISIBLE ? 2 : 1;
                zongheToggle = zoghe.getVisibility() == View.VISIBLE ? 2 : 1;
                if (zongheToggle == 1) {
                    if (fenleiToggle == 2) {
                        fenlei.setVisibility(View.GONE);
                        zoghe.setVisibility(View.VISIBLE);
                    }
                    if (zongheToggle == 1) {
                        zoghe.setVisibility(View.VISIBLE);
                    }
                    zongheToggle = 2;
                } else {
                    zoghe.setVisibility(View.GONE);
                    zongheToggle = 1;
                }
                break;
            // A tap on an open panel itself closes it.
            case R.id.fenlei:
                fenlei.setVisibility(View.GONE);
                break;
            case R.id.zoghe:
                zoghe.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Installs layout_head as the pull header and keeps its hint text and GIF drawable for the
     * refresh callbacks. The GIF is limited to 10 loops.
     */
    private View createRefreshView() {
        headerView = mPullToRefreshView.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        gd = (GifDrawable) gif.getDrawable();
        gd.setLoopCount(10);
        return headerView;
    }

    public void Gridviewoncilk() {

        // Picking a subcategory keeps one_id, sets two_id, so later loads go to setClassTwoData,
        // and restarts from page 0 with the grid item's name as the panel title.
        grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                fenlei.setVisibility(View.GONE);
                have_data = true;
                is_silde = false;
                tv_fenlei.setText(list_type2.get(position).getName());
                two_id = list_type2.get(position).getId();
                page = 0;
                list_content.clear();
                setClassTwoData();

            }
        });

        grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                zoghe.setVisibility(View.GONE);
                have_data = true;
                // Positions 0 to 3 map to default, sales high, price low and price high, with
                // exactly one flag set. Any other position leaves the flags as they were but still
                // reloads.
                if (position == 0) {
                    tv_paixu.setText("综合排序");
                    salse_high_is_click = false;
                    price_low_is_click = false;
                    price_high_is_click = false;
                } else if (position == 1) {
                    tv_paixu.setText("销量最高");
                    salse_high_is_click = true;
                    price_low_is_click = false;
                    price_high_is_click = false;
                } else if (position == 2) {
                    tv_paixu.setText("价格最低");
                    salse_high_is_click = false;
                    price_low_is_click = true;
                    price_high_is_click = false;
                } else if (position == 3) {
                    tv_paixu.setText("价格最高");
                    salse_high_is_click = false;
                    price_low_is_click = false;
                    price_high_is_click = true;
                }
                // Sorting keeps the current category, so the same sentinel dispatch picks the
                // endpoint for page 0.
                page = 0;
                if ("-1".equals(one_id)) {
                    list_content.clear();
                    setData();
                } else if("-2".equals(two_id)){
                    list_content.clear();
                    setClassOneData();
                }else {
                    list_content.clear();
                    setClassTwoData();
                }
            }
        });
    }

    /**
     * Loads goods for subcategory two_id from Index/classTwo. Here "list" is the goods array
     * itself, not an object holding goods.
     */
    private void setClassTwoData() {
        if (!is_silde){
            ShowDialong("鲜儿拼命加载中，呼啦啦...");
        }

        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("city", app.city);
        params.put("two_id", two_id);
        if (salse_high_is_click){
            params.put("sales", "2");//销量排序  1-从低到高  2-从高到低
        }else if (price_low_is_click){
            params.put("price", "1");//价格排序   1-从低到高  2-从高到低
        }else if (price_high_is_click){
            params.put("price", "2");//价格排序   1-从低到高  2-从高到低
        }
        params.put("p", this.page);

        MyHttpClient.get("Index/classTwo", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        mPullToRefreshView.setRefreshing(false);
                        T.showLong(getContext(), "获取商品列表失败0");
                        page--;
                        is_silde = false;
                    } else if ("1".equals(code)) {
                        //视图样式选中配合
                        if (!is_silde){
                            guideKindsAdapter.setSelectedPosition(click_postion);
                            guideKindsAdapter.notifyDataSetInvalidated();
                        }

                        // Same highlight rule as in setClassOneData: an external selection takes
                        // precedence over click_postion.
                        if (is_shouye){
                            if (shouye_position == 100){//100 全部商品
                                guideKindsAdapter.setSelectedPosition(0);
                            }else {
                                guideKindsAdapter.setSelectedPosition(shouye_position+1);
                            }
                            guideKindsAdapter.notifyDataSetChanged();
                        }
                        JSONArray jsonArray = response.optJSONArray("list");
                        updataContentData(jsonArray);
                        if (jsonArray.length() != 0) {
                            guideListAdapte.notifyDataSetChanged();
                            have_data = true;
                        }else {
                            page--;
                            have_data = false;
                            guideListAdapte.notifyDataSetChanged();
                        }
                        mPullToRefreshView.setRefreshing(false);
                        is_silde = false;
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                is_silde = false;
                guideListAdapte.notifyDataSetChanged();
                mPullToRefreshView.setRefreshing(false);
                T.showShort(getContext(), "联网失败");
                page--;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Re-applies the highlight of click_postion unless a navigation request has failed.
     */
    public void setCheck() {
        // The kinds adapter comes with the first answer; a resume before it has nothing to mark.
        if (!noWifi && guideKindsAdapter != null){
            guideKindsAdapter.setSelectedPosition(click_postion);
            guideKindsAdapter.notifyDataSetInvalidated();
        }
    }
}

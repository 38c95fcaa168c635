/*
 * Builds the home tab and fills it over HTTP. One Index/navigation request gives the banner covers
 * and the category list. Then one Index/classOne request per category puts that category's goods
 * into the type object the PromotionAdapter rows are built from. is_work records a successful load
 * so isWork() can retry after a failure. Both requests send app.city, so the label in tvCity and
 * the city the data is for are set separately. dropAnim needs the host activity to be
 * MainActivity.
 */
package com.fenrebex.shengxian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.LocationActivity;
import com.fenrebex.shengxian.activity.LoginActivity;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.activity.MessageActivity;
import com.fenrebex.shengxian.activity.NewGoodsRecommendActivity;
import com.fenrebex.shengxian.activity.SearchActivity;
import com.fenrebex.shengxian.activity.SecKillActivity;
import com.fenrebex.shengxian.adapters.PromotionAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.MyListView;
import com.fenrebex.shengxian.widget.NetworkImageHolderView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：城市、搜索、消息，轮播图，秒杀和新品入口，精选分类（PromotionAdapter）和新品推荐。
 * 数据来自 Index/navigation（一级分类和商品，轮播图取前几个商品的封面），
 * 每个分类的商品来自 Index/classOne。
 */
public class FrontPageFragment extends BaseFragment {
    private TextView tvCity;
    private ConvenientBanner banner;
    private MyListView lvPromotion;
    private RelativeLayout rl_jingxuan;
    private PromotionAdapter adapter;
    private boolean is_work = false;//首页数据是否已加载成功

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_front_page, null);
        tvCity = (TextView) getView(R.id.tv_city);
        banner = (ConvenientBanner) getView(R.id.cb_banner);
        lvPromotion = (MyListView) getView(R.id.lv_promotion);
        rl_jingxuan = (RelativeLayout) getView(R.id.rl_jingxuan);
        tvCity.setOnClickListener(this);
        getView(R.id.tv_search).setOnClickListener(this);
        getView(R.id.tv_message).setOnClickListener(this);
        getView(R.id.tv_seckill).setOnClickListener(this);
        getView(R.id.tv_new_goods).setOnClickListener(this);
        // The new-goods list lives in its own child fragment inside fl_new_goods; this add runs
        // each time the view is created.
        getChildFragmentManager().beginTransaction().add(R.id.fl_new_goods, new NewGoodsRecommendFragment()).commit();
        // Loads as soon as the view exists; when app.city is empty, the label falls back to
        // MainActivity.city_now.
        updateData(app.city);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner pages every 5000 ms only between onResume and onPause, so it stops turning
        // while the fragment is paused.
        banner.startTurning(5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.stopTurning();
    }

    /**
     * 换了城市或重新登录后：显示城市（没有城市时是“未知”，LocationActivity 会重新定位）并重新加载。
     */
    public void updateData(String city) {
        updateCity(TextUtils.isEmpty(city) ? MainActivity.city_now : city);
        // getData sends app.city, not the city argument, so the argument only changes the label.
        getData();
    }

    public void updateCity(String city) {
        tvCity.setText(city);
    }

    public void updateDataAgain() {
        getData();
    }

    /**
     * 点首页标签时调用：上次没加载成功就再加载一次。
     */
    public void isWork() {
        // is_work becomes true only after a code "1" response was fully parsed, so a failed or
        // malformed load is retried here.
        if (!is_work) {
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
                Intent intent = new Intent(getContext(), LocationActivity.class);
                intent.putExtra("city", tvCity.getText().toString());
                startActivity(intent);
                break;
            case R.id.tv_search:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
            case R.id.tv_message:
                // Reads login state from SharedPreferences first, so a login or logout done
                // elsewhere is seen. An empty uuid means not logged in and opens LoginActivity.
                UuidUtil.getLoginInfo(getContext());
                startActivity(new Intent(getContext(), "".equals(app.uuid) ? LoginActivity.class : MessageActivity.class));
                break;
            case R.id.tv_seckill:
                startActivity(new Intent(getContext(), SecKillActivity.class));
                break;
            case R.id.tv_new_goods:
                startActivity(new Intent(getContext(), NewGoodsRecommendActivity.class));
                break;
        }
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("city", app.city);
        params.put("p", 0);
        MyHttpClient.get("Index/navigation", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code");
                    // Only codes "0" and "1" are handled; any other code leaves the page unchanged
                    // and is_work false.
                    if ("0".equals(code)) {
                        T.showShort(getContext(), "获取首页数据失败0");
                    } else if ("1".equals(code)) {
                        JSONObject list = response.getJSONObject("list");
                        setBanner(list.getJSONArray("goods"));
                        setPromotion(list.getJSONArray("class_one"));
                        // Set last, so a JSONException from setBanner or setPromotion leaves
                        // is_work false and isWork() will load again.
                        is_work = true;
                    }
                } catch (JSONException e) {
                }
            }

            // This overload runs when the error body is JSON and the next one when it is plain
            // text; each shows its own toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                T.showShort(getContext(), "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(getContext(), "获取首页数据失败1");
            }
        });
    }

    // 轮播图：前4个商品的封面
    private void setBanner(JSONArray goods) throws JSONException {
        List<String> images = new ArrayList<String>();
        // At most the first 4 goods become pages: 2 goods give 2 pages, 10 goods give 4.
        for (int i = 0; i < goods.length() && i < 4; i++) {
            // cover is appended to the host from HttpUrl because NetworkImageHolderView loads the
            // string as a complete URL.
            images.add(new HttpUrl().getIp() + goods.getJSONObject(i).getString("cover"));
        }
        banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, images);
    }

    /**
     * 精选：class_one 第0项是“全部商品”，其余每个分类一项 {name, goods}，
     * 下标就是 QuickGuideFragment.initChooseType 要的下标。商品到了再刷新。
     */
    private void setPromotion(JSONArray class_one) throws JSONException {
        JSONArray types = new JSONArray();
        // Starts at 1 to skip the first entry: a class_one of length 5 gives 4 types and 4
        // classOne requests.
        for (int i = 1; i < class_one.length(); i++) {
            JSONObject type = new JSONObject();
            type.put("name", class_one.getJSONObject(i).getString("name"));
            // Each type starts with an empty goods array, so every row can be drawn at once before
            // its goods arrive.
            type.put("goods", new JSONArray());
            types.put(type);
            getTypeGoods(class_one.getJSONObject(i).getString("id"), type);
        }
        // Set after the loop has started the classOne requests; their callbacks call
        // notifyDataSetChanged through this field.
        adapter = new PromotionAdapter(getContext(), types, rl_jingxuan);
        lvPromotion.setAdapter(adapter);
    }

    private void getTypeGoods(String one_id, final JSONObject type) {
        RequestParams params = new RequestParams();
        params.put("city", app.city);
        params.put("one_id", one_id);
        params.put("p", 0);
        MyHttpClient.get("Index/classOne", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if ("1".equals(response.getString("code"))) {
                        // Replaces the placeholder array in the type object built by setPromotion,
                        // then redraws. Any code other than "1" keeps the empty list.
                        type.put("goods", response.getJSONObject("list").getJSONArray("goods"));
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * 加入购物车的动画：飞起的商品图从 from 的位置落到底部的购物车按钮上，然后移除。
     */
    public void dropAnim(View from, final ImageView iv) {
        // The flying image goes into the window's decor view so it can move over every other view.
        // It travels from the window position of from to that of child 2 of MainActivity's
        // tabHost.
        final ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView();
        int[] start = new int[2];
        int[] end = new int[2];
        from.getLocationInWindow(start);
        ((MainActivity) getActivity()).tabHost.getChildAt(2).getLocationInWindow(end);
        // iv takes from's width and height. addView throws if iv already has a parent, so each
        // call needs a new, unattached ImageView.
        root.addView(iv, from.getWidth(), from.getHeight());
        iv.setX(start[0]);
        iv.setY(start[1]);
        // Moves iv's top-left corner to the target over 800 ms while it shrinks to 30%; the end
        // action removes iv so nothing is left in the decor view.
        iv.animate().x(end[0]).y(end[1]).scaleX(0.3f).scaleY(0.3f).setDuration(800).withEndAction(new Runnable() {
            @Override
            public void run() {
                root.removeView(iv);
            }
        });
    }
}

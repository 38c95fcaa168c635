/*
 * Shows a recommended item: a banner of its images, a preparation text, and a grid of material
 * goods that can be selected and added to the cart in one request. onCreate reads the goods id and
 * title extras, shows a loading dialog and fetches Index/rmdGoodsDetails. The success callback
 * fills list_banner, the banner, the material list and the text, then attaches the grid adapter.
 * Selection state lives in MaterialGrideViewAdapter's static map, keyed by position in list; the
 * select-all check box writes it, and the confirm button and addCart read it. After a successful
 * batch add, the cart count on MainActivity.m rises and the app returns to MainActivity.
 */
package com.fenrebex.shengxian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.MaterialGrideViewAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MaterialGoods;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.NetworkImageHolderView;
import com.fenrebex.shengxian.widget.NoScrollGridView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendForMeActivity extends NoBarBaseActivity {

    private CheckBox checkBox;
    private ConvenientBanner viewPager;
    private RelativeLayout fanhui;
    private TextView tv_zuofa;
    private NoScrollGridView materialGridView;
    private JSONObject jsonObj;
    private JSONArray jsonArray_material;
    /**
     * Positions in this list are the keys of MaterialGrideViewAdapter's selection map, so the
     * order of entries must match the grid.
     */
    private List<MaterialGoods> list = new ArrayList<MaterialGoods>();
    private ArrayList<View> viewList;
    private MaterialGrideViewAdapter adapter;

    /**
     * Copied from list_banner after parsing and handed to the banner through Arrays.asList.
     */
    private String[] images;
    private List<String> list_banner = new ArrayList<>();
    private List<String> networkImages;
    private String goods_id;
    private Button bt_confirm;
    private TextView bar_title;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_for_me);
        Intent intent = getIntent();
        // Both extras are read before initView because initView writes title into bar_title.
        goods_id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        initView();
        // The loading dialog is dismissed in the success and failure callbacks of getData.
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        getData();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner auto-advances every 5000 ms only while the screen is resumed; onPause stops
        // it.
        viewPager.startTurning(5000);
    }

    // 停止自动翻页
    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        viewPager.stopTurning();
    }

    private void getData() {
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        // The request sends the current app.city along with the goods id from the Intent.
        params.put("city", app.city);
        params.put("goods_id", goods_id);
        MyHttpClient.get("Index/rmdGoodsDetails", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(RecommendForMeActivity.this, "获取推荐商品失败");
                    } else if ("1".equals(code)) {
                        jsonObj = response.getJSONObject("list");
                        // optJSONArray returns null when "material" is absent; setGridData then
                        // adds no materials.
                        jsonArray_material = jsonObj.optJSONArray("material");
                        // This must run before the array is built, because it is what fills
                        // list_banner with the image URLs that setBanner shows.
                        setViewPagerData();
                        images = new String[list_banner.size()];
                        list_banner.toArray(images);
                        setBanner();
                        setGridData();
                        // If "course" is missing, getString throws, and the catch below skips
                        // setAdapter, so the grid gets no adapter.
                        tv_zuofa.setText(jsonObj.getString("course"));
                        setAdapter();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(RecommendForMeActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Text-body failures are routed to the JSON failure handler, so both paths dismiss
                // the dialog and show the same toast.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    private void setGridData() {
        if (jsonArray_material == null) {
            return;
        }
        // The try sits inside the loop, so an entry missing "title" or "id" is skipped and later
        // entries are still added.
        for (int i = 0; i < jsonArray_material.length(); i++) {
            try {
                MaterialGoods goods = new MaterialGoods();
                goods.setTitle(jsonArray_material.optJSONObject(i).getString("title"));
                goods.setId(jsonArray_material.optJSONObject(i).getString("id"));
                list.add(goods);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    private void setViewPagerData() {
        LayoutInflater inflater = getLayoutInflater();
        viewList = new ArrayList<View>();
        // Each "img" element holds a relative path that is prefixed with the server address from
        // HttpUrl. The full URL is loaded into an inflated item view and also collected in
        // list_banner.
        for (int i = 0; i < jsonObj.optJSONArray("img").length(); i++) {
            View view = inflater.inflate(R.layout.item_viewpager, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_viewPager);
            try {
                String path_pic = new HttpUrl().getIp() + jsonObj.optJSONArray("img").getJSONObject(i).getString("img");
                Glide.with(this).load(path_pic).into(imageView);
                list_banner.add(path_pic);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            viewList.add(view);
        }
    }

    private void setBanner() {
        // Arrays.asList gives a fixed-size list backed by images, so the banner pages are exactly
        // the parsed URLs.
        networkImages = Arrays.asList(images);
        viewPager.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, networkImages)
				//设置小圆点圆点
				.setPageIndicator(new int[]{R.mipmap.dian1, R.mipmap.dian2})
				//设置指示器的方向
				.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
    }

    private void setListener() {
        // Checking the box marks every position from 0 to list.size()-1 as selected. Unchecking
        // writes nothing to the map and only refreshes the grid. The null check covers a toggle
        // made before the response has built the adapter.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < list.size(); i++) {
                        MaterialGrideViewAdapter.getIsSelected().put(i, true);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        fanhui.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecommendForMeActivity.this.finish();
            }
        });
        bt_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<Integer, Boolean> isSelected = MaterialGrideViewAdapter.getIsSelected();
                int selectCount = 0;
                // Counts true entries for keys 0 to size-1 of the shared static map, which is the
                // same map the grid's check marks write to.
                for (int i = 0; i < isSelected.size(); i++) {
                    if (isSelected.get(i)) {
                        selectCount++;
                    }
                }
                if (selectCount == 0) {
                    T.showShort(RecommendForMeActivity.this, "请至少选择一件商品");
                } else {
                    UuidUtil.getLoginInfo(RecommendForMeActivity.this);
                    // An empty uuid sends the user to the login screen instead of posting the cart
                    // request.
                    if ("".equals(app.uuid)) {
                        Intent intent2 = new Intent(RecommendForMeActivity.this, LoginActivity.class);
                        startActivity(intent2);
                    } else {
                        addCart();
                    }
                }
            }
        });
    }

    private void addCart() {
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        // Declared final so the success callback can read its length as the number of goods added.
        final JSONArray jsonArray = new JSONArray();
        // For two selected materials the array looks like [{"goods_id":"12"},{"goods_id":"30"}],
        // one object per selected position.
        for (int i = 0; i < list.size(); i++) {
            if (MaterialGrideViewAdapter.getIsSelected().get(i)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("goods_id", list.get(i).getId());
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
        }
        params.put("goods_id", jsonArray);
        Log.i("WOLF", "params:" + params.toString());
        Log.i("WOLF", "jsonArray:" + jsonArray.toString());
        MyHttpClient.post("Shop/batchAddCart", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(RecommendForMeActivity.this, "加载失败");
                    } else if ("1".equals(code)) {
                        // The cart badge grows by the number of goods sent, for example a count of
                        // 4 plus 2 selected goods gives 6.
                        MainActivity.m.chartNumber = MainActivity.m.chartNumber
                                + jsonArray.length();
                        MainActivity.m.modifyChartNumber(MainActivity.m.chartNumber);
                        // index is set before starting MainActivity. FLAG_ACTIVITY_CLEAR_TOP
                        // brings an existing MainActivity forward and removes the activities above
                        // it, and finish closes this screen.
                        MainActivity.index = 2;
                        Intent intent = new Intent();
                        intent.setClass(RecommendForMeActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(RecommendForMeActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(RecommendForMeActivity.this, "添加商品失败1");
            }
        });
    }

    private void initView() {
        materialGridView = (NoScrollGridView) findViewById(R.id.materialGridView);
        checkBox = (CheckBox) findViewById(R.id.checkIv);
        viewPager = (ConvenientBanner) findViewById(R.id.goods_ad_viewPager);
        fanhui = (RelativeLayout) findViewById(R.id.rl_goods_detail_fanhui);
        tv_zuofa = (TextView) findViewById(R.id.zuofa_content);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText(title);
    }

    /**
     * The adapter also receives the select-all check box, and it shows the materials parsed into
     * list.
     */
    private void setAdapter() {
        adapter = new MaterialGrideViewAdapter(this, list, checkBox);
        materialGridView.setAdapter(adapter);
    }

}

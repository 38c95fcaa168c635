/*
 * Lets the user pick a service city, either from a grid of cities fetched from "Buyer/city" or by
 * tapping a button showing the city passed in by the caller. When the caller passes "未知", the
 * Baidu location SDK is started instead, and type is set to 1 so onDestroy stops the client again.
 * Both selection paths store the city in app.city, persist it through UuidUtil.saveLoginInfo, set
 * MainActivity.index to 1 and finish. The button path only accepts a city whose first two
 * characters match an entry of the fetched list, so it depends on getCity having filled list.
 */
package com.fenrebex.shengxian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.MyLocationListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends AppCompatActivity {

    public LocationClient mLocationClient = null; //定位服务的客户端。宿主程序在客户端声明此类，并调用，目前只支持在主线程中启动

    /**
     * Location results arrive asynchronously in this listener, which is given the activity.
     */
    public BDLocationListener myListener = new MyLocationListener(this);
    //实现BDLocationListener接口,BDLocationListener为结果监听接口，异步获取定位结果
    private ImageView imageView;
    private Button button;
    private GridView gridView;
    /**
     * Rows for the grid, each a map with one "city" key. getCity fills it, and the button handler
     * also reads it.
     */
    private List<Map<String, Object>> list;
    private String city;
    private int type = 0; //0代表传入数据进来，1代表需要重新定位
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        list = new ArrayList<>();
        Intent intent=getIntent();
        city=intent.getStringExtra("city");
        initView();
        // setAdapter only starts the city-list request, and the grid adapter is built when the
        // response arrives.
        setAdapter();
        if (!"未知".equals(city)) {
            button.setText(city);
        } else {
            getBaiduLocation(); //重新定位
            type = 1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLocationClient is created only on the relocation path, so stopping it is limited to
        // type 1. With the 1000 ms scan span set in initLocation, the client keeps locating until
        // stopped.
        if (type == 1) {
            mLocationClient.stop();
        }
    }


    public void getBaiduLocation() {
        // 定位初始化
        mLocationClient = new LocationClient(getApplicationContext());
        // initLocation needs mLocationClient to exist, and both the listener and the options are
        // set before start().
        mLocationClient.registerLocationListener(myListener); //注册监听函数
        //配置定位SDK参数
        initLocation();
        //启动百度地图定位SDK
        mLocationClient.start();
    }

    public void stopBaiduLocation() {
        mLocationClient.stop();
    }

    private void setAdapter() {
        getCity();
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.location_back);
        button = (Button) findViewById(R.id.location_city);
        gridView = (GridView) findViewById(R.id.location_gridView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int matched = 0;
                // The placeholder texts "定位中..." and "定位失败" are not city names, so taps on them do
                // nothing.
                if (!"定位中...".equals(button.getText().toString()) && !"定位失败".equals(button.getText().toString())) {
                    for (int i = 0; i < list.size(); i++) {
                        // Matches on the first two characters only. A button reading "杭州市" and a
                        // list entry "杭州" both give "杭州" and match. Both strings need at least two
                        // characters for substring(0, 2).
                        if (list.get(i).get("city").toString().substring(0, 2).equals(button.getText().toString().substring(0, 2))) {
                            // The city stored is the button text, not the matching list entry.
                            app.city = button.getText().toString();
                            UuidUtil.saveLoginInfo(LocationActivity.this);
                            MainActivity.index=1;
                            finish();
                            matched = 1;

                        }
                    }
                    // matched stays 0 only when no listed city matched, which covers the case where
                    // the list has not loaded yet.
                    if (matched == 0) {
                        T.showShort(LocationActivity.this, "该城市暂未开通");
                    }
                }
            }
        });
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(1000);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息，默认不需要

        option.setOpenGps(true);
        //可选，默认false,设置是否使用gps

        option.setLocationNotify(true);
        //可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);
        //可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”

        option.setIsNeedLocationPoiList(true);
        //可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);
        //可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死

        option.SetIgnoreCacheException(false);
        //可选，默认false，设置是否收集CRASH信息，默认收集

        option.setEnableSimulateGps(false);
        //可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }

    private void getCity(){
        // No parameters are sent with the city-list request.
        MyHttpClient.get("Buyer/city", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code=response.getString("code").toString();
                    // Code "0" shows a failure toast, and any code other than "0" or "1" leaves
                    // the grid as it was.
                    if("0".equals(code)){
                        T.showLong(LocationActivity.this,"获取城市列表失败");
                    }else if("1".equals(code)){
                        JSONArray jsonArray=response.getJSONArray("list");
                        // Cleared before refilling so a repeated response does not duplicate grid
                        // entries.
                        list.clear();
                        for(int i=0;i<jsonArray.length();i++){
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("city",jsonArray.getJSONObject(i).getString("city"));
                            list.add(map);
                        }
                        // SimpleAdapter binds each map's "city" value to the item_grid_bt view of
                        // item_location_grid.
                        SimpleAdapter adapter = new SimpleAdapter(LocationActivity.this, list, R.layout.item_location_grid, new String[]{"city"}, new int[]{R.id.item_grid_bt});
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Grid taps store the list entry itself, unlike the button path,
                                // which stores the button text.
                                app.city=list.get(position).get("city").toString();
                                UuidUtil.saveLoginInfo(LocationActivity.this);
                                MainActivity.index=1;
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // JSON-body failures report a network error, while text-body failures report that
                // the city list could not be fetched.
                T.showShort(LocationActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showLong(LocationActivity.this,"获取城市列表失败");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }
}

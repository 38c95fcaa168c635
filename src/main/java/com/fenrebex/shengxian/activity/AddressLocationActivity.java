/*
 * Lets the user pin a saved address to the device's current position. On creation, a location
 * client starts delivering fixes. Each fix is stored in location and drawn as the only marker on
 * the map. Confirming posts the address fields from the intent together with the latest
 * coordinates. The server's code decides whether the screen closes. The map view follows the
 * activity's pause, resume and destroy. Stopping the client and nulling the map reference keeps
 * late fixes from touching a destroyed map.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址定位：把收货地址（extras id、addr、city）定在当前位置上，确认后用 Buyer/editAddr 保存经纬度，
 * 回到 MyAddressActivity（请求码 5，它会重新加载地址列表）。
 */
public class AddressLocationActivity extends NoBarBaseActivity {
    private MapView mMapView;
    private LocationClient mLocClient;
    private BDLocation location;//当前定位，定位到之前为 null

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 地图 SDK 要在 setContentView 之前初始化
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_address_location);
        ((TextView) getView(R.id.tv_addr)).setText(getIntent().getStringExtra("city") + getIntent().getStringExtra("addr"));
        getView(R.id.rl_fanhui).setOnClickListener(this);
        getView(R.id.bt_confirm).setOnClickListener(this);
        mMapView = (MapView) getView(R.id.bmapView);

        // Uses GPS and asks for coordinates in bd09ll. This is the coordinate type later sent to
        // the server as lat and lng.
        mLocClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Drops empty results, as well as any that arrive after onDestroy has cleared
                // mMapView.
                if (bdLocation == null || mMapView == null)
                    return;
                location = bdLocation;
                // 在当前位置放一个标记，并把地图移过去
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                BaiduMap map = mMapView.getMap();
                // Clearing first leaves exactly one marker, the newest fix, on the map.
                map.clear();
                map.addOverlay(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher)));
                map.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
            }
        });
        // Fixes arrive asynchronously. Until the first one, location stays null and confirming
        // only asks the user to wait.
        mLocClient.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_fanhui:
                finish();
                break;
            case R.id.bt_confirm:
                saveLocation();
                break;
        }
    }

    private void saveLocation() {
        // Confirming before the first fix sends no request.
        if (location == null) {
            T.showShort(this, "正在定位，请稍候");
            return;
        }
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        // id, city and address are passed through unchanged from the starting intent; only lat and
        // lng come from the fix.
        params.put("id", getIntent().getStringExtra("id"));
        params.put("city", getIntent().getStringExtra("city"));
        params.put("address", getIntent().getStringExtra("addr"));
        // Appending an empty string turns each double into decimal text for the request.
        params.put("lat", location.getLatitude() + "");
        params.put("lng", location.getLongitude() + "");
        MyHttpClient.post("Buyer/editAddr", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code");
                    // Code "0" keeps the screen open and code "1" closes it. Any other code, or a
                    // reply without one, only hides the dialog, because the JSONException is
                    // swallowed.
                    if ("0".equals(code)) {
                        T.showShort(AddressLocationActivity.this, "定位失败");
                    } else if ("1".equals(code)) {
                        T.showShort(AddressLocationActivity.this, "定位成功");
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads hide the dialog. Which one runs depends on whether the
                // failure carries a JSON body or plain text.
                DismissDialong();
                T.showShort(AddressLocationActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                T.showShort(AddressLocationActivity.this, "定位失败");
            }
        });
    }

    @Override
    protected void onPause() {
        // Passed on so the map view pauses and resumes together with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Location updates stop before the map is destroyed. Clearing the field then makes the
        // listener's null check drop anything still queued.
        mLocClient.stop();
        mMapView.onDestroy();
        // 之后到达的定位结果不再处理
        mMapView = null;
        super.onDestroy();
    }
}

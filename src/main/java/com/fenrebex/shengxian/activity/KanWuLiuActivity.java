/*
 * Tracks the delivery of one order on a map by asking the server for its logistics every ten
 * seconds, filling the order header from the first good reply, and redrawing the markers on each
 * reply. Each poll runs getData, then setData on the first reply only, then setInfoData and
 * addInfosOverlay; they share the parsed reply in data, the derived status and the marker list.
 * Meanwhile the location client feeds the device position into the map's my-location layer and
 * centres the map on the first fix. A delivered order can be confirmed with a pay password, and a
 * wrong password reopens the password dialog up to a total of three tries.
 */
package com.fenrebex.shengxian.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.DateUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.Info;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.PasswordView;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map activity for the order whose id arrives in the "order_id" intent extra; polling starts in
 * onCreate and is stopped in onDestroy.
 */
public class KanWuLiuActivity extends AppCompatActivity {
    // 定位相关
    LocationClient mLocClient;
    /**
     * Receives the device location fixes; it is registered on mLocClient in onCreate.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    /**
     * ARGB fill colour of the accuracy circle; the 0xAA alpha makes it about two thirds opaque.
     */
    private static final int accuracyCircleFillColor = 0xAAFFFF88;
    private static final int accuracyCircleStrokeColor = 0xAA00FF00;
    /**
     * Starts as the launcher icon and is replaced by each scaled network picture when a Glide
     * marker callback runs; onDestroy recycles whichever one it holds last.
     */
    private BitmapDescriptor mIconMaker;
    BaiduMap mBaiduMap;
    MapView mMapView;
    // UI相关
    boolean isFirstLoc = true; // 是否首次定位
    /**
     * The "list" object from the latest successful poll, read by setData and setInfoData.
     */
    private JSONObject data;
    /**
     * Derived from wl_status in setData: 1 while being delivered, 2 once delivered, 3 while
     * waiting for a courier, and 0 if no reply has set it yet.
     */
    private int status;
    private TextView tv_wl_status;
    private TextView tv_order_num,tv_username,tv_tel;
    private ImageView iv_pic,back;
    /**
     * Rebuilt by setInfoData on every poll and then drawn by addInfosOverlay.
     */
    private List<Info> list = new ArrayList<>();
    private Button confirmGoods;
    Handler handler = null;
    Runnable update = null;
    /**
     * The polling task; it is kept in a field so onDestroy can remove it from handler.
     */
    private Runnable runnable;
    private AlertDialog picDialog;
    private PasswordView pwdView;
    private String  pwd1;
    /**
     * Sent as "id" both in the logistics poll and in the confirm-receipt request.
     */
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before setContentView because the layout inflates a MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_kan_wu_liu);
        initView();
        // Read after initView but before polling starts, so the first getData already has the id.
        order_id = getIntent().getStringExtra("order_id");
        Log.i("WOLF","开始地图初始化");
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mIconMaker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化(通过手机定位)
        mLocClient = new LocationClient(this);
        // Asks for GPS fixes in bd09ll coordinates every 1000 ms, which sends MyLocationListenner
        // a new position about once a second.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.registerLocationListener(myListener);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // 以下两行为设置默认的图标（跟随定位）
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // mCurrentMarker is still null at this point; the call right after replaces this
        // configuration with the custom icon and the circle colours.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

        Log.i("WOLF","开始修改为自定义marker");
        // 以下两行为设置自定义的图标（跟随定位）
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher);
        // 设置自定义图标
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker, accuracyCircleFillColor, accuracyCircleStrokeColor));

        // Listeners use mBaiduMap, so they can only be set after the map has been fetched above.
        setListener();
        Log.i("WOLF","开始getData");
        // Starts the ten-second poll, which gives the first getData call.
        doLocation();
    }
    /**
     * Binds the header and button views; setListener and setData depend on these fields being set
     * first.
     */
    private void initView(){
        tv_wl_status = (TextView) findViewById(R.id.tv_wl_status);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_username= (TextView) findViewById(R.id.tv_username);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        back = (ImageView) findViewById(R.id.back);
        confirmGoods = (Button) findViewById(R.id.confirm_goods);
    }

    private void setListener() {
        //设置marker点的点击监听
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every marker added by addInfosOverlay carries its Info under the "info" key, so
                // the tap handler can read the text for the popup.
                final Info info = (Info) marker.getExtraInfo().get("info");
                TextView location = new TextView(getApplicationContext());
                location.setBackgroundResource(R.drawable.location_tips);
                location.setPadding(30, 20, 30, 50);
                location.setText(info.getName());
                // 信息窗口显示在marker上方
                LatLng ll = marker.getPosition();
                // The popup anchor is moved 47 screen pixels up from the marker and converted back
                // to map coordinates, so the window opens above the pin and not on top of it.
                Point p = mBaiduMap.getProjection().toScreenLocation(ll);
                p.y -= 47;
                LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
                BitmapDescriptor lobd = BitmapDescriptorFactory.fromView(location);

                // Tapping the popup itself closes it.
                InfoWindow mInfoWindow = new InfoWindow(lobd, llInfo, 0, new InfoWindow.OnInfoWindowClickListener() {
                    @Override

                    public void onInfoWindowClick() {
                        mBaiduMap.hideInfoWindow();
                    }
                });

                mBaiduMap.showInfoWindow(mInfoWindow);
                // Returning true marks the tap as handled by this listener.
                return true;
            }
        });
        //点击空白处infowindow消失
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                // Any tap on an empty part of the map closes the open popup.
                mBaiduMap.hideInfoWindow();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //收货
        confirmGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receipt can only be confirmed once setData has mapped the order to status 2,
                // delivered; in every other status the tap does nothing.
                if (status == 2){
                    gainGoods("");
                }
            }
        });
    }

    /**
     * Runs on every poll tick: code "0" in the reply shows a failure message, code "1" stores the
     * list and refreshes the markers, and any other code is ignored.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("id", order_id);
        Log.i("WOLF",order_id+ "dfd");
        MyHttpClient.get("Order/lookLogistics", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if("0".equals(code)){
                        T.showShort(KanWuLiuActivity.this,"获取物流信息失败");
                    }else if("1".equals(code)){
                        Log.i("WOLF","网络请求成功"+response.toString());
                        // The reply is stored before setData and setInfoData because both of them
                        // read it from the field.
                        data = response.getJSONObject("list");
                        //数据加载只执行一次
                        if (is_first_add){
                                // Header text, picture and status come only from the first good
                                // reply, so status keeps that first value for the life of the
                                // screen.
                                setData();
                                is_first_add = false;
                            }

                        Log.i("WOLF","status:"+status);
                        // The marker list is rebuilt from the newest coordinates on every poll,
                        // and it must be filled before the overlay redraw that follows.
                        setInfoData();
                        addInfosOverlay(list);
                    }
                } catch (JSONException e) {
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                T.showShort(KanWuLiuActivity.this,"联网失败");
            }
        });
    }
    //infos赋值
    private void setInfoData() {
        // The list is emptied first, so with a status other than 1, 2 or 3 no markers are added.
        list.clear();
        //配送中状态
        if(status==1){
            try {
                Log.i("WOLF","s1");
                Log.i("WOLF","order_lat："+data.getString("order_lat"));
                // The confirm button looks grey while the order is on its way, and the click
                // handler ignores it in this status.
                confirmGoods.setBackgroundResource(R.color.grey);
                //已送达状态与待送达状态只有一个点
                double order_lat = 0,order_lng = 0;
                try {
                    // Coordinates that fail to parse fall back to 0, so the destination marker is
                    // still added.
                    order_lat = Double.parseDouble(data.getString("order_lat"));
                    order_lng = Double.parseDouble(data.getString("order_lng"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String order_pic = data.getString("user_pic");
                // The destination marker is added first and the courier marker second;
                // addInfosOverlay relies on that order when it picks the icon for each.
                Info info = new Info(order_lat , order_lng, order_pic, "目的地", "周杰伦" , 99);
                list.add(info);

                double lat = 0,lng = 0;
                try {
                    lat = Double.parseDouble(data.getString("lat"));
                    lng = Double.parseDouble(data.getString("lng"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String pic = data.getString("pic");
                // The distance is in metres and is shown in km with one truncated decimal, for
                // example 2345 gives "2.3km". A value that is not a number adds no courier marker
                // this poll.
                String distance = "距离我："+ (int) Double.parseDouble(data.getString("distance"))/1000
                        +"."+(int) Double.parseDouble(data.getString("distance"))%1000/100 +"km";
                // Added last, so addInfosOverlay centres the map on the courier.
                Info info1 = new Info(lat , lng, pic, distance , "周杰伦" , 99);
                list.add(info1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //已送达状态
        }else if(status==2){
            try {
                Log.i("WOLF","s2");
                // The button turns yellow only in the delivered state, the one status in which the
                // click handler acts.
                confirmGoods.setBackgroundResource(R.drawable.yellow_cornnerd_button_shape);
                // Unlike status 1, a coordinate that fails to parse here goes to the catch block
                // and leaves the list empty.
                double order_lat = Double.parseDouble(data.getString("order_lat"));
                double order_lng = Double.parseDouble(data.getString("order_lng"));
                String pic = data.getString("pic");
                String time = data.getString("arrive_time");
                // arrive_time arrives in seconds; appending "000" turns it into milliseconds, it
                // is formatted by getTime1, and the result is passed to DateUtils.getTimeInterval.
                String arrive_time ="已送达："+DateUtils.getTimeInterval(
                        getTime1(
                                Long.parseLong(time+"000")));
                Info info = new Info(order_lat , order_lng, pic, arrive_time , "周杰伦" , 99);
                list.add(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //待配送状态
        }else if(status==3){
            try {
                Log.i("WOLF","s3");
                confirmGoods.setBackgroundResource(R.color.grey);
                double order_lat = Double.parseDouble(data.getString("order_lat"));
                double order_lng = Double.parseDouble(data.getString("order_lng"));
                String pic = data.getString("user_pic");
                // No courier position is shown yet, so only the destination marker, using the
                // user's picture, is added.
                String arrive_time ="等待配送员配送";
                Info info = new Info(order_lat , order_lng, pic, arrive_time, "周杰伦" , 99);
                list.add(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //时间戳转化
    private String getTime1(Long time) {
        // Formats an epoch value in milliseconds as yyyy-MM-dd HH:mm:ss in the device's default
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = new Date(time);
        String t1 = format.format(d1);
        Log.e("msg", t1);
        return t1;
    }


    private void doLocation(){
        //handler 的runnable要执行的内容
        handler = new Handler();
        // Each run fetches once and then schedules itself again after 10000 ms, so polling goes on
        // until onDestroy removes the callback.
        runnable=new Runnable() {
            @Override
            public void run() {
                //每隔10秒执行一次runnable.
                Log.i("WOLF","又执行了一次");
                getData();
                handler.postDelayed(this, 10000);
            }
        };
        // The first fetch runs 50 ms after the Handler is created and not at once.
        handler.postDelayed(runnable, 50);
    }
    /**
     * 封装信息参数
     */
    private void setData(){
        // Maps the server's wl_status to the local status (2 becomes 1, 3 becomes 2, 1 becomes 3)
        // and fills the header; any other value leaves status and the status text untouched.
        try {
            Log.i("WOLF","lalall"+data.getString("wl_status"));
            if("2".equals(data.getString("wl_status"))){
                tv_wl_status.setText("配送中");
                status = 1;
            }else if("3".equals(data.getString("wl_status"))){
                tv_wl_status.setText("已送达");
                status = 2;
            }else if("1".equals(data.getString("wl_status"))){
                tv_wl_status.setText("待配送");
                status = 3;
            }
            tv_order_num.setText(data.getString("order_num"));
            tv_tel.setText(data.getString("tel"));
            tv_username.setText(data.getString("username"));

            // The picture field holds a path that is joined onto the address returned by
            // HttpUrl.getIp() before Glide loads it.
            String path_pic = new HttpUrl().getIp()+data.getString("pic");
            Log.i("WOLF",path_pic.toString());
            // The bitmap arrives asynchronously in the callback, after setData has already
            // returned.
            Glide.with(this)
                    .load(path_pic)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            iv_pic.setImageBitmap(resource);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Flipped once per marker in addInfosOverlay; with the two-entry list of status 1 it turns
     * true for the destination and false for the courier, so the flag ends each redraw where it
     * began.
     */
    private boolean is_first = false;//每个点切换一次，决定加载网络图片还是本地图标
    //覆盖物
    private boolean is_first_add = true;//只在首次获取数据时填充界面
    /**
     * Clears the map and adds one marker per Info, using a network picture or a local icon
     * depending on status and position in the list, then centres the map on the last entry.
     */
    public void addInfosOverlay(List<Info> infos) {
        Log.i("WOLF","开始绘制标记,infos长度为："+infos.size());
        // Removes the previous poll's markers and any open popup, so each redraw starts from an
        // empty map.
        mBaiduMap.clear();
        LatLng latLng = null;
        // Inner callback classes can only use final locals, so these one-element arrays hold the
        // options and marker that the callbacks assign.
        final OverlayOptions[] overlayOptions = {null};
        final Marker[] marker = {null};
        for (final Info info : infos) {

            Log.i("WOLF","迭代了一次");
            //经纬度
            latLng = new LatLng(info.getLatitude(), info.getLongitude());
            // A final copy so the Glide callback can place the marker at this iteration's
            // position.
            final LatLng finalLatLng = latLng;

            //循环切换执行网络请求与普通图片
            if(is_first){
                is_first = false;}
            else{is_first = true;}

            if(status==1){
                if(is_first) {
                    //配送中状态的目的地
                    String path_pic = new HttpUrl().getIp() + info.getImgId();
                    // The destination marker only appears once its picture has downloaded, so it
                    // can show up after this method has returned and the map has been centred.
                    Glide.with(this)
                            .load(path_pic)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Log.i("WOLF", "配送中状态（目的地）");
                                    // Scales the downloaded picture to 60 by 60 pixels so every
                                    // picture marker has the same size.
                                    Bitmap bitmap = zoomImage(resource, 60, 60);
                                    mIconMaker = BitmapDescriptorFactory.fromBitmap(bitmap);
                                    overlayOptions[0] = new MarkerOptions().position(finalLatLng).icon(mIconMaker)
                                            .zIndex(5);
                                    // The cast gives a Marker so the Info can be attached for the
                                    // tap handler.
                                    marker[0] = (Marker) mBaiduMap.addOverlay(overlayOptions[0]);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("info", info);
                                    marker[0].setExtraInfo(bundle);
                                }
                            });
                }else{
                    Log.i("WOLF", "配送中状态（快递员）");
                    // The courier is drawn with a bundled icon, so this marker appears at once.
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.peisongzhong);
                    overlayOptions[0] = new MarkerOptions().position(finalLatLng).icon(descriptor).zIndex(5);
                    marker[0] = (Marker) mBaiduMap.addOverlay(overlayOptions[0]);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", info);
                    marker[0].setExtraInfo(bundle);}

            }else if(status==2){
                // A delivered order shows its single point with the same bundled icon used for the
                // courier.
                Log.i("WOLF","已到达状态");
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.peisongzhong);
                overlayOptions[0] = new MarkerOptions().position(finalLatLng).icon(descriptor).zIndex(5);
                marker[0] = (Marker) mBaiduMap.addOverlay(overlayOptions[0]);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", info);
                marker[0].setExtraInfo(bundle);
            }else if(status==3){
                // A waiting order's only point uses the user's picture, downloaded and scaled the
                // same way as the destination in status 1.
                String path_pic = new HttpUrl().getIp()+info.getImgId();
                Glide.with(this)
                        .load(path_pic)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                Log.i("WOLF","待配送状态");
                                Bitmap bitmap = zoomImage(resource,60,60);
                                mIconMaker = BitmapDescriptorFactory.fromBitmap(bitmap);
                                overlayOptions[0] = new MarkerOptions().position(finalLatLng).icon(mIconMaker)
                                        .zIndex(5);
                                marker[0] = (Marker) mBaiduMap.addOverlay(overlayOptions[0]);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("info", info);
                                marker[0].setExtraInfo(bundle);
                            }
                        });
            }
        }

        //将地图的中心移到marker（只有一个点目的地时如果不这样写会位置错误）
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng( latLng);
        // Jumps to the position without animation and keeps the current zoom.
        mBaiduMap.setMapStatus(u);
    }


    /**
     * 显示输入支付密码窗口
     */
    private int m = 1;//第几次输入密码
    /**
     * n is the attempt number from 1 to 3 and only chooses the hint about how many tries remain.
     */
    private void showInputPasswordDialog2(int n) {
        // The dialog is shown before its window is changed: the bottom gravity, the full screen
        // width and the custom content are all set on the window after show().
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        picDialog = builder.create();
        picDialog.show();
        // Attempt 1 says three tries are allowed, attempt 2 says two remain, and attempt 3 says
        // one remains.
        if(n == 1){
            T.showShort(this,"只有3次输入机会");
        }else if(n == 2){
            T.showShort(this,"还有2次机会");
        }else if(n == 3){
            T.showShort(this,"还有1次机会");
        }

        Window window = picDialog.getWindow();
        //设置布局在底部
        window.setGravity(Gravity.BOTTOM);
        View v = View.inflate(this, R.layout.dialog_for_input_pay_password, null);
        pwdView = (PasswordView) v.findViewById(R.id.pwd_view1);
        ImageView imgCancel = (ImageView) v.findViewById(R.id.img_cancel);
        //取消按钮事件
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });

        TextView tv = (TextView) v.findViewById(R.id.tv_pay_passward_hint);
        tv.setText("请输入6位数的支付密码：");

        //监听输入完毕
        pwdView.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish() {

                // Closes the dialog as soon as all digits are in and sends them as the pay
                // password.
                pwd1 = pwdView.getStrPassword();
                picDialog.cancel();
                gainGoods(pwd1);

            }
        });

        // Only the cancel icon or a finished input closes this dialog.
        picDialog.setCanceledOnTouchOutside(false);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // Width factor 1.0 gives the full screen width.
        lParams.width = (int) (display.getWidth() * 1.0); //设置当前窗口宽度为屏幕宽度
        window.setAttributes(lParams);
        window.setContentView(v);

    }

    /**
     * Posts the confirm-receipt request: code "0" means verification failed, "1" means success,
     * and any other code is treated as a wrong password, which reopens the dialog until the third
     * try.
     */
    private void gainGoods(String pwd1) {
        // Called before reading app.uuid so the request carries the current login's uid.
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("pay_pwd", pwd1);
        params.put("id", order_id);
        MyHttpClient.post("Order/gainGoods", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if("0".equals(code)){
                        T.showLong(KanWuLiuActivity.this,"验证失败");
                    }else if("1".equals(code)){
                        T.showShort(KanWuLiuActivity.this,"确认收货成功");
                        // Sets index_order on the order list screen to 1 before closing this
                        // screen.
                        MyOderForGoodsActivity.index_order = 1;
                        finish();

                    }else{
                        T.showLong(KanWuLiuActivity.this,"支付密码不正确");
                        // m counts attempts from 1: after a wrong password it becomes 2 and then
                        // 3, and a wrong third password stops the retries, so the dialog is
                        // offered three times in total.
                        if (m==3){
                            T.showLong(KanWuLiuActivity.this,"密码错误次数已超过规定上限");
                        }else{m++;
                            showInputPasswordDialog2(m);}
                    }
                } catch (JSONException e) {
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                T.showShort(KanWuLiuActivity.this,"联网失败");
            }
        });
    }

    /**
     * 显示确认收货提示的Dialog
     */
    private void showTuiKuanDialog() {
        // Asks the user to confirm receipt; choosing yes opens the password dialog with the
        // current attempt count.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        //设置布局居中
        window.setGravity(Gravity.CENTER);
        //去掉系统默认的窗口
        window.setBackgroundDrawableResource(android.R.color.white);
        // Reuses the shop-delete dialog layout and replaces its texts below.
        View v = View.inflate(this, R.layout.dialog_delete_shop, null);

        picDialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // Both sizes come from the screen width: on a 1080-pixel-wide screen the dialog is 972 by
        // 540 pixels.
        lParams.width = (int) (display.getWidth() * 0.90); //设置当前窗口宽度为屏幕宽度的0.9
        lParams.height = (int) (display.getWidth() * 0.5);  //设置当前窗口高度为屏幕宽度的0.5
        window.setAttributes(lParams);
        window.setContentView(v);

        TextView tv_content = (TextView) v.findViewById(R.id.tv_dialog_content);
        tv_content.setText("注意哟：确认收货后，系统将默认取货成功");
        TextView tv_no = (TextView) v.findViewById(R.id.tv_dialog_no);
        tv_no.setText("不，算了");
        TextView tv_yes = (TextView) v.findViewById(R.id.tv_dialog_yes);
        tv_yes.setText("好，可以");

        LinearLayout button = (LinearLayout) v.findViewById(R.id.dialog_delete_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();

            }
        });

        // Opens the password dialog before dismissing this one; picDialog here is the local dialog
        // and not the field used by the password dialog.
        LinearLayout button2 = (LinearLayout) v.findViewById(R.id.dialog_delete_confirm);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes m, so the hint matches the number of tries already used.
                showInputPasswordDialog2(m);
                picDialog.dismiss();
            }
        });
    }

    /**
     * 改变bitmap的大小
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        // Scales the bitmap by separate x and y factors to reach exactly the target size; for
        // example 120 by 90 pixels to 60 by 60 gives factors 0.5 and about 0.667, and the aspect
        // ratio is not kept.
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // Passing true asks for filtering during the scale, which smooths the result.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Updates the my-location dot on each fix, and only on the first fix moves the camera
         * there at zoom 18.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            //定位图标跟随（只是图标跟随不移动屏幕因为map是不锁定点）
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 方向固定为100度
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Only the location dot moves here; later fixes leave the camera where it is.
            mBaiduMap.setMyLocationData(locData);
            // isFirstLoc stops the camera from following every fix, so the user can pan the map
            // freely.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                //地图跟随（地图移动）且点击右下角能够回归中心，能锁定中心不移动
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus((builder.build())));
            }
        }

        /**
         * This callback is left empty, so POI results are ignored.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    /**
     * MapView needs the activity's lifecycle passed to it by hand, so the map pauses and resumes
     * with the screen.
     */
    @Override
    protected void onPause() {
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
        //不循环执行
        handler.removeCallbacks(runnable);

        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // mMapView is set to null after being destroyed so that any late location fix returns
        // early in onReceiveLocation.
        mMapView.onDestroy();
        mMapView = null;

        // Frees the bitmap behind whichever marker icon was last kept in mIconMaker.
        mIconMaker.recycle();
        super.onDestroy();
    }

}

/*
 * Shows the details of one order. onCreate binds the views, requests Order/orderDetails with the
 * "id" extra of the launching Intent, and attaches an adapter over the still-empty goods list. The
 * asynchronous success callback fills the header text views from the "list" object and turns its
 * "time" seconds into an order time and a delivery date with a meal label. It then appends each
 * entry of "goods" to orderGoodsList and rebuilds the adapter so the list shows them. The three
 * timestamp helpers are public and static, so they work without an instance.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.OrderDeitalAdapter;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.OrderGoods;
import com.fenrebex.shengxian.utils.NoBarBaseActivity;
import com.fenrebex.shengxian.widget.MyListView;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDeitalActivity extends NoBarBaseActivity {


    private MyListView listView;
    /**
     * Filled only by setOrderData; every adapter built by setAdapter wraps this same list object.
     */
    private List<OrderGoods> orderGoodsList = new ArrayList<>();
    private JSONObject dataObj;
    private TextView textView7;
    private TextView tv_num;
    private TextView tv_price;
    private TextView tv_time;
    private TextView tv_time2;
    private TextView tv_name;
    private TextView tv_addr;
    private TextView tv_tel;
    private RelativeLayout rl_fanhui_my_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_deital);
        initView();
        getData();
        // getData returns before the response arrives, so this first adapter shows an empty list
        // until the success callback calls setAdapter again.
        setAdapter();
    }

    private void getData() {
        RequestParams params = new RequestParams();
        // The server looks the order up by the "id" extra the caller put on the Intent.
        params.put("id", getIntent().getStringExtra("id"));
        MyHttpClient.get("Order/orderDetails", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    // Code "0" only shows a toast; any code other than "0" or "1" leaves the
                    // screen unchanged.
                    if ("0".equals(code)) {
                        T.showShort(OrderDeitalActivity.this, "获取失败");
                    } else if ("1".equals(code)) {
                        dataObj = response.getJSONObject("list");
                        textView7.setText("订单号："+dataObj.getString("order_num"));
                        tv_num.setText("共计"+dataObj.getString("all_num")+"件");
                        tv_price.setText("\u00a5"+dataObj.getString("all_price"));
                        // A null format makes the helper use its default pattern, which includes
                        // the time of day.
                        String date = timeStamp2Date(dataObj.getString("time"), null);
                        tv_time.setText("下单时间："+date);
                        tv_name.setText(dataObj.getString("people"));
                        tv_tel.setText(dataObj.getString("tel"));

                        // When "day" is "1" the delivery date is the order's own date, otherwise
                        // it is the following day. "zzw" values "1", "2" and "3" append the
                        // breakfast, lunch or dinner label. In this branch any other value leaves
                        // tv_time2 with its layout text.
                        if ("1".equals(dataObj.getString("day"))) {
                            String date2 = timeStamp3Date(dataObj.getString("time"), null);
                            if ("1".equals(dataObj.getString("zzw"))) {
                                tv_time2.setText(date2 + "   早餐");
                            } else if ("2".equals(dataObj.getString("zzw"))) {
                                tv_time2.setText(date2 + "   中餐");
                            } else if ("3".equals(dataObj.getString("zzw"))) {
                                tv_time2.setText(date2 + "   晚餐");
                            }
                        } else {
                            String date2 = timeStamp4Date(dataObj.getString("time"), null);
                            // Setting the bare date first means a "zzw" outside 1 to 3 still shows
                            // the date without a meal label.
                            tv_time2.setText(date2);
                            if ("1".equals(dataObj.getString("zzw"))) {
                                tv_time2.setText(date2 + "   早餐");
                            } else if ("2".equals(dataObj.getString("zzw"))) {
                                tv_time2.setText(date2 + "   中餐");
                            } else if ("3".equals(dataObj.getString("zzw"))) {
                                tv_time2.setText(date2 + "   晚餐");
                            }
                        }
                        tv_addr.setText(dataObj.getString("address"));

                        JSONArray list_ary = dataObj.getJSONArray("goods");
                        setOrderData(list_ary);
                        // Replaces the empty adapter from onCreate with one over the goods just
                        // parsed.
                        setAdapter();
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(OrderDeitalActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                T.showShort(OrderDeitalActivity.this, "获取订单失败1");
            }
        });
    }

    /**
     * The try wraps the whole loop, so a missing field on one item stops parsing there, and goods
     * added before it stay in the list.
     */
    private void setOrderData(JSONArray goodsArray) {
        try {
            for (int i = 0; i < goodsArray.length(); i++) {
                OrderGoods good = new OrderGoods();
                good.setGoods_id(goodsArray.optJSONObject(i).getString("goods_id"));
                good.setTitle(goodsArray.optJSONObject(i).getString("title"));
                good.setPrice(goodsArray.optJSONObject(i).getString("price"));
                good.setUnit(goodsArray.optJSONObject(i).getString("unit"));
                good.setNum(goodsArray.optJSONObject(i).getString("num"));
                good.setCover(goodsArray.optJSONObject(i).getString("cover"));
                orderGoodsList.add(good);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    private void setAdapter() {
        OrderDeitalAdapter adapter = new OrderDeitalAdapter(OrderDeitalActivity.this, orderGoodsList);
        listView.setAdapter(adapter);
    }

    private void initView() {
        listView = (MyListView) getView(R.id.listView);
        textView7 = (TextView) getView(R.id.textView7);
        tv_num = (TextView) getView(R.id.tv_num);
        tv_price = (TextView) getView(R.id.tv_price);
        tv_time = (TextView) getView(R.id.tv_time);
        tv_time2 = (TextView) getView(R.id.tv_time2);
        tv_name = (TextView) getView(R.id.tv_name);
        tv_addr = (TextView) getView(R.id.tv_addr);
        tv_tel = (TextView) getView(R.id.tv_tel);
        rl_fanhui_my_order = (RelativeLayout) getView(R.id.rl_fanhui_my_order);
        // The back area closes this screen and returns to whatever started it.
        rl_fanhui_my_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDeitalActivity.this.finish();
            }
        });
    }

    //将时间戳转换为时间
    public static String timeStamp2Date(String seconds, String format) {
        // A null, empty or literal "null" value gives an empty string without any parsing.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds, for example "1600000000" becomes
        // 1600000000000. A non-numeric value makes Long.valueOf throw NumberFormatException. The
        // date is formatted in the device's default time zone.
        return sdf.format(new Date(Long.valueOf(seconds + "000").longValue()));
    }

    //将时间戳转换为日期
    public static String timeStamp3Date(String seconds, String format) {
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(seconds + "000").longValue()));
    }

    //获取明天
    public static String timeStamp4Date(String seconds, String format) {
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Adds 86400000 ms, which is 24 hours, so the printed date is the day after the timestamp.
        return sdf.format(new Date(Long.valueOf(seconds + "000").longValue() + 86400000));
    }

}

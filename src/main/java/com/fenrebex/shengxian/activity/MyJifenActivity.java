/*
 * Shows the user's points page: a header with name, avatar, score and a level badge, a short list
 * of score records, and a full exchange history loaded page by page. onCreate calls updateData,
 * which fetches the profile and, only after that succeeds, calls updateAllData for page 0. Tapping
 * the expand row reveals the second list and scrolls past the header. Scrolling that list to its
 * end asks for the next page. The fields page, have_data and is_first are shared by the scroll
 * listener and the response handlers to control paging.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.PersonBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.MyJiFenAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.JiFeng;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 */
public class MyJifenActivity extends PersonBarBaseActivity {

    /**
     * list1 shows the records from the profile response; list2 shows the paged full history and is
     * made visible by onClick.
     */
    private ListView list1,list2;
    private RelativeLayout rlzhankai;
    private MyJiFenAdapter adapter1,adapter2;
    private List<JiFeng> list_jifeng1 = new ArrayList<JiFeng>();
    private List<JiFeng> list_jifeng2 = new ArrayList<JiFeng>();

    /**
     * Page number sent as "p", starting at 0. It is incremented before each further request and
     * decremented when a request fails or returns an empty page, so the same page is asked for
     * again.
     */
    private int page = 0;
    /**
     * Header height in pixels, read after layout in initView; onClick scrolls the ScrollView down
     * by this amount so the header is passed.
     */
    private int height;
    /**
     * Gate for paging: the scroll listener requests only while this is true and clears it first,
     * so one request runs at a time until a handler sets it again.
     */
    private boolean have_data = true;
    /**
     * Stays true until the first successful history response has created adapter2.
     */
    private boolean is_first = true;//第一次请求

    private String username,picObj,score,level;
    private JSONArray score_record,jsonArray;//积分记录
    private ScrollView scrollView;
    private RelativeLayout jifenHeader;

    //控件
    private ImageView pic,paipai;
    private TextView nick_name,jifen,id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_jifen);
        setTitleString("我的积分");

        // Kept as a string and parsed when the profile arrives; values 0, 1 and 2 pick the badge
        // image.
        level=getIntent().getStringExtra("level");

        initView();

        //请求数据
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        // The dialog shown above is dismissed by whichever handler of this request runs.
        updateData();

        //设置监听器
        setListener();
    }


    //分页加载全部兑换记录
    private void updateAllData() {
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("p",page);
        MyHttpClient.post("Buyer/allScoreConvert", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        // The server answered with code "0", so the page is rolled back and
                        // have_data restored; the next scroll to the end retries the same page.
                        page--;
                        have_data = true;
                        T.showShort(MyJifenActivity.this, "请求失败");
                    } else if ("1".equals(code)) {
                        //商品列表
                        jsonArray = response.getJSONArray("list");

                        // Entries are appended to list_jifeng2 before the adapter is created or
                        // notified, so either path shows them.
                        setData2();

                        // Only the first response creates adapter2; later pages are appended to
                        // list_jifeng2 by setData2 and shown by notifying that same adapter.
                        if(is_first){
                            //例表加载适配器
                            setAdapter2();
                            is_first = false;
                        }else{
                            // An empty page marks the end. For example, if page 3 comes back
                            // empty, page returns to 2 and have_data becomes false, so scrolling
                            // asks for nothing more.
                            if(jsonArray.length()!=0) {
                                have_data = true;
                            }else{
                                page--;
                                have_data = false;
                            }
                            adapter2.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                // The request failed, so the page number is rolled back and scrolling asks again.
                page--;
                have_data = true;
                T.showShort(MyJifenActivity.this, "网络错误");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Text-body failures are routed to the JSON overload so both kinds of failure roll
                // back the page the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

        });
    }

    //第一次进入获取全部数据
    private void updateData() {
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        // The ID label is filled at once from app.uuid, before any response arrives.
        id.setText("ID:"+app.uuid);
        MyHttpClient.post("Buyer/myScore", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(MyJifenActivity.this, "请求失败");
                    } else if ("1".equals(code)) {
                        // The "list" object carries the profile fields together with the
                        // score_record array read by setData.
                        JSONObject jsonObj = response.getJSONObject("list");
                        username = jsonObj.getString("username");
                        picObj = jsonObj.getString("pic");
                        score = jsonObj.getString("score");
                        score_record = jsonObj.getJSONArray("score_record");

                        nick_name.setText(username);
                        // The server returns a relative picture path, which is prefixed with the
                        // address from HttpUrl before Glide loads it.
                        String path_pic = new HttpUrl().getIp() + picObj;
                        Glide.with(MyJifenActivity.this).load(path_pic).into(pic);
                        jifen.setText(score);


                        // A level other than 0, 1 or 2 leaves the badge image as the layout set
                        // it.
                        if(Integer.parseInt(level)==0){
                            paipai.setImageResource(R.mipmap.tongpai);
                        }else if(Integer.parseInt(level)==1){
                            paipai.setImageResource(R.mipmap.aaaa1086315);
                        }else if(Integer.parseInt(level)==2){
                            paipai.setImageResource(R.mipmap.gold_medol);
                        }

                        setData();
                        // The expand row appears only when there are 5 or more records. With 3
                        // records it is hidden, and onClick, the only way shown to reveal list2,
                        // cannot be reached.
                        if(list_jifeng1.size()<5){
                            rlzhankai.setVisibility(View.GONE);
                        }else{
                            rlzhankai.setVisibility(View.VISIBLE);
                        }
                        setAdapter1();
                        // The history is first requested here, with page still 0, so it never
                        // starts before the profile has loaded.
                        updateAllData();
                    }
                } catch (JSONException e) {
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(MyJifenActivity.this, "网络错误");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

        });
    }


    /**
     * Turns each score_record entry into a JiFeng and appends it to list_jifeng1. An entry missing
     * one of the five fields throws, is logged and skipped, while the remaining entries are still
     * added.
     */
    private void setData() {

        for (int i=0; i<score_record.length(); i++) {
            try {

                JiFeng goods =new JiFeng();

                goods.setId(score_record.optJSONObject(i).getString("id").toString());
                goods.setImg(score_record.optJSONObject(i).getString("img").toString());
                goods.setTitle(score_record.optJSONObject(i).getString("title").toString());
                goods.setScore(score_record.optJSONObject(i).getString("score").toString());
                goods.setTime(score_record.optJSONObject(i).getString("time").toString());
                list_jifeng1.add(goods);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same conversion for the current history page into list_jifeng2. The list is never cleared,
     * so pages accumulate in arrival order.
     */
    private void setData2() {

        for (int i=0; i<jsonArray.length(); i++) {
            try {

                JiFeng goods =new JiFeng();

                goods.setId(jsonArray.optJSONObject(i).getString("id").toString());
                goods.setImg(jsonArray.optJSONObject(i).getString("img").toString());
                goods.setTitle(jsonArray.optJSONObject(i).getString("title").toString());
                goods.setScore(jsonArray.optJSONObject(i).getString("score").toString());
                goods.setTime(jsonArray.optJSONObject(i).getString("time").toString());
                list_jifeng2.add(goods);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    private void setListener() {
        rlzhankai.setOnClickListener(this);


        list2.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on a scroll state change while the last row is visible, so reaching the
                // end and then touching or settling the list starts the next page.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (have_data) {
                        // Cleared before the request so repeated scroll events are ignored until a
                        // response handler sets it again.
                        have_data = false;
                        page++;
                        updateAllData();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // In this file only rlzhankai is registered with this listener, so a click always means
        // expand.
        list2.setVisibility(View.VISIBLE);
        rlzhankai.setVisibility(View.GONE);

        // Posted to list2 so the scroll runs after the newly visible list has been laid out.
        list2.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, height);
            }
        });

        list2.setFocusable(false);
    }


    private void initView() {


        list1 = (ListView) findViewById(R.id.lv_duihaun_jilu_qian3);
        list2 = (ListView) findViewById(R.id.lv_duihaun_jilu_zhankai);

        rlzhankai = (RelativeLayout) findViewById(R.id.rl_list_zhankai);

        scrollView = (ScrollView) findViewById(R.id.scrollView_jifen);
        jifenHeader = (RelativeLayout) findViewById(R.id.jifen_header);
        // getHeight returns 0 before layout; posting defers the read until after the first layout
        // pass.
        jifenHeader.post(new Runnable() {
            @Override
            public void run() {
                height = jifenHeader.getHeight();
            }
        });

        //控件初始化
        pic= (ImageView) findViewById(R.id.jifen_imageView1);
        nick_name= (TextView) findViewById(R.id.jifen_nick_name);
        jifen= (TextView) findViewById(R.id.tv_keyongjifen);
        id= (TextView) findViewById(R.id.jifen_Id);
        paipai= (ImageView) findViewById(R.id.paipai);
    }

    //设置列表适配器
    private void setAdapter1() {
        // The adapter wraps the same list object that setData fills, so rows added to it appear
        // after a notify.
        adapter1 = new MyJiFenAdapter(this,list_jifeng1);
        list1.setAdapter(adapter1);
    }

    private void setAdapter2() {
        // The adapter holds list_jifeng2 itself, which is why later pages only need
        // notifyDataSetChanged in updateAllData.
        adapter2 = new MyJiFenAdapter(this,list_jifeng2);
        list2.setAdapter(adapter2);
    }

}

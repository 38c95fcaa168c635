/*
 * Shows the signed-in user's membership tier. getData posts the user id to the personal endpoint
 * and, on success, reads the username, avatar path, growth value and three tier thresholds
 * (copper, silver, gold) from the response's list object. It then sets the tier label, the next
 * target, the points text and the distance-to-next text, and calls setProgress1 to size the
 * progress bar. initView must run before getData, since the response handler writes into the views
 * it binds.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.DisplayUtils;
import com.fenrebex.auxiliary.Utils.PersonBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc：我的级别
 */
public class MyRankActivity extends PersonBarBaseActivity {

    private LinearLayout llFlag;
    private View progressJifen;
    private ImageView pic;
    private TextView name;
    private TextView tv_class;
    private TextView tv_gold;
    private TextView jifen;
    private TextView juli;

    /**
     * Kept as the raw server string and parsed again at each comparison; tier thresholds are
     * stored as floats.
     */
    private String grow;
    private float gold;
    private float silver;
    private float copper;
    private JSONObject jsonObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rank);
        setTitleString("我的等级");
        initView();
        getData();
    }

    private void getData() {
        //获取用户id
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        MyHttpClient.post("Buyer/personal", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only codes "0" and "1" are handled; any other code leaves the screen
                    // unchanged.
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(MyRankActivity.this, "获取积分失败");
                    } else if ("1".equals(code)) {
                        jsonObj = response.getJSONObject("list");
                        name.setText(jsonObj.getString("username"));
                        grow = jsonObj.getString("grow");
                        gold = Float.parseFloat(jsonObj.getString("gold"));
                        silver = Float.parseFloat(jsonObj.getString("silver"));
                        copper = Float.parseFloat(jsonObj.getString("copper"));
                        // Example with copper 0, silver 500, gold 1000 and grow 600: the silver
                        // branch matches and the target shows 1000. A grow below copper matches no
                        // branch, so no tier label is set.
                        if(Float.parseFloat(grow) >= copper && Float.parseFloat(grow) < silver){
                            tv_class.setText("积分等级：铜牌");
                            tv_gold.setText(String.valueOf((int)silver));
                        }else if(Float.parseFloat(grow) >= silver && Float.parseFloat(grow) < gold){
                            tv_class.setText("积分等级：银牌");
                            tv_gold.setText(String.valueOf((int)gold));
                        }else if( Float.parseFloat(grow) >= gold){
                            tv_class.setText("积分等级：金牌");
                            tv_gold.setText(String.valueOf((int)gold));
                        }
                        // The server returns a relative picture path, which is appended to the
                        // host from HttpUrl.
                        String path_pic = new HttpUrl().getIp() + jsonObj.getString("pic");
                        Glide.with(MyRankActivity.this).load(path_pic).into(pic);
                        setProgress1(grow);
                        // The shown points are capped at gold, matching the cap in setProgress1; a
                        // grow equal to gold prints the raw string.
                        if (Float.parseFloat(grow) > gold) {
                            jifen.setText(String.valueOf((int) gold));
                        } else {
                            jifen.setText(jsonObj.getString("grow"));
                        }
                        if(Float.parseFloat(grow) < silver){
                            // A fractional grow such as "12.5" counts by its whole part.
                            juli.setText("距离下一个级别还差" + ((int)silver - (int) Float.parseFloat(grow)) + "成长值");
                        }else if(Float.parseFloat(grow) < gold){
                            // Example: gold 1000 and grow 750.9 gives 1000 - 750 = 250.
                            juli.setText("距离下一个级别还差" + ((int)gold - (int) Float.parseFloat(grow)) + "成长值");
                        }else{
                            juli.setText("已经是最高等级");
                        }
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                T.showShort(MyRankActivity.this, "联网失败");
            }
        });
    }

    private void initView() {
        llFlag = (LinearLayout) findViewById(R.id.ll_flag);
        progressJifen = findViewById(R.id.progress_jifen);
        pic = (ImageView) findViewById(R.id.imageView1);
        name = (TextView) findViewById(R.id.user_id);
        tv_class = (TextView) findViewById(R.id.tv_class);
        jifen = (TextView) findViewById(R.id.jifen);
        juli = (TextView) findViewById(R.id.textView3);
        tv_gold = (TextView) findViewById(R.id.tv_gold);
    }

    /**
     * Sets the filled bar's width, and the flag's left margin, to the same fraction of a track
     * that spans the screen width minus 140 dp.
     */
    private void setProgress1(String jifen) {
        int value = (int) Float.parseFloat(jifen);
        // Capping at gold keeps the bar within the track once the top tier is passed.
        if (value > gold) {
            value = (int) gold;
        }
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int widthDp = DisplayUtils.px2dip(this, width);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressJifen.getLayoutParams();
        // Example: a 360 dp screen, gold 1000 and value 500 give (360 - 140) * 500 / 1000 = 110
        // dp. Multiplying before the integer division keeps precision, and gold must truncate to
        // at least 1 because it is the divisor.
        int width1 = DisplayUtils.dip2px(this, (widthDp-140) * value / (int) gold);
        lp.width = width1;
        progressJifen.setLayoutParams(lp);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) llFlag.getLayoutParams();
        // Moves the flag to the bar's end, reusing the width computed above.
        p.setMargins(DisplayUtils.dip2px(this, (widthDp-140) * value / (int) gold), 0, 0, 0);
        llFlag.requestLayout();
    }
}

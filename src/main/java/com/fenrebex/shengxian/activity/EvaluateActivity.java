/*
 * Lets the user rate a purchased item from 1 to 5 stars with a text review and submits it to
 * Order/pjGoods. The order and goods ids come from the launching Intent. The rating bar's listener
 * keeps rating_num current, and the confirm button checks both fields before it shows a loading
 * dialog and posts. Both response callbacks dismiss that dialog. Code 1 closes the screen.
 */
package com.fenrebex.shengxian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hedgehog.ratingbar.RatingBar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.BarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价界面
 */
public class EvaluateActivity extends BarBaseActivity {

    private EditText et_content;
    private Button bt_confirm;
    private RatingBar mRatingBar;
    /**
     * Starts at 5 to match setStar(5), so submitting without touching the stars sends a score of
     * 5.
     */
    private int rating_num = 5;
    private String order_id;
    private String goods_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        setTitleString("评价");
        Intent intent = getIntent();//接收订单id
        // Both ids are read once here and sent unchanged with the review.
        order_id = intent.getStringExtra("order_id");
        goods_id = intent.getStringExtra("goods_id");
        initView();
        setListener();
    }

    private void setListener() {
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, rating first and then content. Only when both pass is the
                // loading dialog shown and the request sent.
                if(rating_num==0){
                    T.showShort(EvaluateActivity.this,"请先评分");
                }else if("".equals(et_content.getText().toString())){
                    T.showShort(EvaluateActivity.this,"请填写评价内容");
                }else {
                    ShowDialong("鲜儿拼命加载中，呼啦啦...");
                    doConfirm();
                }
            }
        });
    }

    /*点击确定按钮评价*/
    private void doConfirm() {
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("order_id", order_id);
        params.put("goods_id", goods_id);
        params.put("score", rating_num);
        params.put("content", et_content.getText().toString());

        MyHttpClient.post("Order/pjGoods", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The dialog is dismissed before parsing, so a JSONException or an unknown code
                // still removes it.
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    // Code 0 reports failure and code 1 reports success and closes the screen. Any
                    // other code, or a JSONException, shows nothing and keeps the screen open.
                    if ("0".equals(code)) {
                        T.showShort(EvaluateActivity.this,"评价商品失败");
                    }
                    if ("1".equals(code)) {
                       T.showShort(EvaluateActivity.this,"评价成功");
                        finish();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(EvaluateActivity.this,"联网失败");
            }
        });
    }


    private void initView() {
        et_content = (EditText) findViewById(R.id.et_content);//评价内容
        bt_confirm = (Button) findViewById(R.id.bt_confirm);

        mRatingBar = (RatingBar) findViewById(R.id.ratingbar);
        mRatingBar.setStarEmptyDrawable(getResources().getDrawable(R.mipmap.star_empty));
        mRatingBar.setStarHalfDrawable(getResources().getDrawable(R.mipmap.star_half));
        mRatingBar.setStarFillDrawable(getResources().getDrawable(R.mipmap.star_full));
        // Five whole stars with halves off, so the listener only receives whole values.
        mRatingBar.setStarCount(5);
        mRatingBar.setStar(5);
        mRatingBar.halfStar(false);
        mRatingBar.setmClickable(true);
        mRatingBar.setStarImageWidth(60);
        mRatingBar.setStarImageHeight(30);
        mRatingBar.setImagePadding(15);
        //RatingBar 滑动改变监听
        mRatingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                // The cast drops any fraction, and with halfStar(false) the values are whole, so
                // 4.0 becomes 4.
                rating_num = (int)RatingCount;
            }
        });
    }
}

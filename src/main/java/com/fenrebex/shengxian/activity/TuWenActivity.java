/*
 * Shows one product's detail pages in a two-tab ViewPager and lets the user add it to the cart or
 * start a purchase. onCreate copies the product fields from the launching Intent into instance
 * fields, then runs initView, setAdapter and setListener in that order. setAdapter needs the views
 * from initView and sends two detail requests whose replies load URLs into the two WebViews. Both
 * cart paths check login and stock first; a successful add updates the cart count on
 * MainActivity.m, and the quantity dialog's path then returns to MainActivity.
 */
package com.fenrebex.shengxian.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own tab, share, cart and buy buttons through onClick, which dispatches on view id;
 * the back button has its own listener.
 */
public class TuWenActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Sent as goods_id in the detail request and both cart requests.
     */
    private String goodsId;

    private WebView webView1;
    private WebView webView2;
    private RelativeLayout rl_goods_detail_fanhui;
    private ViewPager viewPager;
    private TextView tv_bar_title;
    private RelativeLayout rl_tuwen;
    private RelativeLayout rl_chanping;
    private TextView tv_tuwen;
    private TextView tv_chanpin;
    private LinearLayout ll_add_chart;
    private LinearLayout ll_buy_right_now;
    private RelativeLayout share;

    /**
     * Pages for the adapter: index 0 holds webView1 (the first tab) and index 1 holds webView2
     * (the second tab).
     */
    private List<View> viewList2;
    private View pager_view1;
    private View pager_view2;

    /**
     * Intent extras shown in the title bar and the quantity dialog; unit switches the quantity
     * logic between "500g" steps and whole-unit counts, and repertory is compared to "0" and
     * parsed as the stock count.
     */
    private String title;
    private String price;
    private String unit;
    private String cover;
    private String repertory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tu_wen);

        // The extras must be read before initView, because initView puts title into the title bar.
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("goodsId");
        title = intent.getStringExtra("title");
        price = intent.getStringExtra("price");
        unit = intent.getStringExtra("unit");
        cover = intent.getStringExtra("cover");
        repertory = intent.getStringExtra("repertory");

        initView();
        setAdapter();
        setListener();

    }

    /**
     * Needs initView to have run first, since every view it wires comes from there.
     */
    private void setListener() {
        rl_tuwen.setOnClickListener(this);
        rl_chanping.setOnClickListener(this);
        ll_add_chart.setOnClickListener(this);
        ll_buy_right_now.setOnClickListener(this);
        share.setOnClickListener(this);

        /**
         * 返回事件
         */
        rl_goods_detail_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Builds both pager pages from their layouts and then asks the server for their URLs. The
     * WebViews must exist before the replies arrive, because each reply calls loadUrl on one of
     * them.
     */
    private void setAdapter() {
        LayoutInflater inflater = getLayoutInflater();
        pager_view1 = inflater.inflate(R.layout.pager_child1, null);
        pager_view2 = inflater.inflate(R.layout.pager_child2, null);
        webView1 = (WebView) pager_view1.findViewById(R.id.webView1);
        // Returning true after loading the URL here keeps followed links inside this WebView
        // rather than passing them to another app.
        webView1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView2 = (WebView) pager_view2.findViewById(R.id.webView2);
        webView2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        viewList2 = new ArrayList<>();
        viewList2.add(pager_view1);
        viewList2.add(pager_view2);
        // The pages are fixed, pre-inflated views. instantiateItem adds the stored view and
        // returns it as the key, and isViewFromObject compares by identity, so the view doubles as
        // its own key.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return viewList2.size();
            }

            // Detaches the page from the pager but keeps it in viewList2, so instantiateItem can
            // re-add the same view with its loaded page later.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList2.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList2.get(position));
                return viewList2.get(position);
            }
        };
        // The two detail requests below are asynchronous, and their replies may come back in
        // either order.
        viewPager.setAdapter(pagerAdapter);


        //加载两个详情网页
        addTextDetailsData(1);
        addTextDetailsData(2);


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Page 0 gets the textgoods color on the first tab label and black on the second; any
            // other page reverses the colors.
            @Override
            public void onPageSelected(int position) {

                if (position == 0) {
                    tv_tuwen.setTextColor(getResources().getColor(R.color.textgoods));
                    tv_chanpin.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tv_tuwen.setTextColor(getResources().getColor(R.color.black));
                    tv_chanpin.setTextColor(getResources().getColor(R.color.textgoods));
                }
            }

        });

    }


    /**
     * 加载详情页面
     *
     * @param type 1 加载到第一个网页，其他加载到第二个网页
     */
    private void addTextDetailsData(final int type) {

        // type is sent to the server as-is; only the reply handler tells 1 apart from every other
        // value.
        Log.i("WOLF", "准备联网");
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("goods_id", goodsId);
        // Success only applies to a reply whose code is "1". A code of "0" shows a message, any
        // other code does nothing, and a missing field lands in the JSONException catch.
        MyHttpClient.post("Index/textDetails", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(TuWenActivity.this, "获取详情失败0");
                    } else if ("1".equals(code)) {
                        // The URL is the prefix from HttpUrl.getIp followed by the reply's list
                        // string, with no separator added.
                        String path = new HttpUrl().getIp() + response.getString("list");
                        Log.i("WOLF", path);
                        // Uses the type captured in the call, not the order the replies arrive, to
                        // choose the WebView: type 1 fills the first tab and any other value fills
                        // the second.
                        if (type == 1) {
                            webView1.loadUrl(path);
                        } else {
                            webView2.loadUrl(path);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                T.showShort(TuWenActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(TuWenActivity.this, "获取详情失败1");
            }
        });

    }

    /**
     * Binds the views from activity_tu_wen; it must run before setAdapter and setListener, which
     * use these fields.
     */
    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager_goods_detail3);

        rl_tuwen = (RelativeLayout) findViewById(R.id.rl_tuwen);
        rl_goods_detail_fanhui = (RelativeLayout) findViewById(R.id.rl_goods_detail_fanhui);
        rl_chanping = (RelativeLayout) findViewById(R.id.rl_chanping);
        tv_tuwen = (TextView) findViewById(R.id.tv_tuwen);
        tv_chanpin = (TextView) findViewById(R.id.tv_chanpin);
        ll_add_chart = (LinearLayout) findViewById(R.id.ll_add_chart);
        ll_buy_right_now = (LinearLayout) findViewById(R.id.ll_buy_right_now);
        share = (RelativeLayout) findViewById(R.id.share);
        tv_bar_title = (TextView) findViewById(R.id.tv_bar_title);

        tv_bar_title.setText(title);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // The two tab buttons only move the pager; onPageSelected then updates the label colors.
        switch (v.getId()) {

            case R.id.rl_tuwen:
                viewPager.setCurrentItem(0);
                break;

            case R.id.rl_chanping:
                viewPager.setCurrentItem(1);
                break;

            case R.id.share:
                showShareDialog();
                break;

            // Adds one item with no quantity dialog. UuidUtil.getLoginInfo runs before app.uuid is
            // checked; if app.uuid is empty, LoginActivity opens instead.
            case R.id.ll_add_chart:
                //加入购物车
                UuidUtil.getLoginInfo(this);
                if ("".equals(app.uuid)) {
                    intent = new Intent(TuWenActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // repertory is compared as text: exactly "0" shows the sold-out dialog, and
                    // any other value, including null, goes on to addCart.
                    if ("0".equals(repertory)) {
                        showHintDialog();
                    } else {
                        addCart(goodsId);
                    }
                }
                break;

            // Passes the same login check, but opens the quantity dialog instead of adding
            // directly; the stock check happens on its confirm button.
            case R.id.ll_buy_right_now:
                //立即购买
                UuidUtil.getLoginInfo(this);
                if ("".equals(app.uuid)) {
                    intent = new Intent(TuWenActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    showAddChartDialog();

                }

                break;

            default:
                break;
        }
    }


    /**
     * 添加购物车对话框
     */
    private void showAddChartDialog() {
        // The dialog is shown before its window is adjusted and given the custom view. Its width
        // is set to the full screen width, and it sits at the bottom over a transparent
        // background.
        AlertDialog.Builder builder = new AlertDialog.Builder(TuWenActivity.this);
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);

        View v = View.inflate(this, R.layout.dialog_add_chart, null);
        picDialog.setCanceledOnTouchOutside(true);
        //获取设备的屏幕宽度
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.width = (int) (display.getWidth() * 1.0);//设置dialog的宽度为当前手机屏幕的宽度
        window.setAttributes(lParams);
        window.setContentView(v);

        ImageView iv_guanbi = (ImageView) v.findViewById(R.id.dialog_guanbi);
        final ImageView iv_cover = (ImageView) v.findViewById(R.id.dialog_cover);
        final ImageView iv_dec = (ImageView) v.findViewById(R.id.dialog_dec_iv);
        final ImageView iv_add = (ImageView) v.findViewById(R.id.dialog_add_iv);
        final TextView tv_title = (TextView) v.findViewById(R.id.dialog_title);
        final TextView tv_price = (TextView) v.findViewById(R.id.dialog_price);
        TextView tv_unit = (TextView) v.findViewById(R.id.dialog_unit);
        final TextView tv_num = (TextView) v.findViewById(R.id.dialog_num);
        Button bt_confirm = (Button) v.findViewById(R.id.dialog_bt_confirm);

        tv_title.setText(title);
        tv_price.setText(price);
        tv_unit.setText(unit);
        // The cover image URL is the HttpUrl.getIp prefix plus the cover extra.
        String path_pic = new HttpUrl().getIp() + cover;
        Glide.with(this).load(path_pic).into(iv_cover);

        // For unit "500g", tv_num holds grams with a trailing "g", starting at "500g". For any
        // other unit it holds a plain count starting at "1". Every handler below parses tv_num
        // according to this same rule.
        if ("500g".equals(unit)) {
            tv_num.setText("500g");
        } else {
            tv_num.setText("1");
        }

        /**
         * 关闭对话框
         */
        iv_guanbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });

        /**
         * 添加数量减
         */
        iv_dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("500g".equals(unit)) {
                    // Removes the last character (the "g") and parses the rest, so "1500g" becomes
                    // 1500.
                    String countText = tv_num.getText().toString().substring(0, tv_num.getText().length() - 1);
                    // Lowers by 500 only from 1000 or more, so the lowest value is 500g. For
                    // example, "1000g" becomes "500g", and "500g" stays as it is.
                    if (Integer.parseInt(countText) >= 1000) {
                        String num = String.valueOf(Integer.parseInt(countText) - 500) + "g";
                        tv_num.setText(num);
                    }

                } else {
                    // The plain count never goes below 1.
                    if (Integer.parseInt(tv_num.getText().toString()) >= 2) {
                        String num = String.valueOf(Integer.parseInt(tv_num.getText().toString()) - 1);
                        tv_num.setText(num);
                    }
                }
            }
        });

        /**
         * 添加数量加
         */
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increase has no upper limit here; the stock is only checked on confirm.
                if ("500g".equals(unit)) {
                    String countText = tv_num.getText().toString().substring(0, tv_num.getText().length() - 1);
                    String num = String.valueOf(Integer.parseInt(countText) + 500) + "g";
                    tv_num.setText(num);
                } else {
                    String num = String.valueOf(Integer.parseInt(tv_num.getText().toString()) + 1);
                    tv_num.setText(num);
                }
            }
        });

        /**
         * 加入购物车
         */
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A stock of "0" shows the sold-out dialog and leaves the quantity dialog open.
                if ("0".equals(repertory)) {
                    //库存为0
                    showHintDialog();
                } else {
                    //按500g计价时数量为克数除以500
                    int count;
                    // Turns grams into units of 500g using integer division. For example, "1500g"
                    // gives 1500 / 500 = 3, which is then compared with the stock.
                    if ("500g".equals(unit)) {
                        String countText = tv_num.getText().toString().substring(0, tv_num.getText().length() - 1);
                        count = Integer.parseInt(countText) / 500;
                    } else {
                        count = Integer.valueOf(tv_num.getText().toString());
                    }
                    // repertory must parse as an integer here. If the stock is smaller than the
                    // count, a message shows the remaining stock and the dialog stays open.
                    if (Integer.parseInt(repertory) < count) {
                        T.showLong(TuWenActivity.this, "剩余商品数量不足,剩余商品数量：" + repertory);
                    } else {
                        //添加购物车
                        addCart(tv_num, picDialog);
                    }
                }
            }
        });
    }


    /**
     * 添加购物车
     */
    private void addCart(String id) {

        // Cart add used by the add-to-cart button: always sends a quantity of 1 for the given id,
        // using the uid that app.uuid holds after UuidUtil.getLoginInfo.
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("goods_id", id);
        params.put("goods_num", 1);

        MyHttpClient.post("Shop/addCart", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(TuWenActivity.this, "添加商品失败0");
                    } else if ("1".equals(code)) {
                        T.showShort(TuWenActivity.this, "加入购物车成功");
                        //数字添加
                        MainActivity.m.chartNumber = MainActivity.m.chartNumber + 1;
                        MainActivity.m.modifyChartNumber(MainActivity.m.chartNumber);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(TuWenActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(TuWenActivity.this, "添加商品失败1");
            }
        });
    }


    /**
     * 加入购物车
     */
    private void addCart(final TextView tv_num, final AlertDialog picDialog) {
        // Cart add used by the quantity dialog: the quantity comes from the dialog's tv_num, in
        // the same format that showAddChartDialog keeps.
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("goods_id", goodsId);
        // For the "500g" unit, goods_num is grams / 500 as an int, so "1000g" sends 2. For other
        // units the text in tv_num is sent unchanged.
        if ("500g".equals(unit)) {
            params.put("goods_num", Integer.parseInt(tv_num.getText().toString().substring(0, tv_num.getText().length() - 1)) / 500);
        } else {
            params.put("goods_num", tv_num.getText().toString());
        }
        MyHttpClient.post("Shop/addCart", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(TuWenActivity.this, "加入购物车失败0");
                    } else if ("1".equals(code)) {

                        T.showShort(TuWenActivity.this, "加入购物车成功");
                        //更新购物车数量，关闭对话框后跳转到购物车页面
                        int num;
                        // Reads tv_num again when the reply arrives, with the same rule as the
                        // request, to get the amount added to the cart count.
                        if ("500g".equals(unit)) {
                            String countText = tv_num.getText().toString().substring(0, tv_num.getText().length() - 1);
                            num = Integer.parseInt(countText) / 500;
                        } else {
                            num = Integer.parseInt(tv_num.getText().toString());
                        }
                        // For example, a cart count of 3 with "1500g" in the dialog becomes 3 + 3
                        // = 6.
                        MainActivity.m.chartNumber = MainActivity.m.chartNumber + num;
                        MainActivity.m.modifyChartNumber(MainActivity.m.chartNumber);
                        picDialog.dismiss();
                        // After a 500 ms pause, sets MainActivity.index to 2 and starts
                        // MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities
                        // above an existing MainActivity, then finishes this activity.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(500);
                                    MainActivity.index = 2;
                                    Intent intent = new Intent();
                                    intent.setClass(TuWenActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                T.showShort(TuWenActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(TuWenActivity.this, "加入购物车失败1");
            }
        });

    }


    /**
     * 分享对话框
     */
    private void showShareDialog() {
        // Shows the share layout in a centered dialog that closes on an outside touch. The view is
        // set after show(), as in the other dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(TuWenActivity.this);
        final AlertDialog picDialog = builder.create();
        picDialog.show();

        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);

        View v = View.inflate(this, R.layout.dialog_share_goods, null);
        picDialog.setCanceledOnTouchOutside(true);
        //获取设备的屏幕宽度
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // Two-thirds of the screen width: a 1080 px wide screen gives (int)(1080 * 2.0 / 3) = 720.
        lParams.width = (int) (display.getWidth() * 2.0 / 3);//设置dialog的宽度为屏幕宽度的三分之二
        window.setAttributes(lParams);
        window.setContentView(v);

    }

    /**
     * 提示对话框
     */
    private void showHintDialog() {
        // Sold-out notice used by both cart paths. An outside touch does not close it, so the user
        // must press its one confirm button.
        AlertDialog.Builder builder = new AlertDialog.Builder(TuWenActivity.this);
        final AlertDialog picDialog = builder.create();
        picDialog.show();

        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);

        View v = View.inflate(this, R.layout.dialog_wolf_test, null);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        picDialog.setCanceledOnTouchOutside(false);
        //获取设备的屏幕宽度
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // For example, a 1080 px wide screen gives a dialog (int)(1080 * 0.9) = 972 px wide.
        lParams.width = (int) (display.getWidth() * 0.9);//设置dialog的宽度为屏幕宽度的90%
        window.setAttributes(lParams);
        window.setContentView(v);

        TextView content = (TextView) v.findViewById(R.id.tv_dialog_content);
        TextView bt_yes = (TextView) v.findViewById(R.id.tv_dialog_yes);
        content.setText("亲，该商品已售罄，我们已提醒商家会尽快上货");
        bt_yes.setText("知道了");
        RelativeLayout button1 = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        // The shared layout's cancel button is hidden, leaving only the confirm button, which
        // closes the dialog.
        button1.setVisibility(View.GONE);
        RelativeLayout button2 = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
    }

}

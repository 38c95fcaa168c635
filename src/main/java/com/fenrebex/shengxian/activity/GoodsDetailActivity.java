/*
 * Shows one goods item: reads the goods id from the starting Intent, posts a details request, and
 * on success fills the title, price, stock, favourite icon, banner images, recommended goods and
 * reviews. It also loads a page of text details into a WebView. onCreate binds the views, starts
 * that request and registers the activity as its own click listener. Everything built from the
 * goods JSON runs inside the success callback, so goodsInfo, repertory and is_col keep their
 * defaults until the response arrives. Taps toggle the favourite, add one unit to the cart, open a
 * quantity dialog for buying now, open a share dialog or switch between two kinds of text detail.
 * Cart additions raise the counter kept on MainActivity.m.
 */
package com.fenrebex.shengxian.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.CommentAdapter;
import com.fenrebex.shengxian.adapters.RecommendForMeAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.GoodsEvaluate;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.RecommendGoods;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.CustomeGridView;
import com.fenrebex.shengxian.widget.DoubleScrollView.MyScrollView;
import com.fenrebex.shengxian.widget.InsideViewPager;
import com.fenrebex.shengxian.widget.NetworkImageHolderView;
import com.fenrebex.shengxian.widget.PullUpToLoadMore;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click on the registered views lands in onClick below. ShowDialong, DismissDialong and
 * getView are not defined in this class, so they come from NoBarBaseActivity.
 */
public class GoodsDetailActivity extends NoBarBaseActivity {

    private RelativeLayout moreCommnets, rlBack, rlShare;
    private ListView lvCommentList;
    private CommentAdapter adapter;
    private CustomeGridView gvRecommendForMe;
    private RecommendForMeAdapter adapter1;
    private PullUpToLoadMore p;
    private LinearLayout addChart;
    private LinearLayout buyRightNow;
    private ConvenientBanner viewPager;
    private InsideViewPager childViewPager;
    private ImageView iv_collection;
    private TextView goods_detail_title, goods_detail_price, goods_detail_unit,
            goods_detail_number, tv_number;
    private ScrollView svGoodsDetail;
    private RelativeLayout rl_tuwen, rl_chanping;
    private TextView tv_tuwen, tv_chanpin;
    /**
     * Parsed from the "id" String extra in onCreate. It is sent as goods_id with the details,
     * collect, cart and text-detail requests, and passed to MoreCommentActivity and TuWenActivity
     * as a String.
     */
    private int goodsId;
    /**
     * Favourite state as the server sends it: "1" shows the liked icon and any other value shows
     * the plain one. It is set from the goods response and flipped locally after each successful
     * collect request.
     */
    private String is_col = "0";
    /**
     * The "img" array from the goods response. Each entry holds an "img" path that is appended to
     * the host from HttpUrl.getIp().
     */
    private JSONArray jsonArray;
    private View view1;
    private View pager_view1;
    private View pager_view2;
    private List<View> viewList;
    private List<View> viewList2;
    /**
     * Stock count as a string from the goods response. "0" blocks both cart paths with the
     * sold-out dialog. The buy-now confirm parses it as an int to compare with the chosen amount.
     */
    private String repertory;
    /**
     * Filled once per successful goods response. adapter1 is built on this same list, so a grid
     * position in the item click maps directly to an entry here.
     */
    private List<RecommendGoods> goodsList = new ArrayList<>();
    private List<GoodsEvaluate> evaluateList = new ArrayList<>();
    /**
     * The "list" object from the goods response. It stays null until the request succeeds; the
     * buy-now and ll_more handlers check for that before reading it.
     */
    private JSONObject goodsInfo;
    private MainActivity mainActivity;
    private TextView barTitle;
    private TextView tv_bar_title;
    private LinearLayout ll_more;
    private RelativeLayout kkkkkk;
    private TextView tv_kucun;
    private LinearLayout footbar;
    private MyScrollView my_sv;
    private int type = 1;
    private WebView wv_content;
    private EditText et;
    private WebView wb;
    private List<String> networkImages;
    private String[] images;
    /**
     * Full image URLs collected by setGoodsData in page order. getData copies them into images,
     * and setBanner wraps that array for the banner.
     */
    private List<String> list_banner = new ArrayList<String>();
    private boolean is_first = true;
    /**
     * True while text detail type 1 is showing. onClick uses it so that tapping the tab that is
     * already selected sends no new request.
     */
    private boolean is_tuwen = true;
    private float indexY = 0;
    private WebView webView1, webView2;
    private TextView tv_danwei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_detail3);
        // The caller must pass the id as a decimal String extra. A missing or non-numeric extra
        // throws here, before any view is bound.
        goodsId = Integer.parseInt(getIntent().getStringExtra("id"));
        // initView has to run before getData and setListener, because the request callback and the
        // listener setup both use the bound views.
        initView();

        getData();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Advances the banner every 5000 ms while the screen is visible. onPause stops it again.
        viewPager.startTurning(5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.stopTurning();
    }


    private void getData() {

        // The loading dialog is dismissed in both the success and the failure callbacks.
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        // Called before app.uuid is read. The cart, collect and click handlers make the same call
        // before they send or check uid.
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("city", app.city);

        params.put("goods_id", goodsId);

        MyHttpClient.post("Index/goodsDetails", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    // Code "0" shows a failure toast and "1" fills the screen. Any other code
                    // leaves the screen empty, with the dialog already dismissed.
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(GoodsDetailActivity.this, "获取商品失败0");
                    } else if ("1".equals(code)) {
                        goodsInfo = response.getJSONObject("list");
                        Log.i("GDA", goodsInfo.toString());
                        tv_bar_title.setText(goodsInfo.getString("title"));
                        setGoodsData(goodsInfo);
                        // setGoodsData must run first: it fills list_banner, and that list is
                        // copied into images here before setBanner reads it. With no "img" entries
                        // the banner gets an empty list.
                        images = new String[list_banner.size()];
                        list_banner.toArray(images);
                        setBanner();
                        setRecommendGoods(goodsInfo);
                        setGoodsEvaluate(goodsInfo);
                        // Runs after both lists are filled, so the adapters see the parsed
                        // entries. It also sends the first text-detail request.
                        setAdapter();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(GoodsDetailActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The string-body failure is routed to the JSON overload. The cast to JSONObject
                // picks that overload, so both failures show the same toast.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });

    }

    /**
     * tv_number shows "assess_num", and each "goods_assess" entry becomes a GoodsEvaluate. Fields
     * are read in order (pic, username, score, content, time). Because the inner catch sits before
     * add, an entry missing "score" keeps pic and username, leaves score, content and time unset,
     * and is still added to evaluateList.
     */
    private void setGoodsEvaluate(JSONObject goodsInfo) {
        try {
            tv_number.setText(goodsInfo.getString("assess_num"));
            JSONArray gaArray = goodsInfo.optJSONArray("goods_assess");
            for (int i = 0; i < gaArray.length(); i++) {
                GoodsEvaluate evaluate = new GoodsEvaluate();
                try {
                    evaluate.setPic(gaArray.getJSONObject(i).getString("pic"));
                    evaluate.setUsername(gaArray.getJSONObject(i).getString("username"));
                    evaluate.setScore(gaArray.getJSONObject(i).getString("score"));
                    evaluate.setContent(gaArray.getJSONObject(i).getString("content"));
                    evaluate.setTime(gaArray.getJSONObject(i).getString("time"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                evaluateList.add(evaluate);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setRecommendGoods(JSONObject goodsInfo) {
        // Each "rmd_goods" entry becomes a RecommendGoods with id, cover and title. As with the
        // reviews, an entry that fails partway is still added with whatever fields were set before
        // the failure.
        JSONArray rgArray = goodsInfo.optJSONArray("rmd_goods");
        for (int i = 0; i < rgArray.length(); i++) {
            RecommendGoods goods = new RecommendGoods();
            try {
                goods.setId(rgArray.getJSONObject(i).getString("id"));
                goods.setCover(rgArray.getJSONObject(i).getString("cover"));
                goods.setTitle(rgArray.getJSONObject(i).getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            goodsList.add(goods);
        }
    }

    /**
     * Fills the text fields, favourite icon and stock label, then builds one page view per image
     * and records the image URLs. The first try block stops at the first missing key. Every field
     * after that key keeps its previous value, including is_col, repertory and jsonArray.
     */
    private void setGoodsData(JSONObject goodsInfo) {
        try {
            goods_detail_title.setText(goodsInfo.getString("title"));
            goods_detail_price.setText(goodsInfo.getString("price"));
            goods_detail_unit.setText(goodsInfo.getString("unit"));
            goods_detail_number.setText(goodsInfo.getString("sales"));
            // For the "500g" unit, the sales count is shown as kilograms using integer arithmetic.
            // For example, sales "3" gives 3*500 = 1500, then 1500/1000 = 1, so the text is "1kg".
            // Any other unit shows the unit text itself.
            if ("500g".equals(goodsInfo.getString("unit"))) {
                tv_danwei.setText((Integer.parseInt(goodsInfo.getString("sales")) * 500) / 1000 + "kg");
            } else {
                tv_danwei.setText(goodsInfo.getString("unit"));
            }
            jsonArray = goodsInfo.optJSONArray("img");
            is_col = goodsInfo.getString("is_col");
            repertory = goodsInfo.getString("repertory");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            goods_detail_title.setText(goodsInfo.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the exact string "1" selects the liked icon.
        if ("1".equals(is_col)) {
            iv_collection.setImageResource(R.mipmap.xihuan);
        } else {
            iv_collection.setImageResource(R.mipmap.shoucang7);
        }
        // Sold out is recognised only by the exact string "0", which turns the label red. Any
        // other value is shown after the stock prefix.
        if ("0".equals(repertory)) {
            tv_kucun.setText("已售罄");
            tv_kucun.setTextColor(getResources().getColor(R.color.red));
        } else {
            tv_kucun.setText("库存：" + repertory);
        }

        LayoutInflater inflater = getLayoutInflater();
        viewList = new ArrayList<>();
        // For each image entry, this inflates a page view, has Glide load the full URL into its
        // ImageView and records that URL in list_banner. The index i keeps viewList and
        // list_banner in the same order.
        for (int i = 0; i < jsonArray.length(); i++) {
            view1 = inflater.inflate(R.layout.item_viewpager, null);
            ImageView imageView = (ImageView) view1.findViewById(R.id.iv_viewPager);

            try {
                // The image path from the server is relative; the host from HttpUrl.getIp() is put
                // in front of it.
                String path_pic = new HttpUrl().getIp() + jsonArray.getJSONObject(i).getString("img");
                Glide.with(this).load(path_pic).into(imageView);
                list_banner.add(path_pic);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            viewList.add(view1);
        }



    }

    /**
     * Arrays.asList gives a fixed-size list backed by images. The banner creates a
     * NetworkImageHolderView for each page, uses the two indicator drawables centred horizontally,
     * and attaches a page-change listener whose three callbacks do nothing.
     */
    private void setBanner() {
        networkImages = Arrays.asList(images);

        viewPager.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, networkImages).setPageIndicator(new int[]{R.mipmap.dian1, R.mipmap.dian2})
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


    /**
     * The nine views registered with this activity send their taps to onClick. A recommended-goods
     * tap opens RecommendForMeActivity with the id and title of the entry at the tapped position.
     */
    private void setListener() {
        moreCommnets.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        addChart.setOnClickListener(this);
        buyRightNow.setOnClickListener(this);
        iv_collection.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        rl_tuwen.setOnClickListener(this);
        rl_chanping.setOnClickListener(this);
        gvRecommendForMe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GoodsDetailActivity.this, RecommendForMeActivity.class);
                intent.putExtra("id", goodsList.get(position).getId());
                intent.putExtra("title", goodsList.get(position).getTitle());
                startActivity(intent);
            }
        });
    }

    /**
     * Must run after the goods response is parsed, because both adapters wrap lists filled there.
     */
    private void setAdapter() {
        adapter = new CommentAdapter(this, evaluateList);
        // Both lists are unfocusable before their rows come in, or the page scrolls down to them.
        lvCommentList.setFocusable(false);
        lvCommentList.setAdapter(adapter);
        adapter1 = new RecommendForMeAdapter(this, goodsList);
        gvRecommendForMe.setFocusable(false);
        gvRecommendForMe.setAdapter(adapter1);
        // Loading each clicked URL in the same view and returning true keeps link navigation
        // inside wv_content.
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        wv_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // The first request is for type 1, which matches is_tuwen starting as true.
        addTextDetailsData( 1);
    }

    private void initView() {
        gvRecommendForMe = (CustomeGridView) findViewById(R.id.recommendForMeGridView);
        lvCommentList = (ListView) findViewById(R.id.lv_comment_preview);
        moreCommnets = (RelativeLayout) findViewById(R.id.more_comment);
        rlBack = (RelativeLayout) findViewById(R.id.rl_goods_detail_fanhui);
        rlShare = (RelativeLayout) findViewById(R.id.share);
        // These three views are looked up through the inherited getView; the rest use findViewById
        // directly.
        svGoodsDetail = (ScrollView) getView(R.id.sv_goods_detail);
        addChart = (LinearLayout) getView(R.id.ll_add_chart);
        buyRightNow = (LinearLayout) getView(R.id.ll_buy_right_now);
        viewPager = (ConvenientBanner) findViewById(R.id.goods_viewPager);
        goods_detail_title = (TextView) findViewById(R.id.goods_detail_title);
        goods_detail_price = (TextView) findViewById(R.id.tv_price);
        goods_detail_unit = (TextView) findViewById(R.id.tv_offtake_number);
        goods_detail_number = (TextView) findViewById(R.id.tv_chucun_number);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        tv_number = (TextView) findViewById(R.id.gd_number);
        rl_chanping = (RelativeLayout) findViewById(R.id.rl_chanping);
        rl_tuwen = (RelativeLayout) findViewById(R.id.rl_tuwen);
        tv_tuwen = (TextView) findViewById(R.id.tv_tuwen);
        tv_chanpin = (TextView) findViewById(R.id.tv_chanpin);
        tv_danwei = (TextView) findViewById(R.id.tv_danwei);
        tv_bar_title = (TextView) findViewById(R.id.tv_bar_title);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        tv_kucun = (TextView) findViewById(R.id.tv_kucun);
        kkkkkk = (RelativeLayout) findViewById(R.id.kkkkkk);
        footbar = (LinearLayout) findViewById(R.id.footbar);
        my_sv = (MyScrollView) findViewById(R.id.my_sv);
        wv_content = (WebView) findViewById(R.id.wv_content);
        rl_tuwen = (RelativeLayout) findViewById(R.id.rl_tuwen);
        rl_chanping = (RelativeLayout) findViewById(R.id.rl_chanping);
        tv_tuwen = (TextView) findViewById(R.id.tv_tuwen);
        tv_chanpin = (TextView) findViewById(R.id.tv_chanpin);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Favouriting needs a login: an empty app.uuid opens LoginActivity, and anything else
            // sends the collect request.
            case R.id.iv_collection:
                UuidUtil.getLoginInfo(this);
                if ("".equals(app.uuid)) {
                    Intent intent3 = new Intent(this, LoginActivity.class);
                    startActivity(intent3);
                } else {
                    doCellection();

                }
                break;
            case R.id.more_comment:
                Intent intent = new Intent(this, MoreCommentActivity.class);
                // goodsId is passed as a String, the same form this activity reads its own "id"
                // extra in.
                intent.putExtra("id", String.valueOf(goodsId));
                startActivity(intent);
                break;
            // Adds exactly one unit after the login and stock checks. A sold-out item shows the
            // hint dialog instead. Before the goods load, repertory is null, so the request is
            // still sent.
            case R.id.ll_add_chart:
                UuidUtil.getLoginInfo(this);
                if ("".equals(app.uuid)) {
                    Intent intent2 = new Intent(this, LoginActivity.class);
                    startActivity(intent2);
                } else {
                    if ("0".equals(repertory)) {
                        showHintDialog();
                    } else {
                        addCart(String.valueOf(goodsId));

                    }
                }


                break;
            // Buy now needs both a login and a loaded goodsInfo, because the quantity dialog reads
            // title, price, unit and cover from it.
            case R.id.ll_buy_right_now:
                UuidUtil.getLoginInfo(this);
                if ("".equals(app.uuid)) {
                    Intent intent2 = new Intent(this, LoginActivity.class);
                    startActivity(intent2);
                } else if (goodsInfo != null) {
                    showAddChartDialog();
                }

                break;
            // Each tab sets its own text colour and darkens the other. A request is sent only when
            // switching from the other tab; for example, tapping this tab twice in a row sends
            // nothing.
            case R.id.rl_tuwen:
                tv_tuwen.setTextColor(getResources().getColor(R.color.textgoods));
                tv_chanpin.setTextColor(getResources().getColor(R.color.black));
                if (!is_tuwen) {
                    addTextDetailsData(1);
                }
                is_tuwen = true;
                break;
            case R.id.rl_chanping:
                tv_tuwen.setTextColor(getResources().getColor(R.color.black));
                tv_chanpin.setTextColor(getResources().getColor(R.color.textgoods));
                if (is_tuwen) {
                    addTextDetailsData(2);
                }
                is_tuwen = false;
                break;
            case R.id.rl_goods_detail_fanhui:
                finish();
                break;
            case R.id.share:
                showShareDialog();
                break;
            case R.id.ll_more:
                // goodsInfo is set only after the goods request succeeds. Before that, this tap has
                // no goods data to pass on and does nothing.
                if (goodsInfo == null) {
                    break;
                }
                // TuWenActivity receives the goods fields as strings. If one key is missing, the
                // extras before it are set, the rest are skipped, and the activity still starts.
                Intent intent2 = new Intent(this, TuWenActivity.class);
                try {
                    intent2.putExtra("title", goodsInfo.getString("title"));
                    intent2.putExtra("goodsId", String.valueOf(goodsId));
                    intent2.putExtra("price", goodsInfo.getString("price"));
                    intent2.putExtra("unit", goodsInfo.getString("unit"));
                    intent2.putExtra("cover", goodsInfo.getString("cover"));
                    intent2.putExtra("repertory", goodsInfo.getString("repertory"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is shown first, and its window content is then replaced with the custom layout.
     * Its width is 90% of the display width; on a 1080 px wide screen that is (int)(1080*0.9) =
     * 972 px. The cancel button is hidden, touches outside are ignored, and only the confirm area
     * dismisses it.
     */
    private void showHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GoodsDetailActivity.this);
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();

        window.setGravity(Gravity.CENTER);
        View v = View.inflate(GoodsDetailActivity.this, R.layout.dialog_wolf_test, null);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        picDialog.setCanceledOnTouchOutside(false);
        //如果适用不同分辨率 && 要求宽度自适应,代码如下:
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.width = (int) (display.getWidth() * 0.9); //设置宽度
        window.setAttributes(lParams);
        window.setContentView(v);
        TextView contentText = (TextView) v.findViewById(R.id.tv_dialog_content);
        contentText.setText("亲，该商品已售罄，我们已提醒商家会尽快上货");
        TextView confirmText = (TextView) v.findViewById(R.id.tv_dialog_yes);
        confirmText.setText("知道了");
        RelativeLayout button = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        button.setVisibility(View.GONE);

        RelativeLayout button2 = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });

    }

    /**
     * Posts a quantity of 1. On code "1" the counter on MainActivity.m goes up by one and the
     * badge is refreshed with the new value. JSON errors in the response are ignored without a
     * message.
     */
    private void addCart(String id) {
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

                        T.showShort(GoodsDetailActivity.this, "添加商品失败0");
                    } else if ("1".equals(code)) {

                        T.showShort(GoodsDetailActivity.this, "加入购物车成功");
                        MainActivity.m.chartNumber++;
                        MainActivity.m.modifyChartNumber(MainActivity.m.chartNumber);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                Toast.makeText(GoodsDetailActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(GoodsDetailActivity.this, "添加商品失败1");
            }
        });

    }

    /**
     * The same endpoint is called whether the goods is being added to or removed from favourites.
     * The current is_col only decides which toast appears on failure and how the state is flipped
     * on success.
     */
    private void doCellection() {
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("goods_id", goodsId);
        MyHttpClient.post("Index/collect", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        if ("0".equals(is_col)) {
                            T.showShort(GoodsDetailActivity.this, "收藏失败0");
                        } else {
                            T.showShort(GoodsDetailActivity.this, "取消收藏失败0");
                        }

                    } else if ("1".equals(code)) {
                        // A successful call flips the local state and icon without reading
                        // anything from the response. For example, "0" becomes "1" and the liked
                        // icon is shown.
                        if ("0".equals(is_col)) {
                            is_col = "1";
                        } else {
                            is_col = "0";
                        }
                        if ("1".equals(is_col)) {
                            iv_collection.setImageResource(R.mipmap.xihuan);
                        } else {
                            iv_collection.setImageResource(R.mipmap.shoucang7);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(GoodsDetailActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(GoodsDetailActivity.this, "收藏失败1");
            }
        });

    }

    /**
     * A bottom sheet that can be cancelled by touching outside it. It shows the goods title,
     * price, unit and cover and lets the user change the amount. Weighed goods ("500g" unit) count
     * in grams and start at "500g"; all other goods count whole units and start at "1".
     */
    private void showAddChartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GoodsDetailActivity.this);
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();

        window.setGravity(Gravity.BOTTOM);
        View v = View.inflate(GoodsDetailActivity.this, R.layout.dialog_add_chart, null);

        picDialog.setCanceledOnTouchOutside(true);
        //如果适用不同分辨率 && 要求宽度自适应,代码如下:
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // The bottom sheet spans the full screen width.
        lParams.width = display.getWidth();
        window.setAttributes(lParams);
        window.setContentView(v);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ImageView iv_guanbi = (ImageView) v.findViewById(R.id.dialog_guanbi);
        ImageView iv_cover = (ImageView) v.findViewById(R.id.dialog_cover);
        ImageView iv_dec = (ImageView) v.findViewById(R.id.dialog_dec_iv);
        ImageView iv_add = (ImageView) v.findViewById(R.id.dialog_add_iv);
        TextView tv_title = (TextView) v.findViewById(R.id.dialog_title);
        TextView tv_price = (TextView) v.findViewById(R.id.dialog_price);
        TextView tv_unit = (TextView) v.findViewById(R.id.dialog_unit);
        final TextView tv_num = (TextView) v.findViewById(R.id.dialog_num);
        Button bt_confirm = (Button) v.findViewById(R.id.dialog_bt_confirm);
        try {
            tv_title.setText(goodsInfo.getString("title"));
            tv_price.setText(goodsInfo.getString("price"));
            tv_unit.setText(goodsInfo.getString("unit"));
            String path_pic = new HttpUrl().getIp() + goodsInfo.getString("cover");
            Glide.with(this).load(path_pic).into(iv_cover);
            if ("500g".equals(goodsInfo.getString("unit"))) {
                tv_num.setText("500g");
            } else {
                tv_num.setText("1");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        iv_guanbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
        // For weighed goods, the trailing "g" is stripped and 500 is subtracted only from 1000 or
        // more, so the amount never drops below 500g. For example, "1500g" becomes "1000g". Other
        // goods go down by one but never below 1.
        iv_dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if ("500g".equals(goodsInfo.getString("unit"))) {
                        String str = tv_num.getText().toString().substring(0, tv_num.getText().length() - 1);
                        if (Integer.parseInt(str) >= 1000) {
                            String num = String.valueOf(Integer.parseInt(str) - 500) + "g";
                            tv_num.setText(num);
                        }
                    } else {
                        if (Integer.parseInt(tv_num.getText().toString()) >= 2) {
                            String num = String.valueOf(Integer.parseInt(tv_num.getText().toString()) - 1);
                            tv_num.setText(num);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        // Adds 500g or one unit, with no upper limit here. The stock limit is checked only when
        // confirming.
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if ("500g".equals(goodsInfo.getString("unit"))) {
                        String str = tv_num.getText().toString().substring(0, tv_num.getText().length() - 1);

                        String num = String.valueOf(Integer.parseInt(str) + 500) + "g";
                        tv_num.setText(num);

                    } else {
                        String num = String.valueOf(Integer.parseInt(tv_num.getText().toString()) + 1);
                        tv_num.setText(num);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sold-out goods show the hint dialog, and the dialog stays open.
                if ("0".equals(repertory)) {
                    showHintDialog();
                } else {
                    String numText = tv_num.getText().toString();
                    // weighed goods show grams; the cart counts them in 500g portions
                    int count = numText.endsWith("g")
                            ? Integer.parseInt(numText.substring(0, numText.length() - 1)) / 500
                            : Integer.parseInt(numText);
                    // Example: "1500g" gives 1500/500 = 3 portions. If repertory is "2", the long
                    // toast reports the remaining stock and no request is sent.
                    if (Integer.parseInt(repertory) < count) {
                        T.showLong(GoodsDetailActivity.this, "剩余商品数量不足,剩余商品数量：" + repertory);
                    } else {
                        addCart(tv_num, picDialog);
                    }

                }

            }
        });
    }
    /**
     * Posts the amount chosen in the dialog, using the id from goodsInfo. Weighed goods are sent
     * as 500g portions, so "1500g" becomes 3. Other goods send the text as it is. On code "1" the
     * same amount is added to MainActivity.m.chartNumber, the dialog closes, and MainActivity is
     * brought forward with index 2 before this activity finishes.
     */
    private void addCart(final TextView tv_num, final AlertDialog picDialog) {
        UuidUtil.getLoginInfo(this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        try {
            params.put("goods_id", goodsInfo.getString("id"));
            if ("500g".equals(goodsInfo.getString("unit"))) {
                params.put("goods_num", Integer.parseInt(tv_num.getText().toString().substring(0, tv_num.getText().length() - 1)) / 500);
            } else {
                params.put("goods_num", tv_num.getText().toString());
            }

        } catch (JSONException e) {
        }
        // If reading the goods fields above fails, the request is still sent, without the fields
        // that failed.
        MyHttpClient.post("Shop/addCart", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {

                        T.showShort(GoodsDetailActivity.this, "加入购物车失败0");
                    } else if ("1".equals(code)) {

                        T.showShort(GoodsDetailActivity.this, "加入购物车成功");
                        int num;
                        if ("500g".equals(goodsInfo.getString("unit"))) {
                            String str = tv_num.getText().toString().substring(0, tv_num.getText().length() - 1);

                            num = Integer.parseInt(str) / 500;
                        } else {
                            num= Integer.parseInt(tv_num.getText().toString());
                        }
                        MainActivity.m.chartNumber = MainActivity.m.chartNumber + num;
                        MainActivity.m.modifyChartNumber(MainActivity.m.chartNumber);
                        picDialog.dismiss();
                        //通过启动本包名下的另一个activity的方式杀死当前activity，这样下次进来就不会再是刚才的activity了
                        MainActivity.index = 2;
                        Intent intent = new Intent();
                        intent.setClass(GoodsDetailActivity.this, MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in this
                        // task and removes the activities above it. The finish() that follows also
                        // ends this one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(GoodsDetailActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(GoodsDetailActivity.this, "加入购物车失败1");
            }
        });
    }

    /**
     * A centred dialog at 90% of the screen width. Touches outside it do not close it. The first
     * option starts the share with flag 0 and closes the dialog; the second option shows a toast
     * and leaves the dialog open.
     */
    private void showShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GoodsDetailActivity.this);
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();

        window.setGravity(Gravity.CENTER);
        View v = View.inflate(GoodsDetailActivity.this, R.layout.dialog_share_goods, null);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        picDialog.setCanceledOnTouchOutside(false);
        //如果适用不同分辨率 && 要求宽度自适应,代码如下:
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.width = (int) (display.getWidth() * 0.9); //设置宽度
        window.setAttributes(lParams);
        window.setContentView(v);

        LinearLayout button = (LinearLayout) v.findViewById(R.id.ll_wx);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T.showShort(GoodsDetailActivity.this, "微信分享");
                wechatShare(0);
                picDialog.dismiss();
            }
        });

        LinearLayout button2 = (LinearLayout) v.findViewById(R.id.ll_qq);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T.showShort(GoodsDetailActivity.this, "QQ分享");
            }
        });

    }

    /**
     * True when the package manager finds the package. Any exception, including the not-found
     * case, gives false.
     */
    private boolean isWebchatAvaliable() {
        try {
            getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Builds a webpage message with a title, description and a thumbnail decoded from the logo2
     * resource, then hands it to app.api. A flag of 0 targets the chat session scene and any other
     * value targets the timeline. The current time in milliseconds serves as the transaction
     * string.
     */
    private void wechatShare(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "www.baidu.com";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "这里填写标题";
        msg.description = "这里填写内容";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo2);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        app.api.sendReq(req);
    }

    /**
     * Sends the detail type (1 or 2) and goods_id, with no uid. On code "1" the "list" path,
     * prefixed with the host, is loaded into wv_content. Both types load into the same WebView, so
     * the latest response replaces whatever page is showing.
     */
    private void addTextDetailsData(final int i) {
        Log.i("WOLF", "准备联网");
        RequestParams params = new RequestParams();
        params.put("type", i);
        params.put("goods_id", goodsId);
        MyHttpClient.post("Index/textDetails", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {

                        T.showShort(GoodsDetailActivity.this, "获取详情失败0");
                    } else if ("1".equals(code)) {
                        String path = new HttpUrl().getIp() + response.getString("list");

                        Log.i("WOLF", path);

                        // Both branches load the same URL into the same view; only the type sent
                        // with the request differs.
                        if (i == 1) {
                            wv_content.loadUrl(path);
                        } else {
                            wv_content.loadUrl(path);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                T.showShort(GoodsDetailActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(GoodsDetailActivity.this, "获取详情失败1");
            }
        });

    }
}

package com.fenrebex.shengxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.fenrebex.shengxian.activity.GoodsDetailActivity;
import com.fenrebex.shengxian.activity.LoginActivity;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.activity.MoreCommentActivity;
import com.fenrebex.shengxian.activity.NewGoodsRecommendActivity;
import com.fenrebex.shengxian.activity.RecommendForMeActivity;
import com.fenrebex.shengxian.activity.SecKillActivity;
import com.fenrebex.shengxian.activity.TuWenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J10 goods detail, J11 new goods, J12 recipes for me, J13 seckill. */
public class GoodsJobsTest extends AppTest {

    @Test
    public void goodsDetailShowsCommentsPagesAndCollectsSharesAddsAndBuys() throws Exception {
        loggedIn("1");
        MainActivity m = start(MainActivity.class);
        click(m, R.id.tv_seckill);
        SecKillActivity s = (SecKillActivity) next(m);
        // Seckill tab 0 lists its goods in default order; its first row is goods 5, whose detail
        // opens here.
        AbsListView lv = seckillPage(s, 0, 4);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        GoodsDetailActivity d = (GoodsDetailActivity) next(s);
        waitFor(() -> text(d, R.id.tv_kucun).length() > 0);
        // The fields are joined with spaces so that a single assertion shows every mismatch.
        assertEquals("红富士苹果 5.99 500g 95 47kg 库存：60 1", text(d, R.id.tv_bar_title) + " " + text(d, R.id.tv_price) + " "
                + text(d, R.id.tv_offtake_number) + " " + text(d, R.id.tv_chucun_number) + " " + text(d, R.id.tv_danwei) + " "
                + text(d, R.id.tv_kucun) + " " + text(d, R.id.gd_number));
        assertTrue(texts(d.findViewById(R.id.lv_comment_preview)).startsWith("阿菜\n评分：5\n很甜很脆，下次还买\n"));
        WebView wv = d.findViewById(R.id.wv_content);
        // The first content page loads on opening; rl_chanping switches the same WebView to page
        // 2.
        waitFor(() -> String.valueOf(shadowOf(wv).getLastLoadedUrl()).endsWith("pages/goods_5_1.html"));
        click(d, R.id.rl_chanping);
        waitFor(() -> String.valueOf(shadowOf(wv).getLastLoadedUrl()).endsWith("pages/goods_5_2.html"));

        click(d, R.id.iv_collection);
        // The collected state shows as the xihuan icon, and the server's collect list then holds
        // goods 5 alone.
        waitFor(() -> shadowOf(((ImageView) d.findViewById(R.id.iv_collection)).getDrawable()).getCreatedFromResId() == R.mipmap.xihuan);
        JSONArray collected = api("Buyer/collectList", "uid", "1").getJSONArray("list");
        assertEquals("1 5", collected.size() + " " + collected.getJSONObject(0).getString("goods_id"));

        // A touch at the share button's centre, not performClick, so that the view which takes the
        // touch is the one drawn on top there.
        tap(d, R.id.share);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.ll_wx).performClick();
        assertEquals("微信分享", toast());
        // Choosing WeChat closes the share dialog after its toast.
        assertFalse(share.isShowing());

        click(d, R.id.more_comment);
        MoreCommentActivity more = (MoreCommentActivity) next(d);
        waitFor(() -> texts(more.findViewById(R.id.more_comment_list)).contains("很甜很脆，下次还买"));
        sharesAndGoesBack(more);

        click(d, R.id.ll_more);
        TuWenActivity t = (TuWenActivity) next(d);
        assertEquals("红富士苹果", text(t, R.id.tv_bar_title));
        waitFor(() -> String.valueOf(shadowOf((WebView) t.findViewById(R.id.webView1)).getLastLoadedUrl()).endsWith("goods_5_1.html")
                && String.valueOf(shadowOf((WebView) t.findViewById(R.id.webView2)).getLastLoadedUrl()).endsWith("goods_5_2.html"));
        sharesAndGoesBack(t);

        // Adding to the cart sends one unit: the server row becomes 5:1.
        click(d, R.id.ll_add_chart);
        waitFor(() -> "加入购物车成功".equals(toast()));
        assertEquals("5:1", cart());
        // The buy-now dialog starts at one unit, 500g; two increases and one decrease leave 2
        // units, 1000g.
        click(d, R.id.ll_buy_right_now);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("500g", text(buy, R.id.dialog_num));
        buy.findViewById(R.id.dialog_add_iv).performClick();
        buy.findViewById(R.id.dialog_add_iv).performClick();
        buy.findViewById(R.id.dialog_dec_iv).performClick();
        assertEquals("1000g", text(buy, R.id.dialog_num));
        // Confirming adds those 2 to the cart row's 1, giving 5:3 and a badge count of 3, and
        // opens MainActivity on its cart tab.
        buy.findViewById(R.id.dialog_bt_confirm).performClick();
        waitFor(d::isFinishing);
        assertEquals("5:3", cart());
        assertEquals(3, m.chartNumber);
        MainActivity back = (MainActivity) next(d);
        waitFor(() -> back.chartFragment.isVisible() && texts(back.chartFragment.getView()).contains("红富士苹果"));
        cartRefreshed();
    }

    @Test
    public void goodsDetailAsksLoginThenStopsSoldOutAndTooMany() throws Exception {
        // Goods 8 is sold out. The test is logged out, so adding to the cart and collecting both
        // send the user to the login screen first.
        GoodsDetailActivity d = start(detail("8"));
        waitFor(() -> "已售罄".equals(text(d, R.id.tv_kucun)));
        click(d, R.id.ll_add_chart);
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        click(d, R.id.iv_collection);
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        loggedIn("1");
        click(d, R.id.ll_add_chart);
        // Once logged in, the sold-out goods opens a notice dialog instead of adding.
        assertEquals("亲，该商品已售罄，我们已提醒商家会尽快上货", text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_content));

        GoodsDetailActivity d12 = start(detail("12"));
        waitFor(() -> "库存：20".equals(text(d12, R.id.tv_kucun)));
        click(d12, R.id.ll_buy_right_now);
        Dialog buy = ShadowDialog.getLatestDialog();
        // Starting at 1, 20 increases reach 21, one more than the stock of 20, and the dialog lets
        // the count pass the stock.
        for (int i = 0; i < 20; i++) buy.findViewById(R.id.dialog_add_iv).performClick();
        assertEquals("21", text(buy, R.id.dialog_num));
        buy.findViewById(R.id.dialog_bt_confirm).performClick();
        // The stock is checked on confirm, which refuses with the remaining count, and the cart
        // stays empty.
        assertEquals("剩余商品数量不足,剩余商品数量：20", toast());
        settle();
        assertEquals("", cart());
        tap(d12, R.id.rl_goods_detail_fanhui);
        assertTrue(d12.isFinishing());

        start(detail("99"));
        // Unknown goods 99 makes the server answer code 0, which the toast shows appended to its
        // message.
        waitFor(() -> "获取商品失败0".equals(toast()));
        MoreCommentActivity noComments = start(new Intent(RuntimeEnvironment.getApplication(), MoreCommentActivity.class).putExtra("id", "12"));
        settle();
        assertEquals(0, ((AbsListView) noComments.findViewById(R.id.more_comment_list)).getCount());
    }

    @Test
    public void newGoodsByTypeAndSortAddToCartAndOpenDetail() throws Exception {
        // Logged in before MainActivity starts, so the add-to-cart taps below go through.
        loggedIn("1");
        MainActivity m = start(MainActivity.class);
        ViewPager home = m.findViewById(R.id.pagerLayout);
        assertEquals(4, home.getAdapter().getCount());
        // Page 2 of the four home pages selects the renqi sort tab and deselects the default one.
        home.setCurrentItem(2);
        assertTrue(m.findViewById(R.id.renqi).isSelected() && !m.findViewById(R.id.zhong_he).isSelected());

        click(m, R.id.tv_new_goods);
        NewGoodsRecommendActivity n = (NewGoodsRecommendActivity) next(m);
        waitFor(() -> "上海青 西红柿 红富士苹果 香蕉 牛腩 三黄鸡".equals(names(n)));
        assertEquals("全部\n新鲜蔬菜\n时令水果\n肉禽蛋品\n", texts(n.findViewById(R.id.modelLayout)));
        click(n, R.id.ll_sales_volume);
        waitFor(() -> "红富士苹果 西红柿 香蕉 上海青 牛腩 三黄鸡".equals(names(n)));
        ((LinearLayout) n.findViewById(R.id.modelLayout)).getChildAt(2).performClick();
        waitFor(() -> "红富士苹果 香蕉".equals(names(n)));
        // Sorting by price puts 香蕉 at 5.00 before 红富士苹果 at 5.99, both on row 0.
        click(n, R.id.ll_price);
        waitFor(() -> "香蕉 红富士苹果".equals(names(n)));
        assertEquals("香蕉\n¥5.00\n500g\n红富士苹果\n¥5.99\n500g\n", texts(row(n.findViewById(R.id.lv_new_goods_list), 0)));

        View first = row(n.findViewById(R.id.lv_new_goods_list), 0);
        // img2 adds the row's right goods, 红富士苹果 (goods 5), while the left picture opens the
        // detail of 香蕉 (id 7).
        first.findViewById(R.id.item_add_img2).performClick();
        waitFor(() -> "加入购物车成功".equals(toast()));
        assertEquals("5:1", cart());
        assertEquals(1, m.chartNumber);
        first.findViewById(R.id.iv_goods_pic).performClick();
        Intent detail = shadowOf(n).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("id"));
    }

    @Test
    public void newGoodsAsksLoginAndShowsSoldOut() throws Exception {
        // someone buys up all 100 of 上海青
        api("Shop/addCart", "uid", "1", "goods_id", "1", "goods_num", "100");
        // Reads back the id of the 100-unit row so it can be closed into an order, which takes all
        // 100 of goods 1's stock.
        String cartId = api("Shop/shopList", "uid", "1").getJSONObject("list").getJSONArray("shopcart").getJSONObject(0).getString("id");
        assertEquals("1", api("Shop/closeCart", "uid", "1", "addr_id", "1", "array", "[{\"id\":\"" + cartId + "\"}]",
                "pay_pwd", "123456", "day", "1", "zzw", "1").getString("code"));

        NewGoodsRecommendActivity n = start(NewGoodsRecommendActivity.class);
        waitFor(() -> names(n).startsWith("上海青 "));
        View first = row(n.findViewById(R.id.lv_new_goods_list), 0);
        // img1 adds the left goods, 上海青, and asks for login first when logged out.
        first.findViewById(R.id.item_add_img1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
        loggedIn("1");
        // Logged in, the sold-out notice shows, and no cart row is created for it.
        first.findViewById(R.id.item_add_img1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("亲，该商品已售罄，我们已提醒商家会尽快上货", text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_content));
        settle();
        assertEquals("", cart());
    }

    /**
     * The phone-sized qualifiers and native graphics give real view sizes, which the scroll
     * position check at the detail below relies on.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // laid out as on the phone
    public void recipeForMeAddsAllMaterialsToCart() throws Exception {
        loggedIn("1");
        MainActivity m = start(MainActivity.class);
        click(m, R.id.tv_new_goods);
        NewGoodsRecommendActivity n = (NewGoodsRecommendActivity) next(m);
        waitFor(() -> names(n).startsWith("上海青 西红柿"));
        // pic1 is the row's right picture, 西红柿, whose detail lists one recipe.
        row(n.findViewById(R.id.lv_new_goods_list), 0).findViewById(R.id.iv_goods_pic1).performClick();
        GoodsDetailActivity d = (GoodsDetailActivity) next(n);
        AbsListView grid = d.findViewById(R.id.recommendForMeGridView);
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("番茄炒蛋\n", texts(grid));
        assertTrue(texts(d.findViewById(R.id.lv_comment_preview)).contains("沙瓤多汁，炒蛋正好"));
        // The detail must open scrolled to its top even though the comments and recipe grid below
        // load after it.
        assertEquals(0, d.findViewById(R.id.sv_goods_detail).getScrollY()); // opened at its top, above the comments and the grid
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        RecommendForMeActivity r = (RecommendForMeActivity) next(d);
        assertEquals("番茄炒蛋", text(r, R.id.bar_title));
        AbsListView materials = r.findViewById(R.id.materialGridView);
        waitFor(() -> materials.getChildCount() == 2);
        assertEquals("西红柿\n土鸡蛋\n", texts(materials));
        assertTrue(text(r, R.id.zuofa_content).startsWith("鸡蛋打散炒熟盛出"));
        // Confirming with nothing ticked is refused before any request is sent.
        click(r, R.id.bt_confirm);
        assertEquals("请至少选择一件商品", toast());

        // Select-all ticks both materials, goods 4 and 11, and confirming adds one of each, making
        // 2 in the badge.
        click(r, R.id.checkIv);
        settle();
        assertTrue(((CheckBox) materials.getChildAt(0)).isChecked() && ((CheckBox) materials.getChildAt(1)).isChecked());
        click(r, R.id.bt_confirm);
        waitFor(r::isFinishing);
        assertEquals("4:1 11:1", cart());
        assertEquals(2, m.chartNumber);
        MainActivity back = (MainActivity) next(r);
        waitFor(() -> back.chartFragment.isVisible() && texts(back.chartFragment.getView()).contains("土鸡蛋"));
        cartRefreshed();
    }

    @Test
    public void recipeSelectAllFollowsRowsAndLoginIsAsked() throws Exception {
        // Started directly while logged out, so confirming with both rows ticked sends the user to
        // login instead of adding.
        RecommendForMeActivity r = start(new Intent(RuntimeEnvironment.getApplication(), RecommendForMeActivity.class)
                .putExtra("id", "2").putExtra("title", "土豆烧肉"));
        AbsListView materials = r.findViewById(R.id.materialGridView);
        waitFor(() -> materials.getChildCount() == 2);
        CheckBox all = r.findViewById(R.id.checkIv);
        // The select-all box follows the rows: it ticks only once both rows are ticked.
        materials.getChildAt(0).performClick();
        assertFalse(all.isChecked());
        materials.getChildAt(1).performClick();
        assertTrue(all.isChecked());
        click(r, R.id.bt_confirm);
        assertEquals(LoginActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());

        // Unticking select-all unticks every row, so the logged-in confirm below has nothing to
        // add.
        click(r, R.id.checkIv);
        settle();
        assertFalse(((CheckBox) materials.getChildAt(0)).isChecked() || ((CheckBox) materials.getChildAt(1)).isChecked());
        loggedIn("1");
        click(r, R.id.bt_confirm);
        assertEquals("请至少选择一件商品", toast());

        start(new Intent(RuntimeEnvironment.getApplication(), RecommendForMeActivity.class).putExtra("id", "9"));
        // Recipe 9 is unknown to the server, which refuses the request.
        waitFor(() -> "获取推荐商品失败".equals(toast()));
    }

    @Test
    public void seckillFourSortedTabsAndAddToCart() throws Exception {
        loggedIn("1");
        MainActivity m = start(MainActivity.class);
        click(m, R.id.tv_seckill);
        SecKillActivity s = (SecKillActivity) next(m);
        // Tabs 0 to 3 sort the same four goods by default order, sales, popularity and price.
        assertEquals("红富士苹果 三黄鸡 香蕉 五花肉", titles(seckillPage(s, 0, 4)));
        View ended = row(seckillPage(s, 0, 4), 2);
        assertEquals("已结束 ¥3.99 ¥5.00", text(ended, R.id.tv_deadline_time) + " " + text(ended, R.id.tv_new_price) + " "
                + text(ended, R.id.tv_old_price));
        // A running sale shows its remaining time as hours:minutes:seconds, here 47 or 48 hours.
        assertTrue(text(row(seckillPage(s, 0, 4), 0), R.id.tv_deadline_time).matches("4[78]:\\d\\d:\\d\\d"));

        click(s, R.id.xiao_liang);
        assertEquals("红富士苹果 香蕉 五花肉 三黄鸡", titles(seckillPage(s, 1, 4)));
        click(s, R.id.renqi);
        assertEquals("红富士苹果 五花肉 香蕉 三黄鸡", titles(seckillPage(s, 2, 4)));
        click(s, R.id.price);
        AbsListView lv = seckillPage(s, 3, 4);
        assertEquals("香蕉 红富士苹果 五花肉 三黄鸡", titles(lv));
        assertTrue(s.findViewById(R.id.price).isSelected() && !s.findViewById(R.id.zhong_he).isSelected());

        // Rows 1 and 3 of the price tab are goods 5 and 12; each tap adds one unit, and the badge
        // reaches 2.
        row(lv, 1).findViewById(R.id.iv2).performClick();
        waitFor(() -> "加入购物车成功".equals(toast()));
        row(lv, 3).findViewById(R.id.iv2).performClick();
        waitFor(() -> "5:1 12:1".equals(cart()));
        waitFor(() -> m.chartNumber == 2);
    }

    @Test
    public void seckillReopensOnDefaultOrderAndRefusesCartWhenLoggedOut() throws Exception {
        SecKillActivity s = start(SecKillActivity.class);
        seckillPage(s, 0, 4);
        click(s, R.id.price);
        // Switching to the price tab is not kept: reopening the screen starts again on tab 0's
        // default order.
        assertEquals("香蕉 红富士苹果 五花肉 三黄鸡", titles(seckillPage(s, 3, 4)));
        click(s, R.id.rl_fanhui_seckill);
        assertTrue(s.isFinishing());

        SecKillActivity again = start(SecKillActivity.class);
        AbsListView lv = seckillPage(again, 0, 4);
        assertEquals("红富士苹果 三黄鸡 香蕉 五花肉", titles(lv));
        // Logged out, the seckill add is sent anyway and the server refuses it with code 0, so
        // nothing reaches the cart.
        row(lv, 0).findViewById(R.id.iv2).performClick();
        waitFor(() -> "添加商品失败0".equals(toast()));
        assertEquals("", cart());
    }

    @Test
    public void newGoodsRowScrolledIntoViewAddsItsOwnGoods() throws Exception {
        loggedIn("1");
        MainActivity m = start(MainActivity.class);
        click(m, R.id.tv_new_goods);
        NewGoodsRecommendActivity n = (NewGoodsRecommendActivity) next(m);
        waitFor(() -> names(n).startsWith("上海青 西红柿"));
        ListView lv = n.findViewById(R.id.lv_new_goods_list);
        // Lets the list finish its layout so the first row has a height to scroll by.
        idleFor(100);
        lv.scrollListBy(lv.getChildAt(0).getHeight() + 10); // the first row leaves, its view comes back as the third
        // The last laid-out child is the recycled view now bound to the third row, 牛腩 on the left;
        // adding from it must add goods 10, not its former goods.
        View third = lv.getChildAt(lv.getChildCount() - 1);
        assertEquals("牛腩", text(third, R.id.nameTv1));
        third.findViewById(R.id.item_add_img1).performClick();
        waitFor(() -> "加入购物车成功".equals(toast()));
        assertEquals("10:1", cart());
    }

    @Test
    public void goodsDetailAndCommentsBearRefusedAndShortAnswers() throws Exception {
        loggedIn("1");
        // A 500 error page reports the network failure and must still dismiss the loading dialog.
        answering(500, "<html>error</html>");
        start(detail("5"));
        waitFor(() -> "联网失败".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        answering(200, "{\"code\":\"0\"}");
        GoodsDetailActivity d = start(detail("5"));
        waitFor(() -> "获取商品失败0".equals(toast()));
        // With no goods loaded, the more and buy-now buttons start nothing.
        click(d, R.id.ll_more); // no goods yet: nothing to open or buy
        click(d, R.id.ll_buy_right_now);
        assertEquals(null, shadowOf(d).getNextStartedActivity());

        // A code 1 answer without a list is treated as an empty page, so the list never gets an
        // adapter.
        answering(200, "{\"code\":\"1\"}"); // a page without its list is an empty one
        MoreCommentActivity none = start(new Intent(RuntimeEnvironment.getApplication(), MoreCommentActivity.class).putExtra("id", "5"));
        settle();
        assertEquals(null, ((AbsListView) none.findViewById(R.id.more_comment_list)).getAdapter());

        answering(200, "{\"code\":\"1\",\"list\":[{\"pic\":\"Uploads/red.png\",\"username\":\"阿菜\",\"score\":\"5\",\"content\":\"很甜\",\"time\":\"1700000000\"}]}");
        MoreCommentActivity more = start(new Intent(RuntimeEnvironment.getApplication(), MoreCommentActivity.class).putExtra("id", "5"));
        ListView lv = more.findViewById(R.id.more_comment_list);
        waitFor(() -> lv.getChildCount() == 1);
        // The list's own scroll listener is taken from its field so that scroll states can be fed
        // without touches.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        for (int state : new int[]{AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
                AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE})
            l.onScrollStateChanged(lv, state); // one fling at the end asks for one next page
        settle();
        assertEquals(2, lv.getCount());
    }

    @Test
    public void newGoodsRefreshesAfterRefusalsAndShowsAnOddLastGoods() throws Exception {
        answering(200, "{\"code\":\"0\"}");
        NewGoodsRecommendActivity n = start(NewGoodsRecommendActivity.class);
        waitFor(() -> "获取商品失败0".equals(toast()));
        View pull = n.findViewById(R.id.pull_to_refresh2);
        ListView lv = n.findViewById(R.id.lv_new_goods_list);
        // Switches back to the real server before pulling, so the refresh after the refusal loads
        // the six goods.
        served();
        pullDown(pull);
        waitFor(() -> "上海青 西红柿 红富士苹果 香蕉 牛腩 三黄鸡".equals(names(n)));
        // Runs the clock past the delayed messages of the previous refresh before the next pull.
        idleFor(600);
        refreshRefusedThenErrorPage(pull, lv, "获取商品失败0");

        served();
        idleFor(600);
        ((LinearLayout) n.findViewById(R.id.modelLayout)).getChildAt(2).performClick();
        waitFor(() -> "红富士苹果 香蕉".equals(names(n)));
        answering(200, "{\"code\":\"0\"}");
        pullDown(pull);
        // With a type chosen, the refused refresh shows the message without the appended code.
        waitFor(() -> "获取商品失败".equals(toast()));
        assertTrue(lv.isEnabled());

        idleFor(600);
        answering(200, "{\"code\":\"1\",\"list\":[" + goods("5", "红富士苹果") + "," + goods("7", "香蕉") + "," + goods("8", "芒果") + "]}");
        pullDown(pull);
        // Three goods fill one and a half rows: the second slot of row 1 stays empty, so the names
        // end in a space.
        waitFor(() -> "红富士苹果 香蕉 芒果 ".equals(names(n)));
        // The right half of row 1 is hidden, not removed, so the row keeps its layout.
        assertEquals(View.INVISIBLE, ((View) row(lv, 1).findViewById(R.id.iv_goods_pic1).getParent()).getVisibility());
    }

    @Test
    public void seckillRefreshEndsOnRefusalAndErrorPage() throws Exception {
        SecKillActivity s = start(SecKillActivity.class);
        AbsListView lv = seckillPage(s, 0, 4);
        // The pull-to-refresh layout is the list's direct parent.
        View pull = (View) lv.getParent();
        refreshRefusedThenErrorPage(pull, lv, "获取商品失败0");
    }

    @Test
    public void recipeBearsRefusedShortAndErrorAnswers() throws Exception {
        answering(200, "{\"code\":\"0\"}");
        RecommendForMeActivity r = start(recipe());
        waitFor(() -> "获取推荐商品失败".equals(toast()));
        // Ticking select-all with no materials loaded must not fail.
        click(r, R.id.checkIv); // no materials yet

        // Images and method text are given, but no material list, so the method text shows above
        // an empty grid.
        answering(200, "{\"code\":\"1\",\"list\":{\"img\":[{\"img\":\"Uploads/red.png\"}],\"course\":\"切块下锅\"}}");
        RecommendForMeActivity noMaterial = start(recipe());
        waitFor(() -> "切块下锅".equals(text(noMaterial, R.id.zuofa_content)));
        assertEquals(0, ((AbsListView) noMaterial.findViewById(R.id.materialGridView)).getCount());

        answering(500, "<html>error</html>");
        start(recipe());
        waitFor(() -> "联网失败".equals(toast()));
        // An error page must still dismiss the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers ----

    private static Intent recipe() {
        return new Intent(RuntimeEnvironment.getApplication(), RecommendForMeActivity.class).putExtra("id", "1").putExtra("title", "番茄炒蛋");
    }

    private static String goods(String id, String title) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"price\":\"5.00\",\"unit\":\"500g\",\"cover\":\"Uploads/red.png\",\"repertory\":\"9\"}";
    }

    /** Taps the middle of the view as a finger does: whatever lies on top there takes the touch. */
    private static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        int[] xy = new int[2];
        // The point is the view's centre in window coordinates, so the decor view routes the touch
        // to whatever lies there.
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click and anything it posts before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the title bar, 分享 opens the share dialog and 返回 closes the screen. */
    private static void sharesAndGoesBack(Activity a) {
        tap(a, R.id.share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing() && share.findViewById(R.id.ll_wx) != null);
        share.dismiss();
        tap(a, R.id.rl_goods_detail_fanhui);
        assertTrue(a.isFinishing());
    }

    /** MainActivity, asked to show the cart, refreshes it once more after 1 s: let that pass. */
    private static void cartRefreshed() throws InterruptedException {
        // Waits 100 ms past the 1 s delay, then settle runs the looper so the extra refresh and
        // its request finish within the test.
        Thread.sleep(1100);
        settle();
    }

    private static Intent detail(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", id);
    }

    /** The list of the seckill tab once it holds n rows (the tab loads 300 ms after it is shown). */
    private static AbsListView seckillPage(SecKillActivity s, int tab, int n) {
        // Runs the looper clock 400 ms, past the tab's 300 ms delayed load.
        idleFor(400);
        ViewPager vp = s.findViewById(R.id.pagerLayout);
        // The tab's fragment comes from the pager adapter, and its list is read from that
        // fragment's view.
        AbsListView lv = ((FragmentPagerAdapter) vp.getAdapter()).getItem(tab).getView().findViewById(R.id.lv_zhonghe);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
        return lv;
    }

    /** Row i as the list's adapter makes it (the screen shows only the first few). */
    private static View row(AbsListView lv, int i) {
        // Builds the row fresh from the adapter with no recycled view, so rows beyond the laid-out
        // ones can be read.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String titles(AbsListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) b.append(i > 0 ? " " : "").append(text(row(lv, i), R.id.tv_title));
        return b.toString();
    }

    /** The goods names of the new goods list, two a row. */
    private static String names(Activity n) {
        AbsListView lv = n.findViewById(R.id.lv_new_goods_list);
        StringBuilder b = new StringBuilder();
        // Returns an empty string while the list has no adapter; each row gives the left and right
        // names, and an empty right slot leaves a trailing space.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            b.append(i > 0 ? " " : "").append(text(row(lv, i), R.id.nameTv1)).append(" ").append(text(row(lv, i), R.id.nameTv2));
        return b.toString();
    }

    /** The cart of uid 1 on the server, as "goods_id:num" in cart order. */
    private static String cart() {
        // Reads uid 1's cart from the server; for example, rows for goods 5 and 12 with one unit
        // each give 5:1 12:1, and an empty cart gives an empty string.
        JSONArray rows = api("Shop/shopList", "uid", "1").getJSONObject("list").getJSONArray("shopcart");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.size(); i++)
            b.append(i > 0 ? " " : "").append(rows.getJSONObject(i).getString("goods_id")).append(":").append(rows.getJSONObject(i).getString("goods_num"));
        return b.toString();
    }
}

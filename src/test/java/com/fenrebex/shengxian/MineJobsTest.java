/*
 * Drives the me-tab screens end to end under Robolectric. Each test seeds state over the server's
 * HTTP API, by collecting goods or paying orders with payOrder, then opens a screen from the main
 * activity with me and open. It waits for the screen's asynchronous load and checks the rendered
 * texts against the same API. Some tests swap the backend's reply with answering so that a
 * refresh, a further page or a month's orders fail, and go back to normal replies with served.
 * Private fields of lists, charts and activities are read by reflection where nothing public
 * exposes them.
 */
package com.fenrebex.shengxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrebex.shengxian.activity.ConsumeRecordActivity;
import com.fenrebex.shengxian.activity.GoodsDetailActivity;
import com.fenrebex.shengxian.activity.JiFenMallActivity;
import com.fenrebex.shengxian.activity.JiFenQuanDetailActivty;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.activity.MyBalanceActivity;
import com.fenrebex.shengxian.activity.MyCollectActivity;
import com.fenrebex.shengxian.activity.MyJifenActivity;
import com.fenrebex.shengxian.activity.MyRankActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

/** J21-J25, reached from the me tab: collection, balance, consumption records, points and points mall, member rank. */
public class MineJobsTest extends AppTest {

    @Test
    public void collectionListRemoveOpenAndAddToCart() {
        // Collects three goods for uid 1 before the screen opens, so the first load already holds
        // three rows.
        for (String g : new String[]{"1", "4", "10"}) api("Index/collect", "uid", "1", "goods_id", g);
        MyCollectActivity a = (MyCollectActivity) open(me("1"), R.id.rl_my_collect);
        ListView lv = (ListView) a.findViewById(R.id.lv_my_collect_list);
        // Both conditions are needed: the adapter only appears once the asynchronous load has
        // answered, and the count must then reach the three collected goods.
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 3);
        settle();
        String shown = texts(lv);
        assertTrue(shown, shown.contains("牛腩\n¥39.90/500g") && shown.contains("西红柿") && shown.contains("上海青"));

        // The holder view in a row is its delete control. The first row is the beef, which must
        // then be gone from both the screen and the server's collect list.
        lv.getChildAt(0).findViewById(R.id.holder).performClick();
        waitFor(() -> lv.getCount() == 2);
        settle();
        assertTrue(!texts(lv).contains("牛腩"));
        assertEquals(2, api("Buyer/collectList", "uid", "1", "p", "0").getJSONArray("list").size());

        // After the delete the first row is the tomato, so the detail screen must show that title.
        // Adding it to the cart puts goods 4 at the head of uid 1's cart.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        GoodsDetailActivity d = (GoodsDetailActivity) next(a);
        waitFor(() -> "西红柿".equals(text(d, R.id.goods_detail_title)));
        click(d, R.id.ll_add_chart);
        waitFor(() -> "加入购物车成功".equals(toast()));
        JSONArray cart = api("Shop/shopList", "uid", "1").getJSONObject("list").getJSONArray("shopcart");
        assertEquals("4", cart.getJSONObject(0).getString("goods_id"));
    }

    @Test
    public void balanceShowsPaymentsAndRefunds() {
        // Two of goods 10 at 39.90 cost 79.80 and one of goods 11 costs 15.00. Cancelling and
        // refunding the first order returns 79.80, so a balance of 500.00 ends at 500.00 − 79.80 −
        // 15.00 + 79.80 = 485.00.
        String refunded = payOrder("1", "10", 2);
        payOrder("1", "11", 1);
        api("Order/cancelOrder", "id", refunded);
        api("Order/refund", "id", refunded);
        MainActivity main = me("1");
        waitFor(() -> "￥485.00".equals(text(main, R.id.tv_my_extra)));

        MyBalanceActivity a = (MyBalanceActivity) open(main, R.id.ll_my_balance);
        ListView lv = (ListView) a.findViewById(R.id.lv_balance_list);
        // Six rows: the three balance rows uid 1 already has, plus two payments and one refund.
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 6);
        settle();
        String shown = texts(lv);
        assertTrue(shown, shown.contains("收到退款¥79.80") && shown.contains("购物消费79.80") && shown.contains("购物消费15.00"));
    }

    @Test
    public void consumptionByTypeAndByMonth() {
        payOrder("1", "10", 1);
        payOrder("1", "4", 2);
        ConsumeRecordActivity a = (ConsumeRecordActivity) open(me("1"), R.id.rl_consume_record);
        ExpandableListView kinds = (ExpandableListView) a.findViewById(R.id.lv_kinds);
        waitFor(() -> kinds.getExpandableListAdapter() != null);
        settle();
        // The pie chart's center text is a private field, read by reflection and compared with the
        // total the server reports for uid 1.
        String all = api("Buyer/typeExpense", "uid", "1").getJSONObject("list").getString("all_price");
        assertEquals("总计\r\n¥" + all, ReflectionHelpers.getField(a.findViewById(R.id.consumeRecord_pie_chart), "centerText"));
        assertTrue(texts(kinds).contains("新鲜蔬菜"));

        // Flat positions in an expandable list count its header views, so group 2, the meat kind,
        // is clicked at headerViewsCount + 2.
        kinds.performItemClick(null, kinds.getHeaderViewsCount() + 2, 0);
        waitFor(() -> kinds.isGroupExpanded(2));
        // Selecting the group scrolls it into view, so its child rows are laid out and show up in
        // texts.
        kinds.setSelectedGroup(2);
        settle();
        String meat = texts(kinds);
        assertTrue(meat, meat.contains("肉禽蛋品\n牛腩\n") && meat.contains("¥39.90\n五花肉"));

        // This tab switches the screen to consumption by period, with a line chart and a list of
        // months.
        click(a, R.id.ll_dingqixiaofei);
        settle();
        ExpandableListView months = (ExpandableListView) a.findViewById(R.id.lv_every_month_detail);
        View chart = a.findViewById(R.id.consumeRecord_line_chart);
        // The chart's private data field is only filled once the yearly data has arrived, so
        // waiting on it waits for the load.
        waitFor(() -> ReflectionHelpers.getField(chart, "data") != null);
        Object line = ReflectionHelpers.getField(chart, "data");
        List<?> points = ReflectionHelpers.getField(ReflectionHelpers.getField(line, "dataSet"), "yVals");
        assertEquals(7, points.size());
        // Calendar.MONTH is zero-based, which matches the position of the month groups. In March
        // it is 2, so the third group, the month in which both orders were just paid, is expanded.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        months.performItemClick(null, months.getHeaderViewsCount() + month, 0);
        waitFor(() -> months.isGroupExpanded(month));
        months.setSelectedGroup(month);
        settle();
        String orders = texts(months);
        assertTrue(orders, orders.contains("¥39.90") && orders.contains("牛腩  ×1  ¥39.90") && orders.contains("西红柿  ×2  ¥4.50"));
    }

    @Test
    public void pointsRecordsAndPointsMall() {
        payOrder("1", "10", 1);
        MainActivity main = me("1");
        MyJifenActivity a = (MyJifenActivity) open(main, R.id.rl_myJiFen);
        // The available points appear with the asynchronous load; the nickname and ID are checked
        // only after it.
        waitFor(() -> "159".equals(text(a, R.id.tv_keyongjifen)));
        assertEquals("小鲜", text(a, R.id.jifen_nick_name));
        assertEquals("ID:1", text(a, R.id.jifen_Id));
        ListView all = (ListView) a.findViewById(R.id.lv_duihaun_jilu_zhankai);
        // The one existing points record plus the record of this payment make two entries in the
        // full list.
        waitFor(() -> all.getAdapter() != null && all.getCount() == 2);
        String shown = texts(a.findViewById(R.id.lv_duihaun_jilu_qian3));
        assertTrue(shown, shown.contains("兑换 满50减5优惠券\n2023-11-14\n-100"));
        // With only two records, the expand bar stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.rl_list_zhankai).getVisibility());

        JiFenMallActivity mall = (JiFenMallActivity) open(main, R.id.rl_jifenMall);
        ListView goods = (ListView) mall.findViewById(R.id.lv_jifen_duihuan);
        assertTrue(goods.getChildCount() > 0);
        // Redeeming is not open, so the button shows a dialog instead. It is dismissed before the
        // next step so that later dialog lookups do not find it.
        goods.getChildAt(0).findViewById(R.id.bt_duihuan).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("积分兑换\n暂未开放，敬请期待"));
        ShadowDialog.getLatestDialog().dismiss();
        // The second row opens the points-coupon detail screen.
        goods.performItemClick(goods.getChildAt(1), 1, 1);
        Activity detail = next(mall);
        assertTrue(detail instanceof JiFenQuanDetailActivty && texts(detail.getWindow().getDecorView()).contains("积分券详情"));

        // Switching to the my-tickets tab marks it selected and lists ten tickets for uid 1.
        click(mall, R.id.tv_my_ticket);
        settle();
        assertTrue(mall.findViewById(R.id.tv_my_ticket).isSelected());
        assertEquals(10, ((ListView) mall.findViewById(R.id.lv_my_ticket_list)).getCount());
    }

    @Test
    public void memberRank() {
        MyRankActivity a = (MyRankActivity) open(me("1"), R.id.rl_my_level);
        // Growth 320 is under the 500 of the next level, leaving 500 − 320 = 180 to go.
        waitFor(() -> "积分等级：铜牌".equals(text(a, R.id.tv_class)));
        assertEquals("小鲜", text(a, R.id.user_id));
        assertEquals("500", text(a, R.id.tv_gold));
        assertEquals("320", text(a, R.id.jifen));
        assertEquals("距离下一个级别还差180成长值", text(a, R.id.textView3));
    }

    /** Growth from paying moves the rank up; the points history gets one record a payment, expandable from five. */
    @Test
    public void paymentsRaiseRankAndFillPointsHistory() {
        payOrder("1", "10", 5); // 199.50: grow 320 -> 519
        // Four more single goods bring growth to 529, since the next level at 1000 then lacks 1000
        // − 529 = 471.
        for (String g : new String[]{"1", "2", "3", "4"}) payOrder("1", g, 1);
        MainActivity main = me("1");
        MyRankActivity rank = (MyRankActivity) open(main, R.id.rl_my_level);
        waitFor(() -> "积分等级：银牌".equals(text(rank, R.id.tv_class)));
        assertEquals("1000", text(rank, R.id.tv_gold));
        assertEquals("距离下一个级别还差471成长值", text(rank, R.id.textView3));

        MyJifenActivity a = (MyJifenActivity) open(main, R.id.rl_myJiFen);
        View expand = a.findViewById(R.id.rl_list_zhankai);
        // Six records exceed the five shown before expanding, so the expand bar appears and the
        // full list stays hidden until the bar is tapped.
        waitFor(() -> expand.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.lv_duihaun_jilu_zhankai).getVisibility());
        expand.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lv_duihaun_jilu_zhankai).getVisibility());
        assertEquals(View.GONE, expand.getVisibility());
        ListView all = (ListView) a.findViewById(R.id.lv_duihaun_jilu_zhankai);
        // One existing record and five payments make six entries.
        waitFor(() -> all.getAdapter() != null && all.getCount() == 6);
    }

    /** An account that never paid: no balance records, consumption not opened; year arrows stop at this year; the next account's screen is whole. */
    @Test
    public void accountWithoutRecordsAndYearLimits() {
        MainActivity main = me("3");
        open(main, R.id.ll_my_balance);
        // uid 3 has no balance records, so the balance screen only toasts.
        waitFor(() -> "没有记录".equals(toast()));

        ConsumeRecordActivity a = (ConsumeRecordActivity) open(main, R.id.rl_consume_record);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("暂未开通消费记录"));
        // The consumption screen hides its root once it learns that the account has no consumption
        // record.
        waitFor(() -> a.findViewById(R.id.root).getVisibility() == View.GONE);

        TextView year = (TextView) a.findViewById(R.id.textView2);
        String now = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The right arrow goes no further than the current year: it toasts and leaves the year
        // unchanged, while the left arrow steps back one year.
        click(a, R.id.iv_right);
        assertEquals("没有下一年份了", toast());
        assertEquals(now, year.getText().toString());
        click(a, R.id.iv_left);
        assertEquals(String.valueOf(Integer.parseInt(now) - 1), year.getText().toString());

        // an account with records opened next keeps its year row
        ConsumeRecordActivity b = (ConsumeRecordActivity) open(me("1"), R.id.rl_consume_record);
        // Waiting for the line chart's data shows that the second screen has loaded. Its root must
        // be visible, unaffected by the hidden root of the first screen.
        waitFor(() -> ReflectionHelpers.getField(b.findViewById(R.id.consumeRecord_line_chart), "data") != null);
        assertEquals(View.VISIBLE, b.findViewById(R.id.root).getVisibility());
    }

    /** A collected goods removed elsewhere: deleting it again fails and the list stays. */
    @Test
    public void removingAGoneCollectionFails() {
        api("Index/collect", "uid", "1", "goods_id", "7");
        MyCollectActivity a = (MyCollectActivity) open(me("1"), R.id.rl_my_collect);
        ListView lv = (ListView) a.findViewById(R.id.lv_my_collect_list);
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 1);
        settle();
        // Collecting the same goods twice toggles it off on the server, so the row still on screen
        // refers to a collection that no longer exists.
        api("Index/collect", "uid", "1", "goods_id", "7"); // collecting again takes it out
        lv.getChildAt(0).findViewById(R.id.holder).performClick();
        // The server refuses the delete; the toast carries its code 0 and the row is kept.
        waitFor(() -> "删除商品失败0".equals(toast()));
        assertEquals(1, lv.getCount());
    }

    /** A further page that fails, with a JSON or an HTML error page, is asked for again at the next scroll to the end. */
    @Test
    public void failedFurtherPagesAreAskedAgain() {
        MainActivity main = me("1");
        MyBalanceActivity b = (MyBalanceActivity) open(main, R.id.ll_my_balance);
        ListView rows = (ListView) b.findViewById(R.id.lv_balance_list);
        // uid 1 starts with three balance rows, which is the end of the list, so the end of a
        // scroll asks for a further page.
        waitFor(() -> rows.getAdapter() != null && rows.getCount() == 3);
        settle();
        failedPagesAskedAgain(rows, "联网失败");

        // Four payments add to the one existing points record, giving five. The expand bar is then
        // clicked to show the full list, whose further page is made to fail.
        for (String g : new String[]{"1", "2", "3", "4"}) payOrder("1", g, 1);

        MyJifenActivity j = (MyJifenActivity) open(main, R.id.rl_myJiFen);
        ListView all = (ListView) j.findViewById(R.id.lv_duihaun_jilu_zhankai);
        waitFor(() -> all.getAdapter() != null && all.getCount() == 5);
        click(j, R.id.rl_list_zhankai);
        settle();
        failedPagesAskedAgain(all, "网络错误");
    }

    /** A growth value with a decimal part shows by its whole part. */
    @Test
    public void rankWithFractionalGrowth() {
        loggedIn("1");
        // The reply to the rank request is fixed. Growth 320.5 is taken as 320, so 500 − 320 = 180
        // remain and the rank stays the lowest.
        answering(200, "{\"code\":\"1\",\"list\":{\"username\":\"小鲜\",\"pic\":\"\",\"grow\":\"320.5\","
                + "\"gold\":\"1000\",\"silver\":\"500\",\"copper\":\"0\"}}");
        MyRankActivity a = start(MyRankActivity.class);
        waitFor(() -> "距离下一个级别还差180成长值".equals(text(a, R.id.textView3)));
        assertEquals("积分等级：铜牌", text(a, R.id.tv_class));
    }

    /** A refresh that is refused or answered by an error page ends; rows cleared by a delete take no press before they come again. */
    @Test
    public void collectionRefreshEndsOnFailureAndDeleteClearsRows() {
        for (String g : new String[]{"1", "4"}) api("Index/collect", "uid", "1", "goods_id", g);
        MyCollectActivity a = (MyCollectActivity) open(me("1"), R.id.rl_my_collect);
        ListView lv = (ListView) a.findViewById(R.id.lv_my_collect_list);
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 2);
        settle();
        // A refusal answered with 200 and an HTML error page answered with 500 must each end the
        // pull, with the list enabled again and the refresh toast shown. Resetting toasts lets the
        // next round wait for its own toast.
        for (String body : new String[]{"{\"code\":\"0\"}", "<html>error</html>"}) {
            answering(body.startsWith("{") ? 200 : 500, body);
            pullDown(a.findViewById(R.id.pull_to_refresh4));
            waitFor(() -> ShadowToast.showedToast("刷新成功") && lv.isEnabled());
            ShadowToast.reset();
        }
        // Back on normal replies, a pull loads the two collected goods again.
        served();
        pullDown(a.findViewById(R.id.pull_to_refresh4));
        waitFor(() -> lv.getCount() == 2 && lv.isEnabled());
        settle();

        // The touch point is taken while the first row is still laid out, 10 pixels below its top.
        int y = lv.getChildAt(0).getTop() + 10;
        answering(200, "{\"code\":\"1\"}"); // the delete is taken; the list does not come again
        lv.getChildAt(0).findViewById(R.id.holder).performClick();
        // The activity's private list is read by reflection; it empties once the delete is
        // accepted.
        waitFor(() -> ((List<?>) ReflectionHelpers.getField(a, "list")).isEmpty());
        long t = SystemClock.uptimeMillis();
        // A down, a 300 ms hold and an up at the old row's place, where no row is left, must leave
        // the list holding no row.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        idleFor(300);
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y, 0));
        settle();
        assertEquals(0, lv.getCount());
    }

    /** A month whose orders can't be had keeps the twelve months; a kind tapped while another's goods load shows its own goods only. */
    @Test
    public void consumptionKeepsMonthsAndTheTappedKindsGoods() {
        payOrder("1", "10", 1);
        payOrder("1", "4", 2);
        ConsumeRecordActivity a = (ConsumeRecordActivity) open(me("1"), R.id.rl_consume_record);
        ExpandableListView kinds = (ExpandableListView) a.findViewById(R.id.lv_kinds);
        waitFor(() -> kinds.getExpandableListAdapter() != null);
        settle();
        // Group 0 is clicked and group 2 right after, before group 0's goods arrive. The expanded
        // group must show the beef and not group 0's tomatoes.
        kinds.performItemClick(null, kinds.getHeaderViewsCount(), 0);
        kinds.performItemClick(null, kinds.getHeaderViewsCount() + 2, 0); // before the vegetables come
        waitFor(() -> kinds.isGroupExpanded(2));
        settle();
        kinds.setSelectedGroup(2);
        settle();
        String meat = texts(kinds);
        assertTrue(meat, meat.contains("牛腩") && !meat.contains("西红柿"));

        click(a, R.id.ll_dingqixiaofei);
        settle();
        ExpandableListView months = (ExpandableListView) a.findViewById(R.id.lv_every_month_detail);
        // Each failing reply for the first month's orders toasts its own failure, refusal or
        // network. The list keeps its twelve month groups and the dialog from dialog() is not left
        // showing.
        for (String body : new String[]{"{\"code\":\"0\"}", "<html>error</html>"}) {
            answering(body.startsWith("{") ? 200 : 500, body);
            months.performItemClick(null, months.getHeaderViewsCount(), 0);
            waitFor(() -> toast() != null && toast().startsWith(body.startsWith("{") ? "获取定期消费失败" : "联网失败"));
            assertEquals(12, months.getExpandableListAdapter().getGroupCount());
            assertTrue(!dialog().isShowing());
        }
    }

    // ---- helpers ----

    /** The main screen on the me tab, logged in as uid, once it shows the account's name. */
    private MainActivity me(String uid) {
        // The name to wait for comes from the server's personal data for the uid, so the screen is
        // known to have loaded that account.
        loggedIn(uid);
        MainActivity main = start(MainActivity.class);
        me(main, api("Buyer/personal", "uid", uid).getJSONObject("list").getString("username"));
        return main;
    }

    /** Stops a scroll with the list at its end, as a finger leaves it there: a further page is asked for. */
    private static void scrolledToEnd(AbsListView lv) {
        // AbsListView keeps its scroll listener in the private field mOnScrollListener. Calling it
        // with SCROLL_STATE_IDLE ends a scroll without moving the list, so the list must already
        // show its last row.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(lv, "mOnScrollListener")
                .onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** With a failing backend, each scroll to the end asks for the further page again and tells the failure; then served again. */
    private void failedPagesAskedAgain(AbsListView lv, String failed) {
        // Three failing replies, all with status 500, come in turn: a JSON body, an HTML page,
        // then a JSON body again. Each must bring the failure toast again, which shows the page is
        // asked for anew.
        for (String body : new String[]{"{}", "<html>error</html>", "{}"}) {
            answering(500, body);
            // Resetting before each scroll makes toast() report only this round's toast.
            ShadowToast.reset();
            scrolledToEnd(lv);
            waitFor(() -> failed.equals(toast()));
        }
        served();
    }

    /** Taps the row and starts the screen it opens. */
    private Activity open(Activity from, int row) {
        // next(from) returns the activity started by the click.
        click(from, row);
        return next(from);
    }

    /** Puts the goods in the cart and pays them with the balance, over the server's HTTP API; returns the order id. */
    private static String payOrder(String uid, String goodsId, int num) {
        api("Shop/addCart", "uid", uid, "goods_id", goodsId, "goods_num", String.valueOf(num));
        // The first cart row is taken as the one just added.
        String row = api("Shop/shopList", "uid", uid).getJSONObject("list").getJSONArray("shopcart").getJSONObject(0).getString("id");
        // closeCart pays with the balance, with pay password 123456 and address 1; any code other
        // than "1" fails the test.
        JSONObject r = api("Shop/closeCart", "uid", uid, "addr_id", "1", "array", "[{\"id\":\"" + row + "\"}]", "day", "1", "zzw", "1",
                "pay_pwd", "123456");
        assertEquals("1", r.getString("code"));
        // The first order on page 0 is taken as the one just paid.
        return api("Order/order", "uid", uid, "p", "0").getJSONArray("list").getJSONObject(0).getString("id");
    }
}

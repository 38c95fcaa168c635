/*
 * Drives the my-orders screens end to end under Robolectric. Orders are made or moved between
 * states over the server's API: makeOrder, Shop/toPay, Order/cancelOrder, Order/refund, and the
 * receipt and review calls. The order pager is then opened from the me tab, each state's fragment
 * is found by class, and its rows are found by order number. Actions are taken by clicking texts
 * inside a row and confirming the dialog, and results are checked both on screen and through
 * order() and money(). Fixed replies set with answering make refreshes and reloads fail until
 * served; frames and comeBack drive drawing and the return to a screen, so that pager moves and
 * resume reloads run.
 */
package com.fenrebex.shengxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.fenrebex.shengxian.activity.ChoosePayStyleActivity;
import com.fenrebex.shengxian.activity.EvaluateActivity;
import com.fenrebex.shengxian.activity.KanWuLiuActivity;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.activity.MyOderForGoodsActivity;
import com.fenrebex.shengxian.activity.OrderDeitalActivity;
import com.fenrebex.shengxian.bean.Info;
import com.fenrebex.shengxian.fragment.AllOderFragment;
import com.fenrebex.shengxian.fragment.CancelFragment;
import com.fenrebex.shengxian.fragment.PeiShongZhongFragment;
import com.fenrebex.shengxian.fragment.ReceivedFragment;
import com.fenrebex.shengxian.fragment.WaitDealFragment;
import com.fenrebex.shengxian.fragment.WaitPayFragment;
import com.fenrebex.shengxian.fragment.YiShongDaFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** J17-J20: my orders by state, order detail, delivery tracking and receipt, reviews (a tall screen lays out every order row). */
@Config(qualifiers = "w360dp-h1600dp")
public class OrderJobsTest extends AppTest {

    @After
    public void phoneBack() {
        // The tracking test sets the phone's location through these system properties; clearing
        // them after each test keeps later tests from seeing it.
        System.clearProperty("shengxian.lat");
        System.clearProperty("shengxian.lng");
    }

    @Test
    public void ordersByStateCancelPayRefundAndDelete() {
        loggedIn("1");
        // a is one potato order. b holds a tomato at 4.50 and a pear at 6.50, 11.00 in all. Both
        // stay unpaid.
        String a = makeOrder("3"), b = makeOrder("4", "6");
        MainActivity main = start(MainActivity.class);
        MyOderForGoodsActivity orders = openOrders(main, R.id.Person_center_wait_pay);
        View wait = shown(orders, WaitPayFragment.class, num(a));
        assertTrue(texts(row(wait, num(b))).contains("待支付\n西红柿\n¥4.50/500g\n×1\n香梨\n¥6.50/500g\n×1\n共2件商品 合计：￥11.00"));

        // cancel the unpaid order a: it is gone
        clickInRow(wait, num(a), "取消订单");
        confirm();
        waitFor(() -> "取消订单成功".equals(toast()));
        // order() returns null once the server no longer lists the order.
        assertEquals(null, order(a));
        String nb = num(b);
        // b's order number is fetched before the list reloads. The wait ends when b is still
        // listed and a's goods are gone.
        waitFor(() -> row(wait, nb) != null && !texts(wait).contains("土豆"));

        // pay b by balance, once with a wrong pay password
        clickInRow(wait, nb, "去支付");
        // Going to pay finishes the order list and starts the pay-style screen.
        assertTrue(orders.isFinishing());
        Activity pay = next(orders);
        assertTrue(pay instanceof ChoosePayStyleActivity);
        assertTrue(texts(pay.getWindow().getDecorView()).contains("11.00"));
        click(pay, R.id.pay_confirm);
        // The first confirm asks for the pay password and states three tries; a wrong password
        // leaves two.
        waitFor(() -> "只有3次输入机会".equals(toast()));
        keys("111111");
        waitFor(() -> "还有2次机会".equals(toast()));
        keys("123456");
        waitFor(() -> "提交订单成功".equals(toast()));
        // Paying 11.00 from a balance of 500.00 leaves 489.00.
        assertEquals("489.00", money());
        // After paying, a new order list opens on the awaiting-shipment tab.
        MyOderForGoodsActivity dealt = (MyOderForGoodsActivity) next(pay);
        View list = shown(dealt, WaitDealFragment.class, nb);
        assertTrue(texts(row(list, nb)).contains("待发货"));

        // cancel the paid order: refunding, under 已取消
        clickInRow(list, nb, "取消订单");
        confirm();
        waitFor(() -> "取消订单成功".equals(toast()));
        // Cancelling a paid order sets wl_status 6 and lists it under cancelled as refunding.
        assertEquals("6", order(b).getString("wl_status"));
        click(dealt, R.id.tv_finish_cancel);
        list = shown(dealt, CancelFragment.class, nb);
        assertTrue(texts(row(list, nb)).contains("退款中"));
        assertTrue(texts(row(list, nb)).contains("等待退款"));

        // under 全部 the refund is confirmed, then the order deleted
        click(dealt, R.id.tv_all_order);
        View all = shown(dealt, AllOderFragment.class, nb);
        clickInRow(all, nb, "收到退款");
        confirm();
        waitFor(() -> texts(row(all, nb)).contains("退款成功"));
        // Confirming the refund brings the balance back to 500.00.
        assertEquals("500.00", money());
        clickInRow(all, nb, "删除订单");
        confirm();
        waitFor(() -> "删除订单成功".equals(toast()));
        waitFor(() -> row(all, nb) == null);
        assertEquals(null, order(b));
        // The delivered seeded order is still listed after b is deleted.
        assertTrue(texts(all).contains("已送达"));
    }

    @Test
    public void orderListsEndRefusedPullsAndDropRowsBeforeReloads() {
        loggedIn("1");
        String a = makeOrder("3"), d = makeOrder("4"), c = makeOrder("6");
        // d and c are paid with the balance, then c is cancelled and refunded. This leaves a
        // unpaid, d awaiting shipment, c cancelled, and seeded order 3 under all.
        for (String id : new String[] {d, c}) api("Shop/toPay", "uid", "1", "order_id", id, "pay_pwd", "123456");
        api("Order/cancelOrder", "id", c);
        api("Order/refund", "id", c);
        MyOderForGoodsActivity orders = openOrders(start(MainActivity.class), R.id.Person_center_wait_pay);
        String na = num(a), nd = num(d), nc = num(c), n3 = num("3");
        View wait = shown(orders, WaitPayFragment.class, na);
        refreshFails(wait);
        clickInRow(wait, na, "取消订单");
        confirmRefusingReload(wait, na);

        click(orders, R.id.tv_wait_deal);
        View deal = shown(orders, WaitDealFragment.class, nd);
        refreshFails(deal);
        clickInRow(deal, nd, "取消订单");
        confirmRefusingReload(deal, nd);

        click(orders, R.id.tv_finish_cancel);
        View cancelled = shown(orders, CancelFragment.class, nc);
        refreshFails(cancelled);
        clickInRow(cancelled, nc, "删除订单");
        confirmRefusingReload(cancelled, nc);
        // an order without goods is listed all the same
        answering(200, "{\"code\":\"1\",\"list\":[{\"id\":\"9\",\"order_num\":\"N9\",\"wl_status\":\"7\",\"all_price\":\"0\",\"all_pieces\":\"0\"}]}");
        pullDown(cancelled.findViewById(R.id.pull_to_refresh4));
        waitFor(() -> row(cancelled, "N9") != null && texts(row(cancelled, "N9")).contains("退款成功"));
        served();

        click(orders, R.id.tv_all_order);
        View all = shown(orders, AllOderFragment.class, n3);
        refreshFails(all);
        answering(500, "<html>error</html>");
        ShadowToast.reset();
        comeBack(orders); // 全部 reloads on return, against an error page
        // The fragment's loading dialog is read by reflection. The failed reload must hide it,
        // toast the network failure and leave no row of order 3.
        Dialog loading = ReflectionHelpers.getField(find(orders.getSupportFragmentManager(), AllOderFragment.class), "loadingDialog");
        waitFor(() -> ShadowToast.showedToast("联网失败") && !loading.isShowing() && row(all, n3) == null);
    }

    /** A refusal, then an error page, answers a pull: each ends the pull with the old rows gone; a pull then loads them again. */
    private void refreshFails(View list) {
        View pull = list.findViewById(R.id.pull_to_refresh4);
        // The list is the pull view's second child.
        ListView lv = (ListView) ((ViewGroup) pull).getChildAt(1);
        for (String body : new String[] {"{\"code\":\"0\"}", "<html>error</html>"}) {
            answering(body.startsWith("<") ? 500 : 200, body);
            pullDown(pull);
            // A pull disables the list until the refresh ends, so no row can be tapped meanwhile.
            assertFalse(lv.isEnabled());
            // After each failure the list is enabled again with no rows left.
            waitFor(() -> lv.isEnabled() && lv.getChildCount() == 0);
        }
        served();
        pullDown(pull);
        waitFor(() -> lv.isEnabled() && lv.getChildCount() > 0);
    }

    /** Confirms the dialog; the reload after the done action is refused, and the list empties all the same. */
    private void confirmRefusingReload(View list, String orderNum) {
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        answering(200, "{\"code\":\"0\"}");
        waitFor(() -> row(list, orderNum) == null);
        served();
    }

    @Test
    public void orderDetail() {
        loggedIn("1");
        String b = makeOrder("4", "6");
        MyOderForGoodsActivity orders = openOrders(start(MainActivity.class), R.id.Person_center_all);
        View all = shown(orders, AllOderFragment.class, num(b));
        // An unpaid order opens its detail when its row is tapped.
        tapRow(all, num(b));
        Activity detail = next(orders);
        assertTrue(detail instanceof OrderDeitalActivity);
        // Orders from makeOrder are dated today, so the expected texts use today's date in
        // yyyy-MM-dd.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("西红柿"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("订单号：" + num(b) + "\n下单时间：" + today));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("配送时间：\n" + today + "   中餐\n张三\n13800000000\n"
                + "武侯区天府大道100号\n西红柿\n¥4.50/500g\n×1\n香梨\n¥6.50/500g\n×1\n共计2件\n合计：\n¥11.00"));
        // The back bar finishes the detail screen.
        click(detail, R.id.rl_fanhui_my_order);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void trackDeliveryAndConfirmReceipt() {
        loggedIn("1");
        MyOderForGoodsActivity orders = openOrders(start(MainActivity.class), R.id.Person_center_wait_receive);
        String n1 = num("1"), n2 = num("2");
        shown(orders, PeiShongZhongFragment.class, n1);
        // Leaving for a far tab and coming back makes the pager create the delivering fragment
        // again; frames lets each move finish.
        click(orders, R.id.tv_finish_cancel); // away and back: the tab is made anew
        frames(orders);
        click(orders, R.id.tv_wait_receive);
        frames(orders);
        clickInRow(shown(orders, PeiShongZhongFragment.class, n1), n1, "查看物流");
        System.setProperty("shengxian.lat", "30.6150"); // the phone is near the address, in 成都
        System.setProperty("shengxian.lng", "104.0750");
        KanWuLiuActivity map = (KanWuLiuActivity) next(orders);
        poll();
        waitFor(() -> "配送中".equals(text(map, R.id.tv_wl_status)));
        assertEquals(n1, text(map, R.id.tv_order_num));
        assertEquals("配送员小刘", text(map, R.id.tv_username));
        assertTrue(texts(map.getWindow().getDecorView()).contains("订单号：\n配送员：\n电话："));
        // The map keeps its own-location data in a private field, read by reflection; it must
        // carry the coordinates set above.
        MyLocationData phone = ReflectionHelpers.getField(((MapView) map.findViewById(R.id.bmapView)).getMap(), "myLocationData");
        assertEquals("30.615 104.075", phone.latitude + " " + phone.longitude);
        assertEquals("13900000000", text(map, R.id.tv_tel));
        // While delivering, the map shows two markers, one labelled with the distance from the
        // phone.
        waitFor(() -> markers(map).size() == 2);
        assertTrue(markers(map).contains("距离我：1.5km"));
        click(map, R.id.confirm_goods); // not delivered yet: nothing happens
        settle();
        assertFalse(map.isFinishing());
        // Order 1 stays at wl_status 2, delivering.
        assertEquals("2", order("1").getString("wl_status"));

        click(orders, R.id.yishongda);
        clickInRow(shown(orders, YiShongDaFragment.class, n2), n2, "查看物流");
        KanWuLiuActivity arrived = (KanWuLiuActivity) next(orders);
        poll();
        waitFor(() -> "已送达".equals(text(arrived, R.id.tv_wl_status)));
        // A delivered order has a single marker whose label begins with the delivered text.
        waitFor(() -> markers(arrived).size() == 1 && markers(arrived).get(0).startsWith("已送达："));
        click(arrived, R.id.confirm_goods);
        waitFor(() -> "确认收货成功".equals(toast()));
        assertTrue(arrived.isFinishing());
        // Confirming the receipt moves order 2 to wl_status 4 and finishes the map screen.
        assertEquals("4", order("2").getString("wl_status"));
        // On return the delivered tab reloads and no longer lists order 2, which then shows under
        // received as awaiting review.
        comeBack(orders);
        waitFor(() -> !texts(find(orders.getSupportFragmentManager(), YiShongDaFragment.class).getView()).contains(n2));
        click(orders, R.id.tv_finish_receive);
        assertTrue(texts(row(shown(orders, ReceivedFragment.class, n2), n2)).contains("待评价"));
    }

    @Test
    public void reviewBoughtGoods() {
        loggedIn("1");
        MyOderForGoodsActivity orders = openOrders(start(MainActivity.class), R.id.Person_center_received);
        String n3 = num("3");
        View list = shown(orders, ReceivedFragment.class, n3);
        // Order 3 has been received and awaits a review of its pork.
        assertTrue(texts(row(list, n3)).contains("待评价\n五花肉"));
        clickInRow(list, n3, "我要评价");
        Activity eval = next(orders);
        assertTrue(eval instanceof EvaluateActivity);
        // An empty review is refused with a toast before any star is chosen.
        click(eval, R.id.bt_confirm);
        assertEquals("请填写评价内容", toast());
        ((ViewGroup) eval.findViewById(R.id.ratingbar)).getChildAt(3).performClick();
        type(eval, R.id.et_content, "肉很新鲜");
        click(eval, R.id.bt_confirm);
        waitFor(() -> "评价成功".equals(toast()));
        assertTrue(eval.isFinishing());
        // The first review of goods 9 read back from the server must be the one just written.
        JSONObject review = api("Index/moreAssess", "goods_id", "9").getJSONArray("list").getJSONObject(0);
        assertEquals("肉很新鲜", review.getString("content"));
        assertEquals("4", review.getString("score"));
        // On return the row shows the deal as done and no review button.
        comeBack(orders);
        waitFor(() -> texts(row(list, n3)).contains("交易成功"));
        assertFalse(texts(row(list, n3)).contains("我要评价"));
    }

    @Test
    public void actionsFollowTheOrderState() {
        loggedIn("1");
        // u is an unpaid order of goods 1. Order 2 is confirmed received over the API and its
        // goods 1 reviewed, which leaves its other goods to review.
        String u = makeOrder("1");
        api("Order/gainGoods", "uid", "1", "pay_pwd", "", "id", "2");
        api("Order/pjGoods", "uid", "1", "order_id", "2", "goods_id", "1", "score", "5", "content", "好");
        MyOderForGoodsActivity orders = openOrders(start(MainActivity.class), R.id.Person_center_all);
        String nu = num(u), n1 = num("1"), n2 = num("2"), n3 = num("3");
        View all = shown(orders, AllOderFragment.class, n3);
        // Each row's text ends with its buttons, so the ending shows which actions a state offers.
        // Unpaid offers delete and pay, delivering offers logistics, and awaiting review offers a
        // review per goods and delete.
        assertTrue(texts(row(all, nu)).endsWith("待支付\n上海青\n¥2.50/500g\n×1\n共1件商品 合计：￥2.50\n删除订单\n去支付\n"));
        assertTrue(texts(row(all, n1)).endsWith("配送中\n红富士苹果\n¥5.99/500g\n¥8.80/500g\n×2\n共2件商品 合计：￥11.98\n查看物流\n"));
        assertTrue(texts(row(all, n3)).endsWith("待评价\n五花肉\n¥16.80/500g\n×1\n我要评价\n共1件商品 合计：￥16.80\n删除订单\n"));
        tapRow(all, n1); // only unpaid and unshipped orders open their detail
        assertEquals(null, shadowOf(orders).getNextStartedActivity());

        // in 全部 the unpaid order's left button deletes it
        clickInRow(all, nu, "删除订单");
        // The confirm dialog's yes label is checked before confirming.
        assertEquals("心已定", text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_yes));
        confirm();
        waitFor(() -> "删除订单成功".equals(toast()));
        waitFor(() -> row(all, nu) == null);
        assertEquals(null, order(u));

        // a goods already reviewed is marked and opens nothing; the order waits for the other one
        click(orders, R.id.tv_finish_receive);
        View received = shown(orders, ReceivedFragment.class, n2);
        assertTrue(texts(row(received, n2)).contains("待评价\n上海青\n¥2.50/500g\n×1\n已评价\n土鸡蛋\n¥15.00/盒\n×1\n我要评价"));
        // Clicking the reviewed mark starts no activity.
        clickInRow(received, n2, "已评价");
        assertEquals(null, shadowOf(orders).getNextStartedActivity());
    }

    @Test
    public void unknownOrdersAndRepeatedReviewsAreRefused() {
        loggedIn("1");
        // Order 999 is unknown to the server, so the detail toasts the failure and leaves its text
        // empty.
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), OrderDeitalActivity.class).putExtra("id", "999"));
        waitFor(() -> "获取失败".equals(toast()));
        assertEquals("", text(detail, R.id.textView7));

        Activity map = start(new Intent(RuntimeEnvironment.getApplication(), KanWuLiuActivity.class).putExtra("order_id", "999"));
        poll();
        waitFor(() -> "获取物流信息失败".equals(toast()));
        assertEquals("", text(map, R.id.tv_wl_status));

        // Goods 9 of order 3 is first reviewed over the API, so the screen's second review is
        // refused and the screen stays open.
        api("Order/pjGoods", "uid", "1", "order_id", "3", "goods_id", "9", "score", "5", "content", "好");
        Activity eval = start(new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class)
                .putExtra("order_id", "3").putExtra("goods_id", "9"));
        type(eval, R.id.et_content, "再评一次");
        click(eval, R.id.bt_confirm);
        waitFor(() -> "评价商品失败".equals(toast()));
        assertFalse(eval.isFinishing());
    }

    @Test
    public void receiptUnderAllAndTabsShownAgain() {
        loggedIn("1");
        String a = makeOrder("3");
        MyOderForGoodsActivity orders = openOrders(start(MainActivity.class), R.id.Person_center_all);
        String na = num(a), n1 = num("1"), n2 = num("2");
        // receipt confirmed under 全部, the 待收货 tab never shown
        View all = shown(orders, AllOderFragment.class, n2);
        // Receipt is confirmed from the all tab, so the delivering tab has never been created.
        confirmReceipt(orders, all, n2);
        waitFor(() -> row(all, n2) != null && texts(row(all, n2)).contains("待评价"));

        // tabs left far behind show their orders again, once
        int[] tabs = {R.id.tv_wait_pay, R.id.tv_wait_receive, R.id.tv_finish_cancel, R.id.tv_wait_pay};
        for (int tab : tabs) {
            click(orders, tab);
            frames(orders);
        }
        // Splitting on the order number with limit -1 gives two parts only when the number appears
        // exactly once, so the recreated tab shows no duplicate row.
        assertEquals(2, texts(shown(orders, WaitPayFragment.class, na)).split(na, -1).length);
        click(orders, R.id.tv_all_order);
        frames(orders);
        shown(orders, AllOderFragment.class, na);
        click(orders, R.id.tv_wait_receive);
        frames(orders);
        shown(orders, PeiShongZhongFragment.class, n1);
    }

    // ---- helpers

    /** Opens the me tab and the order list of the given entry. */
    private MyOderForGoodsActivity openOrders(MainActivity main, int entry) {
        // me(main, name) waits for the me tab to show the account name before the entry is
        // clicked.
        me(main, "小鲜");
        click(main, entry);
        return (MyOderForGoodsActivity) next(main);
    }

    /** Waits until the fragment of that class shows the text, and returns its view. */
    private static View shown(FragmentActivity a, Class<? extends Fragment> c, String text) {
        // The fragment, its view and the text are all checked inside the wait, since the pager
        // creates fragments and loads their rows asynchronously.
        waitFor(() -> {
            Fragment f = find(a.getSupportFragmentManager(), c);
            return f != null && f.getView() != null && texts(f.getView()).contains(text);
        });
        // After the wait the fragment is looked up again and its view is returned.
        return find(a.getSupportFragmentManager(), c).getView();
    }

    /**
     * Searches depth-first through the manager's fragments and, for fragments that are added,
     * their child managers. Returns the first instance of c, or null.
     */
    private static Fragment find(FragmentManager fm, Class<? extends Fragment> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return f;
            Fragment g = f.isAdded() ? find(f.getChildFragmentManager(), c) : null;
            if (g != null) return g;
        }
        return null;
    }

    /** Lets the map screen's first logistics poll (50 ms after start) run. */
    /** Opens the order's delivery from its row, confirms the receipt once delivered, and comes back to the orders. */
    private void confirmReceipt(Activity orders, View list, String orderNum) {
        // The row's logistics button starts the map screen. After its first poll, the receipt is
        // confirmed once the screen shows delivered.
        clickInRow(list, orderNum, "查看物流");
        KanWuLiuActivity map = (KanWuLiuActivity) next(orders);
        poll();
        waitFor(() -> "已送达".equals(text(map, R.id.tv_wl_status)));
        click(map, R.id.confirm_goods);
        waitFor(map::isFinishing);
        comeBack(orders);
    }

    private static void poll() {
        idleFor(60);
    }

    /** The labels of the markers on the map stand-in. */
    private static List<String> markers(KanWuLiuActivity a) {
        // The map keeps its overlays in a private list. Each overlay's extra info holds an Info
        // under "info", whose name is the marker's label.
        List<Overlay> overlays = ReflectionHelpers.getField(((MapView) a.findViewById(R.id.bmapView)).getMap(), "overlays");
        List<String> l = new ArrayList<>();
        for (Overlay o : overlays) l.add(((Info) o.getExtraInfo().get("info")).getName());
        return l;
    }

    /** The screen is drawn for a while, as on the phone, so that the pager's move to a tab ends (far tabs are let go). */
    private static void frames(Activity a) {
        // The bitmap matches the configured 360×1600 screen. Thirty rounds of 50 ms idling and
        // drawing give the pager 1.5 s to finish a move.
        Canvas c = new Canvas(Bitmap.createBitmap(360, 1600, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            idleFor(50);
            a.getWindow().getDecorView().draw(c);
        }
        settle();
    }

    /** The screen is shown again, as after the one started from it is closed. */
    private static void comeBack(Activity a) {
        // Pausing then resuming through instrumentation runs the resume-time reloads without
        // starting another screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        settle();
    }

    /** Taps the order row that shows the order number. */
    private static void tapRow(View list, String orderNum) {
        View row = row(list, orderNum);
        // The row's parent is its ListView, so the position is taken from there and the item click
        // is performed as a tap would.
        ListView lv = (ListView) row.getParent();
        lv.performItemClick(row, lv.getPositionForView(row), 0);
    }

    /** Clicks the first clickable view showing the text in the row that shows the order number. */
    private static void clickInRow(View list, String orderNum, String text) {
        View row = row(list, orderNum);
        // The assertion messages name the order or the text that could not be found.
        assertTrue("no row " + orderNum, row != null);
        assertTrue("no " + text, clickText(row, text));
        settle();
    }

    private static View row(View v, String orderNum) {
        // A row is a view whose parent is a ListView and whose texts hold the order number. The
        // view itself is checked before its children, so the whole row is returned, or null if no
        // row shows the number.
        if (v.getParent() instanceof android.widget.ListView && texts(v).contains(orderNum)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), orderNum);
                if (r != null) return r;
            }
        return null;
    }

    /** Confirms the two-button dialog that is showing. */
    private static void confirm() {
        // The latest dialog is taken as the two-button confirmation.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_delete_confirm).performClick();
        settle();
    }

    /** An unpaid order of uid 1 from one of each goods, made over the server's API as the cart does. */
    private String makeOrder(String... goods) {
        // Each goods is added once. Every cart row then goes into the order, including rows that
        // were already in the cart.
        for (String g : goods) api("Shop/addCart", "uid", "1", "goods_id", g, "goods_num", "1");
        JSONArray rows = new JSONArray();
        for (Object r : api("Shop/shopList", "uid", "1").getJSONObject("list").getJSONArray("shopcart"))
            rows.add(new JSONObject().fluentPut("id", ((JSONObject) r).getString("id")));
        // payCart makes the order without paying it and returns its id.
        return api("Shop/payCart", "uid", "1", "addr_id", "1", "day", "1", "zzw", "2", "array", rows.toJSONString())
                .getString("order_id");
    }

    private JSONObject order(String id) {
        // Order/order is read without a page parameter; null means the server does not list the
        // order.
        for (Object o : api("Order/order", "uid", "1").getJSONArray("list"))
            if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        return null;
    }

    private String num(String id) {
        // The order must exist; otherwise order() returns null and this throws.
        return order(id).getString("order_num");
    }

    private String money() {
        // Returns the balance as the server's string, such as "500.00".
        return api("Buyer/personal", "uid", "1").getJSONObject("list").getString("money");
    }

    @Test
    public void deliveryListsRefreshAgainAfterARefusalOrAnErrorPage() {
        loggedIn("1");
        MyOderForGoodsActivity orders = openOrders(start(MainActivity.class), R.id.Person_center_wait_receive);
        String n1 = num("1"), n2 = num("2");
        // Both delivery tabs are checked: delivering with order 1, and delivered with order 2.
        refusedThenServed(shown(orders, PeiShongZhongFragment.class, n1), R.id.lv_peishongzhong_list, n1);
        click(orders, R.id.yishongda);
        refusedThenServed(shown(orders, YiShongDaFragment.class, n2), R.id.lv_yisongda_list, n2);
    }

    @Test
    public void receivedListRefreshesAgainAfterARefusalOrAnErrorPage() {
        loggedIn("1");
        MyOderForGoodsActivity orders = openOrders(start(MainActivity.class), R.id.Person_center_received);
        String n3 = num("3");
        refusedThenServed(shown(orders, ReceivedFragment.class, n3), R.id.lv_wait_deal_list, n3);
    }

    /** Pulls to refresh while the backend refuses, then sends an error page, then serves: each refresh ends and the list follows its orders. */
    private void refusedThenServed(View page, int listId, String orderNum) {
        ListView lv = page.findViewById(listId);
        String[] bodies = {"{\"code\":\"0\"}", "<html>error</html>"};
        // A refusal answered with 200 and an error page answered with 500 must each disable the
        // list during the pull and enable it once the refresh ends.
        for (String body : bodies) {
            answering(body.startsWith("{") ? 200 : 500, body);
            pullDown(page.findViewById(R.id.pull_to_refresh4));
            assertFalse(lv.isEnabled());
            waitFor(lv::isEnabled);
            // The short idle lets the emptied list lay out before the row check.
            idleFor(20);
            assertEquals(null, row(page, orderNum)); // no row is left over the emptied list, to be tapped
        }
        served();
        pullDown(page.findViewById(R.id.pull_to_refresh4));
        // With normal replies, a pull lists the order again.
        waitFor(() -> texts(lv).contains(orderNum));
    }

    @Test
    public void trackingShowsTheCourierAtADecimalDistance() {
        loggedIn("1");
        // The fixed reply puts the courier 1523.6 m away, which the marker shows in km to one
        // decimal: 1.5km.
        answering(200, "{\"code\":\"1\",\"list\":{\"wl_status\":\"2\",\"order_num\":\"1\",\"tel\":\"1\",\"username\":\"小刘\","
                + "\"pic\":\"p\",\"user_pic\":\"u\",\"order_lat\":\"30.6\",\"order_lng\":\"104\",\"lat\":\"30.61\",\"lng\":\"104.07\",\"distance\":\"1523.6\"}}");
        KanWuLiuActivity map = (KanWuLiuActivity) start(new Intent(RuntimeEnvironment.getApplication(), KanWuLiuActivity.class).putExtra("order_id", "1"));
        poll();
        waitFor(() -> markers(map).contains("距离我：1.5km"));
    }

    @Test
    public void receiptAfterATurnOfThePhoneLeavesTheDeliveredTab() {
        loggedIn("1");
        MyOderForGoodsActivity before = openOrders(start(MainActivity.class), R.id.Person_center_wait_receive);
        String n2 = num("2");
        click(before, R.id.yishongda);
        shown(before, YiShongDaFragment.class, n2);
        // The Robolectric shadow keeps its activity controller in a private field. Recreating
        // through it turns the phone, and get() returns the new activity.
        ActivityController<?> phone = ReflectionHelpers.getField(shadowOf(before), "controller");
        phone.recreate();
        MyOderForGoodsActivity orders = (MyOderForGoodsActivity) phone.get();
        frames(orders);
        // The delivered tab is found again among the recreated activity's fragments.
        View delivered = shown(orders, YiShongDaFragment.class, n2);
        confirmReceipt(orders, delivered, n2);
        // After the receipt, the recreated tab drops order 2.
        waitFor(() -> !texts(delivered).contains(n2));
    }
}

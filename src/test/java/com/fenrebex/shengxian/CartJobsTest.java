/*
 * Drives the cart, checkout, payment and delivery-address screens end to end against the per-test
 * server that AppTest starts. Each test first seeds server state by posting to the buyer API
 * through api(). It then logs in uid 1 and works through MainActivity's tabs and the activities
 * they start, opening each with next(). It checks both the screen text and the server's own
 * records (cart rows, orders, balance, addresses). The helpers chain the common steps: checkout
 * adds goods, ticks them all, picks a delivery time with chooseTime and submits, ending on
 * ChoosePayStyleActivity.
 */
package com.fenrebex.shengxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrebex.shengxian.activity.ChoosePayStyleActivity;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.activity.MyOderForGoodsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** J14-J16: the cart and its order, paying an order, the delivery addresses. */
public class CartJobsTest extends AppTest {

    @Test
    public void cartChangeAmountsDeleteChooseAddressAndTimeAndSubmit() {
        // Seeds two cart rows, goods 1 with 2 units and goods 11 with 1, so the badge below totals
        // 2 + 1 = 3.
        api("Shop/addCart", "uid", "1", "goods_id", "1", "goods_num", "2");
        api("Shop/addCart", "uid", "1", "goods_id", "11", "goods_num", "1");
        loggedIn("1");
        MainActivity main = start(MainActivity.class);
        main.tabHost.getChildAt(2).performClick();
        // Waiting on the child count also covers the moment before the cart fragment has a view,
        // when cart() returns null.
        waitFor(() -> cart(main) != null && cart(main).getChildCount() == 2);
        ListView items = cart(main);
        View cartView = main.chartFragment.getView();
        TextView badge = main.findViewById(R.id.chartNumberTv);
        assertEquals("3", badge.getText().toString());
        assertTrue(texts(cartView).contains("张三\n13800000000\n武侯区天府大道100号"));
        // The row shows the unit weight and the row's total weight: 2 units of 500g give the 1000
        // that precedes the g.
        assertTrue(texts(items.getChildAt(0)).contains("上海青\n¥2.50\n/\n500g\n1000\ng"));

        // One tap raises the server's goods_num from 2 to 3 and the badge from 3 to 4; the weight
        // becomes 3 × 500 = 1500.
        items.getChildAt(0).findViewById(R.id.increaseIv).performClick();
        waitFor(() -> "4".equals(badge.getText().toString()));
        assertEquals("1500", text(items.getChildAt(0), R.id.numberTv));
        assertEquals("3", cartRow("1").getString("goods_num"));
        items.getChildAt(0).findViewById(R.id.decreaseIv).performClick();
        waitFor(() -> "3".equals(badge.getText().toString()));
        assertEquals("2", cartRow("1").getString("goods_num"));
        // The view is fetched once and tapped twice without waiting between taps: both must reach
        // the server, giving 2 + 2 = 4 units, 2000g and a badge of 4 + 1 = 5.
        View increase = items.getChildAt(0).findViewById(R.id.increaseIv);
        increase.performClick();
        increase.performClick();
        waitFor(() -> "5".equals(badge.getText().toString()));
        assertEquals("2000", text(items.getChildAt(0), R.id.numberTv));
        assertEquals("4", cartRow("1").getString("goods_num"));
        // Decreasing goods 11, which has only 1 unit, opens a dialog instead of sending a change,
        // and confirming it leaves the count at 1.
        items.getChildAt(1).findViewById(R.id.decreaseIv).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("亲，只有这一件商品啦，可长按删除该商品"));
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        assertEquals("1", cartRow("11").getString("goods_num"));

        // The long-click listener is called directly with row 0 to open the delete dialog; once
        // confirmed, only goods 11 remains and the badge drops to its 1 unit.
        items.getOnItemLongClickListener().onItemLongClick(items, items.getChildAt(0), 0, 0);
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        waitFor(() -> items.getChildCount() == 1);
        assertEquals("删除成功", toast());
        assertEquals("1", badge.getText().toString());

        // the friend's address instead of mine
        click(main, R.id.locationLayout);
        // The request is peeked before next() consumes it so that the picker's result can be
        // handed back under the same request code.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity addresses = next(main);
        ListView friends = addresses.findViewById(R.id.friends_address_list);
        waitFor(() -> friends.getChildCount() == 1);
        assertTrue(texts(friends).contains("阿菜"));
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        assertTrue(addresses.isFinishing());
        // Delivers the picker's result to the cart as the system would; the cart then shows the
        // friend's address.
        shadowOf(main).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        waitFor(() -> texts(cartView).contains("李四\n13800000001\n锦江区春熙路8号"));

        // Ticks the one remaining row, goods 11, so the total is that row's price alone.
        items.getChildAt(0).findViewById(R.id.checkIv).performClick();
        assertTrue(texts(cartView).contains("合计：￥\n15.00"));
        // Spinner indexes start at 0, while the order stores them plus one: day index 1 and meal
        // index 2 come back as day 2 and zzw 3 at the check below.
        chooseTime(main, 1, 2);
        assertTrue(texts(cartView).contains("预计明天晚餐时间段送达"));
        click(main, R.id.chargeTv);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity pay = next(main);
        assertTrue(pay instanceof ChoosePayStyleActivity);
        assertTrue(texts(pay.getWindow().getDecorView()).contains("应付金额：¥\n15.00"));
        // Status 5 is the query under which the order just submitted is read back; addr_id 2 is
        // the friend's address chosen above.
        JSONObject order = api("Order/order", "uid", "1", "status", "5").getJSONArray("list").getJSONObject(0);
        assertEquals("15.00", order.getString("all_price"));
        assertEquals("2", order.getString("addr_id"));
        assertEquals("2/3", order.getString("day") + "/" + order.getString("zzw"));
        // After submitting, the server's cart is empty because its goods moved into the order.
        assertEquals("0", api("Shop/shopList", "uid", "1").getString("cart_num"));
    }

    @Test
    public void cartChecksAddressTimeChoiceAndStock() {
        // 31 units of goods 10 give the 1236.90 total below and exceed its stock, which the server
        // refuses at submit.
        api("Shop/addCart", "uid", "1", "goods_id", "10", "goods_num", "31");
        loggedIn("1");
        MainActivity main = start(MainActivity.class);
        main.tabHost.getChildAt(2).performClick();
        waitFor(() -> cart(main) != null && cart(main).getChildCount() == 1);
        View cartView = main.chartFragment.getView();

        // the shown address is deleted meanwhile: the next load drops it
        api("Buyer/delAddr", "uid", "1", "addr_id", "1");
        main.tabHost.getChildAt(0).performClick();
        main.tabHost.getChildAt(2).performClick();
        waitFor(() -> texts(cartView).contains("请选择收货地址"));
        // Submit checks run in a fixed order, and each refusal stops before the next: address
        // first, then time, then at least one ticked goods.
        click(main, R.id.chargeTv);
        assertEquals("请选择收货地址", toast());
        api("Buyer/addAddr", "uid", "1", "people", "王五", "tel", "13900000000", "city", "成都市", "address", "高新区1号", "is_default", "1");
        main.tabHost.getChildAt(0).performClick();
        main.tabHost.getChildAt(2).performClick();
        waitFor(() -> texts(cartView).contains("王五"));

        click(main, R.id.chargeTv);
        assertEquals("请填写时间", toast());
        chooseTime(main, 0, 0);
        assertTrue(texts(cartView).contains("预计今天早餐时间段送达"));
        click(main, R.id.chargeTv);
        assertEquals("请至少选择一件商品", toast());

        click(main, R.id.checkAllCb);
        assertTrue(texts(cartView).contains("合计：￥\n1236.90"));
        click(main, R.id.chargeTv);
        // The stock refusal comes from the server, so no pay screen is started.
        waitFor(() -> "库存不足".equals(toast()));
        assertEquals(null, shadowOf(main).peekNextStartedActivity());

        // the last goods, ticked, deleted: the total is cleared
        ListView items = cart(main);
        // Deletes the only row while it is ticked; settle lets the total recompute to 0.00 after
        // the list empties.
        items.getOnItemLongClickListener().onItemLongClick(items, items.getChildAt(0), 0, 0);
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        waitFor(() -> "删除成功".equals(toast()) && items.getChildCount() == 0);
        settle();
        assertTrue(texts(cartView).contains("合计：￥\n0.00"));

        // a refresh that the server refuses still ends
        answering(200, "{\"code\":\"0\"}");
        // A pull disables the list for the duration of the refresh, and the refused answer must
        // still re-enable it.
        pullDown(cartView.findViewById(R.id.pull_to_refresh4));
        assertTrue(!items.isEnabled());
        waitFor(items::isEnabled);
    }

    @Test
    public void payByBalanceWithThePaymentPassword() {
        loggedIn("1");
        // Orders 2 units of goods 9 and pays from the balance.
        ChoosePayStyleActivity pay = checkout(start(MainActivity.class), "9", "2");
        click(pay, R.id.pay_confirm);
        // A wrong password costs one try and reports how many are left; the correct one then pays
        // and closes the pay screen.
        keys("654321");
        waitFor(() -> "还有2次机会".equals(toast()));
        keys("123456");
        waitFor(pay::isFinishing);
        assertEquals("提交订单成功", toast());
        Intent orders = shadowOf(pay).getNextStartedActivity();
        assertEquals(MyOderForGoodsActivity.class.getName(), orders.getComponent().getClassName());
        // After paying, the orders screen opens with type 3.
        assertEquals("3", orders.getStringExtra("type"));
        // The seeded balance is 500.00 (the next test reads it unchanged), so this order took
        // 33.60.
        assertEquals("466.40", api("Buyer/personal", "uid", "1").getJSONObject("list").getString("money"));
        assertEquals(1, api("Order/order", "uid", "1", "status", "1").getJSONArray("list").size());
    }

    @Test
    public void balanceRefusesThreeWrongPasswordsAndAShortBalance() {
        loggedIn("1");
        MainActivity main = start(MainActivity.class);
        ChoosePayStyleActivity pay = checkout(main, "10", "13");
        click(pay, R.id.pay_confirm);
        // Three wrong passwords lock the balance payment; the fourth try below uses the right
        // password and is still refused because 13 units cost more than the balance.
        for (String wrong : new String[]{"111111", "222222", "333333"}) keys(wrong);
        waitFor(() -> "密码错误次数已超过规定上限，请到个人中心找回密码".equals(toast()));
        click(pay, R.id.pay_confirm);
        keys("123456");
        waitFor(() -> "余额不足，请先充值".equals(toast()));
        // Neither refusal touched the balance.
        assertEquals("500.00", api("Buyer/personal", "uid", "1").getJSONObject("list").getString("money"));

        // back in the cart: it is reloaded, the goods went into the order
        pay.onBackPressed();
        // Resuming the main screen by hand reloads the cart; it comes back empty because the
        // refused order still took its goods, and the badge is hidden at 0.
        resume(main);
        waitFor(() -> cart(main).getChildCount() == 0);
        assertEquals(View.GONE, main.findViewById(R.id.chartNumberTv).getVisibility());
    }

    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() {
        loggedIn("1");
        // 2 units of goods 3 at ¥1.80 make the 3.60 total shown in the order list below.
        ChoosePayStyleActivity pay = checkout(start(MainActivity.class), "3", "2");
        // Alipay is picked before any package is installed, so the app refuses with a toast and
        // starts nothing.
        click(pay, R.id.rl_zhifubao);
        click(pay, R.id.pay_confirm);
        assertEquals("您还没有安装支付宝", toast());
        // Registering both packages with the shadow package manager makes the app's installed
        // check pass.
        install("com.eg.android.AlipayGphone");
        install("com.tencent.mm");
        click(pay, R.id.pay_confirm);
        waitFor(pay::isFinishing);
        assertEquals("付款失败", toast());
        Activity orders = next(pay);
        waitFor(() -> texts(orders.getWindow().getDecorView()).contains("待支付\n土豆\n¥1.80/500g\n×2\n共2件商品 合计：￥3.60"));
        String num = api("Order/order", "uid", "1", "status", "5").getJSONArray("list").getJSONObject(0).getString("order_num");

        // again from the orders to pay: a fresh order number, then WeChat
        assertTrue(clickText(orders.getWindow().getDecorView(), "去支付"));
        ChoosePayStyleActivity again = (ChoosePayStyleActivity) next(orders);
        click(again, R.id.rl_weixin);
        click(again, R.id.pay_confirm);
        waitFor(() -> "没有安装微信".equals(toast()));
        JSONObject order = api("Order/order", "uid", "1", "status", "5").getJSONArray("list").getJSONObject(0);
        assertTrue(!num.equals(order.getString("order_num")));
        assertEquals("0", order.getString("status"));
    }

    @Test
    public void addressesListAddEditLocateAndDelete() {
        loggedIn("1");
        MainActivity main = start(MainActivity.class);
        me(main, "小鲜");
        click(main, R.id.rl_delivery_address);
        Activity list = next(main);
        ListView mine = list.findViewById(R.id.address_list);
        waitFor(() -> mine.getChildCount() == 1);
        assertTrue(texts(mine).contains("张三\n13800000000\n默认地址\n武侯区天府大道100号\n已定位"));
        // Only the user's own addresses are listed here; the friends' list is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.friends_address_list).getVisibility());

        click(list, R.id.add_addresss);
        Activity add = next(list);
        // An empty contact is flagged on the field itself, whereas a missing city is reported by
        // toast.
        click(add, R.id.add_addresss_quereng);
        assertEquals("联系人为空", ((EditText) add.findViewById(R.id.add_addresss_et1)).getError().toString());
        type(add, R.id.add_addresss_et1, "王五");
        type(add, R.id.add_addresss_et2, "13900000000");
        click(add, R.id.add_addresss_quereng);
        assertEquals("请选择城市", toast());
        click(add, R.id.ll_choose_city);
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.picker) != null);
        ((NumberPicker) dialog().findViewById(R.id.picker)).setValue(1);
        dialog().findViewById(R.id.dialog_city_commit).performClick();
        type(add, R.id.add_addresss_et4, "朝阳区建国路1号");
        click(add, R.id.add_addresss_quereng);
        waitFor(add::isFinishing);
        assertEquals("添加成功", toast());
        resume(list);
        waitFor(() -> mine.getChildCount() == 2);
        assertTrue(texts(mine.getChildAt(1)).contains("王五\n13900000000\n朝阳区建国路1号\n未定位"));
        // A new address is not yet located, so the cart's picker refuses it and stays open.
        Activity picker = pickInCart(main);
        assertEquals("地址未定位，请先定位地址", toast());
        assertTrue(!picker.isFinishing());

        // locate it where the phone is: now the cart takes it
        mine.getChildAt(1).findViewById(R.id.ll_location).performClick();
        // The request is kept so that the map's result can be delivered back to the list.
        Intent locate = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity map = next(list);
        // The map screen opens on the city joined with the typed street.
        assertEquals("北京市朝阳区建国路1号", text(map, R.id.tv_addr));
        settle();
        click(map, R.id.bt_confirm);
        waitFor(map::isFinishing);
        assertEquals("定位成功", toast());
        shadowOf(list).receiveResult(locate, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        waitFor(() -> texts(mine).contains("朝阳区建国路1号\n已定位"));
        // Once located, the same address is accepted and the picker finishes.
        assertTrue(pickInCart(main).isFinishing());

        // edit the new one into the default address: it stays where it was located
        mine.getChildAt(1).findViewById(R.id.item_address_edite).performClick();
        Activity edit = next(list);
        // Opening the editor warns that a changed address must be located again.
        assertEquals("收货地址改变后需重新定位哦", toast());
        assertTrue(texts(edit.getWindow().getDecorView()).contains("编辑地址\n王五\n13900000000\n所在城市：\n北京市"));
        type(edit, R.id.add_addresss_et2, "13911111111");
        // This row makes the edited address the default: the check below finds the default label
        // on it and no longer on the old one.
        click(edit, R.id.add_addresss_rl1);
        click(edit, R.id.add_addresss_quereng);
        waitFor(edit::isFinishing);
        assertEquals("修改成功", toast());
        resume(list);
        waitFor(() -> texts(mine).contains("13911111111"));
        assertTrue(texts(mine).contains("13800000000\n武侯区天府大道100号"));
        assertTrue(texts(mine).contains("13911111111\n默认地址\n朝阳区建国路1号\n已定位"));
        // the friend sees it, at the phone's place
        JSONObject seen = api("Shop/addrCart", "uid", "2").getJSONObject("list").getJSONArray("friend").getJSONObject(0);
        assertEquals("王五 13911111111 31.2304 121.4737", seen.getString("people") + " " + seen.getString("tel") + " "
                + seen.getString("lat") + " " + seen.getString("lng"));

        // delete the old one
        mine.getChildAt(0).findViewById(R.id.item_address_delete).performClick();
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        waitFor(() -> mine.getChildCount() == 1);
        assertEquals("删除成功", toast());
        assertTrue(texts(mine).startsWith("王五"));
        // The server now holds only the edited address.
        assertEquals(1, api("Buyer/myAddr", "uid", "1").getJSONArray("list").size());
    }

    // ---- helpers ----

    private static ListView cart(MainActivity main) {
        // Returns null until the cart fragment has a view, so waitFor conditions can test for it.
        View v = main.chartFragment.getView();
        return v == null ? null : v.findViewById(R.id.itemListView);
    }

    /** The cart row of uid 1 holding the goods. */
    private static JSONObject cartRow(String goodsId) {
        // Reads uid 1's cart from the server each time and returns null when the goods is not in
        // it.
        for (Object r : api("Shop/shopList", "uid", "1").getJSONObject("list").getJSONArray("shopcart"))
            if (goodsId.equals(((JSONObject) r).getString("goods_id"))) return (JSONObject) r;
        return null;
    }

    /** From the cart, taps the second of my addresses in the address picker; returns the picker. */
    private Activity pickInCart(MainActivity main) {
        // The location row lives in the cart tab, so the tab is shown before clicking it.
        main.tabHost.getChildAt(2).performClick();
        waitFor(() -> cart(main) != null);
        click(main, R.id.locationLayout);
        Activity picker = next(main);
        ListView mine = picker.findViewById(R.id.address_list);
        // getCount counts adapter items, which is what matters here, rather than the rows laid
        // out.
        waitFor(() -> mine.getCount() == 2);
        // Selects position 1, the second address, without a row view.
        mine.performItemClick(null, 1, 0);
        return picker;
    }

    /** Picks day and meal in the delivery time dialog. */
    private static void chooseTime(MainActivity main, int day, int meal) {
        // Day and meal are spinner indexes starting at 0; settle lets the selection callbacks run
        // before commit reads them.
        click(main, R.id.TimeLayout);
        Dialog time = dialog();
        ((Spinner) time.findViewById(R.id.sp1)).setSelection(day);
        ((Spinner) time.findViewById(R.id.sp2)).setSelection(meal);
        settle();
        time.findViewById(R.id.dialog_commit).performClick();
    }

    /** Puts goods in uid 1's cart, ticks them all in the cart tab, picks a time and submits. */
    private ChoosePayStyleActivity checkout(MainActivity main, String goodsId, String num) {
        // Seeds exactly one row, so the waitFor on a single child below is enough to know it
        // loaded.
        api("Shop/addCart", "uid", "1", "goods_id", goodsId, "goods_num", num);
        main.tabHost.getChildAt(2).performClick();
        waitFor(() -> cart(main) != null && cart(main).getChildCount() == 1);
        click(main, R.id.checkAllCb);
        chooseTime(main, 0, 1);
        click(main, R.id.chargeTv);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return (ChoosePayStyleActivity) next(main);
    }

    /**
     * Registers a bare package under the name so that looking it up through the package manager
     * finds it installed.
     */
    private static void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** The user comes back to the screen. */
    private static void resume(Activity a) {
        // Calls onResume directly without pausing first, which makes the screen reload as if the
        // user had come back.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
    }
}

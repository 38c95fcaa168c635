package com.fenrebex.shengxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrebex.shengxian.activity.ChoosePayStyleActivity;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.bean.HttpUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J14-J16: the cart and its order, paying an order, the delivery addresses. */
public class CartJobsTest extends AppTest {

    @Test
    public void cartChangeAmountsDeleteChooseTimeAndSubmit() throws Exception {
        api("Shop/addCart", "uid=1&goods_id=1&goods_num=2");
        api("Shop/addCart", "uid=1&goods_id=11&goods_num=1");
        loggedIn("1");
        MainActivity main = start(MainActivity.class);
        main.tabHost.getChildAt(2).performClick();
        waitFor(() -> cart(main) != null && cart(main).getChildCount() == 2);
        ListView items = cart(main);
        View cartView = main.chartFragment.getView();
        System.out.println("CART1 " + texts(cartView));
        TextView badge = main.findViewById(R.id.chartNumberTv);
        assertEquals("3", badge.getText().toString());

        // one more 上海青, then back down
        items.getChildAt(0).findViewById(R.id.increaseIv).performClick();
        waitFor(() -> "4".equals(badge.getText().toString()));
        System.out.println("CART2 " + texts(items.getChildAt(0)));
        items.getChildAt(1).findViewById(R.id.decreaseIv).performClick();
        settle();
        System.out.println("CART3 " + texts(dialog().getWindow().getDecorView()) + " toast " + toast());
        clickText(dialog().getWindow().getDecorView(), "知道了");

        // long press deletes
        items.getOnItemLongClickListener().onItemLongClick(items, items.getChildAt(0), 0, 0);
        settle();
        System.out.println("CART4 " + texts(dialog().getWindow().getDecorView()));
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        waitFor(() -> items.getChildCount() == 1);
        System.out.println("CART5 " + texts(cartView) + badge.getText() + " toast " + toast());

        click(main, R.id.chargeTv);
        System.out.println("CART6 toast " + toast());
        items.getChildAt(0).findViewById(R.id.checkIv).performClick();
        settle();
        System.out.println("CART7 " + texts(cartView));
        click(main, R.id.chargeTv);
        System.out.println("CART8 toast " + toast());
        click(main, R.id.TimeLayout);
        Dialog time = dialog();
        ((Spinner) time.findViewById(R.id.sp1)).setSelection(1);
        ((Spinner) time.findViewById(R.id.sp2)).setSelection(2);
        settle();
        time.findViewById(R.id.dialog_commit).performClick();
        settle();
        System.out.println("CART9 " + texts(cartView));
        click(main, R.id.chargeTv);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity pay = next(main);
        System.out.println("CART10 " + pay + texts(pay.getWindow().getDecorView()));
        System.out.println("CART11 " + api("Shop/shopList", "uid=1") + api("Order/order", "uid=1&status=5"));
    }

    private static ListView cart(MainActivity main) {
        View v = main.chartFragment.getView();
        return v == null ? null : v.findViewById(R.id.itemListView);
    }

    // ---- helpers ----

    /** Asks the replacement server directly, as another client would. */
    private static JSONObject api(String path, String query) throws Exception {
        try (InputStream in = new URL(HttpUrl.host + "buyer.php/" + path + "?" + query).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the first visible view under root showing the text. */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertTrue("no " + text, v != null);
        v.performClick();
        waitFor(() -> true);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}

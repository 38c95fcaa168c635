/*
 * Robolectric tests for the screens reached from the me tab: free benefits, feedback, about us,
 * the friends list, friend search and requests, and the message centre with its system and
 * delivery lists. Most tests log in as uid 1 and drive the views through helpers inherited from
 * AppTest, then check toasts, list text and the server state read back through api calls.
 * answering and served switch the server's replies so refused, failed and error-page loads can be
 * tried and then undone. The private helpers at the end open a screen from the me tab, fake a
 * finger swipe that uncovers a row's delete area, and run a fixed sequence of failing next-page
 * loads.
 */
package com.fenrebex.shengxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrebex.shengxian.activity.AboutUsActivity;
import com.fenrebex.shengxian.activity.AdviceActivity;
import com.fenrebex.shengxian.activity.FreeWeelActivity;
import com.fenrebex.shengxian.activity.FriendsRequestActivity;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.activity.MessageActivity;
import com.fenrebex.shengxian.activity.MyFriendActivity;
import com.fenrebex.shengxian.activity.RequestFriendsActivity;
import com.fenrebex.shengxian.activity.SearchFriendsActivity;
import com.fenrebex.shengxian.activity.SystemMessageActivity;
import com.fenrebex.shengxian.activity.WuLiuMessageActivity;
import com.fenrebex.shengxian.activity.XiTongMessageActivity;
import com.fenrebex.shengxian.bean.HttpUrl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J26-J30: free benefits, feedback, about us, friends, messages; all reached from the me tab. */
public class SocialJobsTest extends AppTest {

    @Test
    public void freeBenefitsOpenAndCloseTheirSections() {
        Activity a = fromMe(R.id.rl_freeWeal, FreeWeelActivity.class);
        View code = a.findViewById(R.id.ll_tuijianma), birthday = a.findViewById(R.id.ll_birthday);
        // Both sections start hidden, so the later asserts show that each header tap opens or
        // closes its own section.
        assertFalse(code.isShown() || birthday.isShown());
        click(a, R.id.my_tuijianma);
        assertTrue(code.isShown());
        assertFalse(birthday.isShown());
        // arrow reads back the drawable resource id, so the arrow's state is checked by which
        // mipmap it was made from.
        assertEquals(R.mipmap.xiajiantou, arrow(a, R.id.v1));
        // Opening the birthday section and then tapping the code header again closes the code
        // section and leaves birthday open, and each header's arrow follows its own section.
        click(a, R.id.my_birthday_well);
        click(a, R.id.my_tuijianma);
        assertFalse(code.isShown());
        assertTrue(birthday.isShown());
        assertEquals(R.mipmap.gengduo, arrow(a, R.id.v1));
        assertEquals(R.mipmap.xiajiantou, arrow(a, R.id.v2));
        assertTrue(texts(a.getWindow().getDecorView()).contains("免费福利\n我的推荐码"));
    }

    @Test
    public void feedbackIsCheckedAndSent() {
        Activity a = fromMe(R.id.rl_advice, AdviceActivity.class);
        click(a, R.id.bt_submit_advice);
        assertEquals("内容不能为空", toast());
        // Spaces alone get past the empty check, since no "内容不能为空" toast is expected, but the
        // server refuses them.
        type(a, R.id.et_advice, "   ");
        click(a, R.id.bt_submit_advice);
        waitFor(() -> "提交失败".equals(toast()));
        type(a, R.id.et_advice, "希望多上些海鲜");
        click(a, R.id.bt_submit_advice);
        waitFor(() -> "提交成功".equals(toast()));
        // After a successful submit the screen closes itself once 900 ms have passed.
        idleFor(900);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aboutUsShowsItsText() {
        Activity about = fromMe(R.id.rl_aboutUs, AboutUsActivity.class);
        String t = texts(about.getWindow().getDecorView());
        assertTrue(t, t.contains("关于我们\n生鲜 V1.0"));
    }

    @Test
    public void friendsListSearchRequestAndDelete() {
        // 老王's request is agreed, and a new user registers, before 小鲜 opens the list
        String ask = api("Buyer/askList", "uid", "1").getJSONArray("list").getJSONObject(0).getString("id");
        // Agreeing the first pending ask for uid 1 makes uid 3 a friend. The new number is then
        // registered with the SMS code the test server issued, so the search further down has a
        // fourth match.
        api("Buyer/agreeApply", "uid", "1", "friend_id", "3", "id", ask);
        api("Buyer/gainCode", "type", "1", "tel", "13800000009");
        api("Buyer/zhuce", "tel", "13800000009", "password", "123456", "auth_code", server.sms("13800000009", "1"));

        Activity a = fromMe(R.id.rl_myFriend, MyFriendActivity.class);
        ListView lv = a.findViewById(R.id.listview);
        waitFor(() -> lv.getChildCount() == 2);
        assertEquals("A\n阿菜\nL\n老王\n", texts(lv));
        View bar = a.findViewById(R.id.sidebar);
        // The bar is split into 27 equal bands. 11.5/27 of its height is the middle of band 11,
        // counting from zero, which the assert below expects to pick L.
        float y = bar.getHeight() * 11.5f / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("L\n", texts(a.findViewById(R.id.dialog)));
        // Lifting the finger hides the letter dialog that the press showed.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        assertFalse(a.findViewById(R.id.dialog).isShown());

        click(a, R.id.add_friends);
        Activity s = next(a);
        assertEquals(SearchFriendsActivity.class, s.getClass());
        click(s, R.id.tv_comfirm);
        assertEquals("请输入正确的手机号", toast());
        // A ten-digit prefix is accepted, while an empty field gets the phone-number toast. It
        // matches four users here, including the one just registered.
        type(s, R.id.searchEt, "1380000000");
        click(s, R.id.tv_comfirm);
        ListView found = s.findViewById(R.id.listView);
        waitFor(() -> found.getChildCount() == 4);
        assertTrue(texts(found), texts(found).contains("老王\n13800000002\n加好友\n用户0009\n13800000009\n加好友"));
        // Row 3 is the newly registered user, 13800000009.
        found.getChildAt(3).performClick();
        Activity r = next(s);
        assertEquals(RequestFriendsActivity.class, r.getClass());
        type(r, R.id.et_content, "我是小鲜");
        click(r, R.id.bt_send);
        waitFor(() -> "发送成功!".equals(toast()));
        assertTrue(r.isFinishing());
        // The new user's id is looked up by phone, so the test can check that their ask list holds
        // uid 1's request with the typed text.
        String uid = api("Buyer/friendSearch", "tel", "13800000009").getJSONArray("list").getJSONObject(0).getString("id");
        JSONObject got = api("Buyer/askList", "uid", uid).getJSONArray("list").getJSONObject(0);
        assertEquals("1/我是小鲜", got.getString("friend_id") + "/" + got.getString("content"));

        // The first long press is cancelled, which shows cancelling keeps the friend. The second
        // is confirmed and deletes row 1, 老王.
        lv.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_cancel).performClick();
        lv.getChildAt(1).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("不删了\n心已定"));
        d.findViewById(R.id.dialog_delete_confirm).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        waitFor(() -> lv.getChildCount() == 1);
        assertEquals("A\n阿菜\n", texts(lv));
        JSONArray left = api("Buyer/friendList", "uid", "1").getJSONArray("list");
        // The server keeps exactly one friend for uid 1, and its id is 2.
        assertEquals("1/2", left.size() + "/" + left.getJSONObject(0).getString("id"));
    }

    @Test
    public void messagesCentreSystemAndDelivery() {
        Activity a = fromMe(R.id.titleTv, MessageActivity.class);
        ListView lv = a.findViewById(R.id.lv_message_list);
        waitFor(() -> lv.getChildCount() == 3);
        String t = texts(lv);
        assertTrue(t, t.contains("好友添加\n老王请求添加你为好友") && t.contains("系统消息\n本周水果秒杀进行中")
                && t.contains("物流消息\n您的订单正在配送中"));

        // Rows 1 and 2 of the message centre open the system list and the delivery list.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Activity x = next(a);
        assertEquals(XiTongMessageActivity.class, x.getClass());
        ListView sys = x.findViewById(R.id.lv_message_list);
        waitFor(() -> sys.getChildCount() == 2);
        assertTrue(texts(sys).startsWith("本周水果秒杀进行中"));
        sys.performItemClick(sys.getChildAt(0), 0, 0);
        Activity page = next(x);
        assertEquals(SystemMessageActivity.class, page.getClass());
        // Tapping a system message opens a page whose WebView loads a URL under the app host's
        // pages/msg_ path.
        String url = shadowOf((WebView) page.findViewById(R.id.wv_system_message)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(HttpUrl.host + "pages/msg_"));
        // The swipe delete removes the row and the server record, leaving one system message.
        swipeAndDelete(sys, 0);
        waitFor(() -> sys.getChildCount() == 1);
        assertEquals(1, api("Buyer/systemMsg").getJSONArray("list").size());
        // Pulling down reloads the list. The remaining message is now first and the refresh toast
        // is shown.
        pullDown(x.findViewById(R.id.pull_to_refresh4));
        waitFor(() -> "刷新成功".equals(toast()));
        assertTrue(texts(sys).startsWith("欢迎使用生鲜到家"));

        lv.performItemClick(lv.getChildAt(2), 2, 2);
        Activity w = next(a);
        assertEquals(WuLiuMessageActivity.class, w.getClass());
        ListView wl = w.findViewById(R.id.lv_message_list);
        waitFor(() -> wl.getChildCount() == 1);
        assertTrue(texts(wl), texts(wl).startsWith("您的订单正在配送中\n"));
        // Deleting the only delivery message empties both the list and uid 1's logisticsList on
        // the server.
        swipeAndDelete(wl, 0);
        waitFor(() -> wl.getChildCount() == 0);
        assertEquals(0, api("Buyer/logisticsList", "uid", "1").getJSONArray("list").size());
    }

    @Test
    public void sendingARequestRefusesSelfRepeatsAndUnknownNumbers() {
        loggedIn("1");
        Activity s = start(SearchFriendsActivity.class);
        ListView found = s.findViewById(R.id.listView);
        // A number nobody has leaves the result list empty.
        type(s, R.id.searchEt, "13900000000");
        click(s, R.id.tv_comfirm);
        settle();
        assertEquals(0, found.getCount());
        // Each case searches a number, taps its single result and sends. uid 1's own number is
        // refused, the first ask to 13800000001 succeeds, and repeating it is refused.
        for (String[] c : new String[][] {{"13800000000", "不能添加自己为好友"}, {"13800000001", "发送成功!"},
                {"13800000001", "该好友已发送过申请"}}) {
            type(s, R.id.searchEt, c[0]);
            click(s, R.id.tv_comfirm);
            waitFor(() -> found.getAdapter().getCount() == 1 && texts(found).contains(c[0]));
            found.getChildAt(0).performClick();
            Activity r = next(s);
            click(r, R.id.bt_send);
            waitFor(() -> c[1].equals(toast()));
            // Only a successful send closes the request screen.
            assertEquals(c[1].startsWith("发送成功"), r.isFinishing());
        }
        // The refused repeat stored no second ask, so uid 2 holds one.
        assertEquals(1, api("Buyer/askList", "uid", "2").getJSONArray("list").size());
    }

    @Test
    public void friendRequestsAgreedOrDeleted() {
        // 阿菜 (uid 2) is already a friend and asks again
        api("Buyer/sendAsk", "uid", "2", "friend_id", "1", "content", "hi");
        Activity m = fromMe(R.id.titleTv, MessageActivity.class);
        ListView lv = m.findViewById(R.id.lv_message_list);
        waitFor(() -> lv.getChildCount() == 3);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Activity a = next(m);
        assertEquals(FriendsRequestActivity.class, a.getClass());
        ListView req = a.findViewById(R.id.lv_message_list);
        waitFor(() -> req.getChildCount() == 2);
        assertTrue(texts(req), texts(req).startsWith("阿菜\nhi\n添加\n老王\n我是老王，加个好友吧\n添加\n"));

        // Agreeing 老王 changes his button to 已添加 and adds him to uid 1's friends on the server.
        req.getChildAt(1).findViewById(R.id.bt_add).performClick();
        waitFor(() -> texts(req).contains("老王\n我是老王，加个好友吧\n已添加"));
        assertTrue(api("Buyer/friendList", "uid", "1").getJSONArray("list").toString().contains("老王"));
        // Agreeing 阿菜, who is already a friend, only gets the toast.
        req.getChildAt(0).findViewById(R.id.bt_add).performClick();
        waitFor(() -> "你们已经是好友".equals(toast()));

        swipeAndDelete(req, 0);
        waitFor(() -> req.getChildCount() == 1);
        // The swipe delete of row 0 removes that ask on the server as well, leaving one.
        assertEquals(1, api("Buyer/askList", "uid", "1").getJSONArray("list").size());
    }

    @Test
    public void friendRequestsKeepTheirRowsThroughRefreshesAndQuickTaps() throws Exception {
        api("Buyer/sendAsk", "uid", "2", "friend_id", "1", "content", "hi");
        loggedIn("1");
        Activity a = start(FriendsRequestActivity.class);
        ListView req = a.findViewById(R.id.lv_message_list);
        View pull = a.findViewById(R.id.pull_to_refresh4);
        waitFor(() -> req.getChildCount() == 2);
        // A 200 reply with code 0 empties the list as soon as the pull starts. After it ends the
        // list is enabled again and still has no rows.
        answering(200, "{\"code\":\"0\"}");
        pullDown(pull);
        assertEquals(0, req.getCount());
        waitFor(() -> "刷新成功".equals(toast()) && req.isEnabled() && req.getChildCount() == 0);
        // An error page must also leave the list enabled, so a later pull can restore both rows.
        answering(502, "<html>error</html>");
        pullDown(pull);
        waitFor(req::isEnabled);
        served();
        pullDown(pull);
        waitFor(() -> req.getChildCount() == 2);

        // 阿菜's request is deleted, then 老王's agreed before the delete's answer is taken
        swipe(req, 0).performClick();
        Thread.sleep(300);
        req.getChildAt(1).findViewById(R.id.bt_add).performClick();
        waitFor(() -> req.getChildCount() == 1 && texts(req).contains("老王\n我是老王，加个好友吧\n已添加"));
        // 阿菜 asks again, so the next refresh shows two rows.
        api("Buyer/sendAsk", "uid", "2", "friend_id", "1", "content", "hi");
        pullDown(pull);
        waitFor(() -> req.getChildCount() == 2);
        // both rows deleted before either answer is taken
        swipe(req, 0).performClick();
        Thread.sleep(300);
        swipe(req, 1).performClick();
        waitFor(() -> req.getChildCount() == 0);
        // Deleting both rows in quick succession removes both asks on the server.
        assertEquals(0, api("Buyer/askList", "uid", "1").getJSONArray("list").size());
    }

    @Test
    public void friendPagesLoadOnAfterFailedOrRefusedPages() {
        loggedIn("1");
        // With every request answered 500, the first load only toasts 联网失败.
        answering(500, "{}");
        Activity a = start(MyFriendActivity.class);
        waitFor(() -> "联网失败".equals(toast()));
        // the letter bar does nothing before friends have come
        View bar = a.findViewById(R.id.sidebar);
        long t = SystemClock.uptimeMillis();
        // A press and release on the bar's middle while no friends have loaded. Nothing is
        // asserted, so the events just have to be handled without failing.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, bar.getHeight() / 2f, 0));

        served();
        Activity f = start(MyFriendActivity.class);
        ListView lv = f.findViewById(R.id.listview);
        // Once the normal replies come back, a fresh screen shows uid 1's single friend.
        waitFor(() -> lv.getChildCount() == 1);
        nextPagesFail(lv, "获取联系人失败");
        // an empty last page keeps the friends shown
        pullDown(lv);
        settle();
        assertEquals("A\n阿菜\n", texts(lv));

        Activity s = start(SearchFriendsActivity.class);
        ListView found = s.findViewById(R.id.listView);
        type(s, R.id.searchEt, "1380000000");
        click(s, R.id.tv_comfirm);
        // Here the prefix finds three users, and the failing next pages come next.
        waitFor(() -> found.getChildCount() == 3);
        nextPagesFail(found, "搜索失败");
        // A new search empties the list at once and then refills it, so the earlier failed page
        // loads do not stop a fresh search.
        s.findViewById(R.id.tv_comfirm).performClick();
        assertEquals(0, found.getCount());
        waitFor(() -> found.getChildCount() == 3);
    }

    @Test
    public void messageListsEndARefreshTheServerRefuses() throws Exception {
        loggedIn("1");
        // The same refresh and paging checks run for the system list and then the delivery list.
        // served is called first so each screen starts from normal replies.
        for (Class<? extends Activity> c : Arrays.asList(XiTongMessageActivity.class, WuLiuMessageActivity.class)) {
            served();
            Activity a = start(c);
            ListView lv = a.findViewById(R.id.lv_message_list);
            waitFor(() -> lv.getChildCount() > 0);
            answering(200, "{\"code\":\"0\"}");
            pullDown(a.findViewById(R.id.pull_to_refresh4));
            // The list empties the moment a refused refresh starts and stays empty, but enabled,
            // once it ends.
            assertEquals(0, lv.getCount());
            waitFor(() -> lv.isEnabled() && lv.getChildCount() == 0);
            answering(502, "<html>error</html>");
            pullDown(a.findViewById(R.id.pull_to_refresh4));
            waitFor(lv::isEnabled);
            served();
            pullDown(a.findViewById(R.id.pull_to_refresh4));
            waitFor(() -> lv.getChildCount() > 0 && lv.isEnabled());
            // Each screen has its own refused-page toast.
            nextPagesFail(lv, c == XiTongMessageActivity.class ? "获取系统信息失败" : "获取物流信息失败");
        }
        // both system messages deleted before either answer is taken
        Activity x = start(XiTongMessageActivity.class);
        ListView sys = x.findViewById(R.id.lv_message_list);
        waitFor(() -> sys.getChildCount() == 2);
        swipe(sys, 0).performClick();
        Thread.sleep(300);
        swipe(sys, 1).performClick();
        waitFor(() -> sys.getChildCount() == 0);
    }

    /** Drags the list, whose rows all show, to load its next page: refused, failed, refused, an error page, refused. */
    private void nextPagesFail(ListView lv, String refused) {
        String code0 = "{\"code\":\"0\"}";
        // Each row holds the HTTP status, the reply body and the toast expected. A refused reply
        // toasts the screen's message, and a 500 or an error page toasts 联网失败. Refusals come
        // between the failures to show that a failed load does not stop the next pull from
        // loading.
        String[][] steps = {{"200", code0, refused}, {"500", "{}", "联网失败"}, {"200", code0, refused},
                {"502", "<html>error</html>", "联网失败"}, {"200", code0, refused}};
        for (String[] step : steps) {
            answering(Integer.parseInt(step[0]), step[1]);
            pullDown(lv);
            waitFor(() -> step[2].equals(toast()));
        }
        // Normal replies are restored so later steps in the calling test see real data.
        served();
    }

    /** Logs in, opens the me tab and taps the given row; returns the screen it opened. */
    private Activity fromMe(int row, Class<? extends Activity> expected) {
        loggedIn("1");
        MainActivity main = start(MainActivity.class);
        me(main, "小鲜");
        click(main, row);
        Activity a = next(main);
        // The test fails here if the row opened a different screen.
        assertEquals(expected, a.getClass());
        return a;
    }

    /** Slides the row left as a finger would, then taps the delete area it uncovers. */
    private static void swipeAndDelete(ListView lv, int pos) {
        View delete = swipe(lv, pos);
        // The 300 ms idle lets the slide finish before the delete area is checked as shown.
        idleFor(300);
        assertTrue(delete.isShown());
        delete.performClick();
    }

    /** Slides the row left as a finger would; returns the delete area it uncovers. */
    private static View swipe(ListView lv, int pos) {
        View row = lv.getChildAt(pos);
        // The touch starts halfway down the row and 20 px from the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 10 ms apart, each 60 px further left, end 300 px left of the start, where the
        // up event is sent at 60 ms.
        for (int i = 1; i <= 5; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 300, y, 0));
        // The delete area is looked up inside the swiped row, so the caller can click it directly.
        return row.findViewById(R.id.holder);
    }

    private static int arrow(Activity a, int id) {
        // Robolectric's drawable shadow gives the resource id the ImageView's current drawable was
        // created from, which the test compares with R.mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

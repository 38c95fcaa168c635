/*
 * Drives the account screens end to end under Robolectric against the test server, checking
 * toasts, field errors, the stored login and the server's data, which is read back through api
 * calls. Each test opens a screen with start, follows the activities it starts with next, and uses
 * waitFor on answers that arrive later. askCode reads back the SMS code that the server sent, so
 * every code field is filled only after a successful code request. Some tests first set up server
 * data with api calls and then log a user in with loggedIn before they open any screen.
 */
package com.fenrebex.shengxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrebex.shengxian.activity.BindPhoneActivity;
import com.fenrebex.shengxian.activity.ChoosePayStyleActivity;
import com.fenrebex.shengxian.activity.EditPersonInfoActivity;
import com.fenrebex.shengxian.activity.LoginActivity;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.activity.RegisterActivity;
import com.fenrebex.shengxian.activity.RetrievePasswordActivity;
import com.fenrebex.shengxian.activity.ThirdRegisterActivity;
import com.fenrebex.shengxian.activity.ZhiFuPasswordActivity;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.utils.UuidUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** J1-J6: log in and out, register, reset the password, QQ/WeChat login, personal info, payment password. */
public class AccountJobsTest extends AppTest {
    /**
     * The same file is handed to the app as the gallery's Uri and, decoded from its bytes, as the
     * crop result. Its path is also the server's starting picture path, so a changed pic value
     * shows that a new upload happened.
     */
    private static final String HEAD = "stubs/server/Uploads/head.png";

    @Test
    public void logInStayLoggedInAcrossRestartAndLogOut() {
        MainActivity main = start(MainActivity.class);
        // With nobody logged in, the fourth tab sends the user to the login screen instead of
        // showing the personal centre.
        main.tabHost.getChildAt(3).performClick();
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);
        logIn(login, "13800000000", "654321");
        // A wrong password first: the login screen has to stay open and show the wrong-credentials
        // toast before the right password is tried.
        waitFor(() -> "手机号或密码错误".equals(toast()));
        logIn(login, "13800000000", "123456");
        waitFor(login::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals("1", app.uuid);

        // a new process: the application reads the stored login
        app.uuid = null;
        app.username = null;
        RuntimeEnvironment.getApplication().onCreate();
        // Both fields were nulled just before, so this passes only if onCreate restored the id
        // from storage.
        assertEquals("1", app.uuid);
        MainActivity again = start(MainActivity.class);
        View me = me(again, "小鲜");
        // Logged in, the me tab starts no login screen.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        assertTrue(texts(me).contains("￥500.00\n我的余额\n120积分"));

        click(again, R.id.bt_loginOut);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("你确定要退出吗?"));
        d.findViewById(R.id.confirm_button).performClick();
        assertTrue(next(again) instanceof LoginActivity);
        // Reloading from storage shows that log-out cleared the stored login and not only the
        // fields in memory.
        UuidUtil.getLoginInfo(again);
        assertEquals("", app.uuid);
        assertEquals("", app.username);
    }

    @Test
    public void registerWithPhoneCodeAndPassword() {
        Activity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        Activity reg = next(login);
        assertTrue(reg instanceof RegisterActivity);
        type(reg, R.id.nameEt, "13912345678");
        // The number field formats its input in groups of 3, 4 and 4 digits.
        assertEquals("139 1234 5678", text(reg, R.id.nameEt));
        String code = askCode(reg, R.id.codeTv, "1");
        assertTrue(!code.equals(ReflectionHelpers.getField(reg, "code_back")));
        type(reg, R.id.codeEt, code);
        type(reg, R.id.PswEt, "fresh1!");
        type(reg, R.id.confirmPswEt, "fresh1!");
        // The first submit gets an HTTP 500 with an HTML body. The screen must show a failure
        // toast and stay open, and after served() the same click registers the account.
        answering(500, "<html>error</html>");
        click(reg, R.id.bt);
        waitFor(() -> "获取验证码失败1".equals(toast()));
        assertTrue(!reg.isFinishing());
        served();
        click(reg, R.id.bt);
        waitFor(() -> "注册成功".equals(toast()));
        assertTrue(reg.isFinishing());

        // The login screen is still open behind the finished register screen. The spaced number is
        // typed on purpose, and the stored uid must equal the id the server returns for the new
        // account.
        logIn(login, "139 1234 5678", "fresh1!");
        waitFor(login::isFinishing);
        assertEquals(api("Buyer/login", "tel", "13912345678", "password", "fresh1!")
                .getJSONObject("list").getString("id"), app.uuid);
    }

    @Test
    public void resetForgottenPassword() {
        Activity login = start(LoginActivity.class);
        click(login, R.id.tv_forget);
        Activity reset = next(login);
        assertTrue(reset instanceof RetrievePasswordActivity);
        type(reset, R.id.nameEt, "13800000001");
        type(reset, R.id.codeEt, askCode(reset, R.id.codeTv, "2"));
        type(reset, R.id.PswEt, "newpass");
        type(reset, R.id.confirmPswEt, "newpass");
        click(reset, R.id.bt);
        waitFor(() -> "重置成功".equals(toast()));

        // The old password must now fail and the new one succeed.
        logIn(login, "13800000001", "123456");
        waitFor(() -> "手机号或密码错误".equals(toast()));
        logIn(login, "13800000001", "newpass");
        waitFor(login::isFinishing);
        assertEquals("2", app.uuid);
    }

    @Test
    public void qqLoginBindsPhoneAndWeChatLoginRegistersTheAccount() {
        Activity login = start(LoginActivity.class);
        click(login, R.id.tv_qq);
        Activity bind = next(login);
        assertTrue(bind instanceof BindPhoneActivity);
        // The login screen closes as soon as the bind screen opens.
        assertTrue(login.isFinishing());
        type(bind, R.id.nameEt, "13800000002");
        type(bind, R.id.codeEt, askCode(bind, R.id.codeTv, "4"));
        click(bind, R.id.bt);
        waitFor(() -> "绑定成功".equals(toast()));
        // The number already belongs to account 3, so binding logs that account in and goes to the
        // main screen.
        assertEquals("3", app.uuid);
        assertTrue(next(bind) instanceof MainActivity);

        login = start(LoginActivity.class);
        click(login, R.id.tv_weixin);
        bind = next(login);
        type(bind, R.id.nameEt, "13655556666");
        type(bind, R.id.codeEt, askCode(bind, R.id.codeTv, "4"));
        click(bind, R.id.bt);
        // An unregistered number moves on to the third-party register screen, which creates the
        // account and logs it in.
        waitFor(() -> "该手机未注册".equals(toast()));
        Activity third = next(bind);
        assertTrue(third instanceof ThirdRegisterActivity);
        type(third, R.id.nameEt, "13655556666");
        type(third, R.id.PswEt, "wx8888");
        type(third, R.id.confirmPswEt, "wx8888");
        click(third, R.id.bt);
        waitFor(() -> "注册成功".equals(toast()));
        assertTrue(next(third) instanceof MainActivity);
        assertEquals(api("Buyer/login", "tel", "13655556666", "password", "wx8888")
                .getJSONObject("list").getString("id"), app.uuid);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editPersonalInfoFromThePersonalCentre() throws Exception {
        loggedIn("1");
        MainActivity main = start(MainActivity.class);
        me(main, "小鲜");
        click(main, R.id.editPersonInfo);
        Activity edit = next(main);
        assertTrue(edit instanceof EditPersonInfoActivity);
        assertEquals("小鲜", text(edit, R.id.et_nickname));
        assertEquals("男", text(edit, R.id.gender_wolf));
        // An unset birthday shows this hint and stays editable. Once set, the field is disabled,
        // as the test of account 2 checks.
        assertEquals("生日填写后不能更改", text(edit, R.id.tv_edit_birthday));

        type(edit, R.id.et_nickname, "大鲜");
        click(edit, R.id.ll_gender);
        ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
        click(edit, R.id.tv_edit_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March and the field must show 1992-03-08.
        date.updateDate(1992, 2, 8);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1992-03-08".equals(text(edit, R.id.tv_edit_birthday)));
        click(edit, R.id.edit_header);
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_from_local).performClick();
        // the phone's gallery hands back a picture, then its crop screen the cut bitmap
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri head = Uri.fromFile(new File(HEAD));
        byte[] png = Files.readAllBytes(Paths.get(HEAD));
        // The gallery's answer must lead to a crop request for the same Uri, and the crop answer
        // carries the cut bitmap in its data extra.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(head));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(head, crop.getData());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeByteArray(png, 0, png.length)));
        click(edit, R.id.edit_confirm);
        waitFor(() -> "修改成功".equals(toast()));
        assertTrue(edit.isFinishing());

        JSONObject me = api("Buyer/personal", "uid", "1").getJSONObject("list");
        assertEquals("大鲜", me.getString("username"));
        // Choosing the woman option is stored as sex 2.
        assertEquals("2", me.getString("sex"));
        assertEquals("1992-03-08", me.getString("birthday"));
        assertNotEquals("Uploads/head.png", me.getString("pic"));
        // Downloads the stored picture from the server host to check that it decodes as an image.
        byte[] pic = get(me.getString("pic"));
        assertEquals(160, BitmapFactory.decodeByteArray(pic, 0, pic.length).getWidth());
        MainActivity again = start(MainActivity.class);
        // A fresh main screen shows the new nickname.
        me(again, "大鲜");
    }

    @Test
    public void setPayPasswordWhenPayingAndResetItBySms() {
        // uid 2 has no pay password yet, and an unpaid order
        api("Shop/addCart", "uid", "2", "goods_id", "1", "goods_num", "2");
        // Puts goods in the cart of uid 2 and pays the cart with no pay password. The resulting
        // unpaid order is what the wait-pay list shows.
        String cartId = api("Shop/shopList", "uid", "2").getJSONObject("list").getJSONArray("shopcart").getJSONObject(0).getString("id");
        String orderId = api("Shop/payCart", "uid", "2", "addr_id", "2", "day", "1", "zzw", "2",
                "array", "[{\"id\":\"" + cartId + "\"}]").getString("order_id");
        loggedIn("2");
        MainActivity main = start(MainActivity.class);
        me(main, "阿菜");
        click(main, R.id.Person_center_wait_pay);
        Activity orders = next(main);
        waitFor(() -> texts(orders.getWindow().getDecorView()).contains("去支付"));
        clickText(orders.getWindow().getDecorView(), "去支付");
        Activity pay = next(orders);
        assertTrue(pay instanceof ChoosePayStyleActivity);
        click(pay, R.id.pay_confirm);
        // The first six digits ask for a confirmation, and the same six digits again save the pay
        // password.
        keys("135790");
        assertEquals("请再次确认您的密码", text(ShadowDialog.getLatestDialog(), R.id.tv_pay_passward_hint));
        keys("135790");
        waitFor(() -> "设置密码成功".equals(toast()));
        // Code 1 means the user now has a pay password. The other tests see 0 while it is unset.
        assertEquals("1", api("Shop/isBalancePwd", "uid", "2").getString("code"));

        // The main screen is still alive behind the order and pay screens, so its settings row is
        // clicked directly.
        click(main, R.id.rl_zhifuPassword);
        Activity zf = next(main);
        assertTrue(zf instanceof ZhiFuPasswordActivity);
        type(zf, R.id.phoneEt, "13800000001");
        type(zf, R.id.codeEt, askCode(zf, R.id.codeBt, "3"));
        type(zf, R.id.passwordEt, "246810");
        click(zf, R.id.nextBt);
        waitFor(() -> "修改成功".equals(toast()));
        assertTrue(next(zf) instanceof MainActivity);
        // After the SMS reset, paying with the old password gets code 4 and the new one pays the
        // order.
        assertEquals("4", api("Shop/toPay", "uid", "2", "order_id", orderId, "pay_pwd", "135790").getString("code"));
        assertEquals("1", api("Shop/toPay", "uid", "2", "order_id", orderId, "pay_pwd", "246810").getString("code"));
    }

    @Test
    public void loginAndCodeScreensRejectBadInput() {
        Activity login = start(LoginActivity.class);
        logIn(login, "", "123456");
        // No waitFor here: an empty account or password is caught on the screen and shows a field
        // error.
        assertEquals("请输入账号", error(login, R.id.nameEt));
        logIn(login, "13800000000", "");
        assertEquals("请输入密码", error(login, R.id.PswEt));

        click(login, R.id.tv_register);
        Activity reg = next(login);
        click(reg, R.id.codeTv);
        assertEquals("请输入账号", error(reg, R.id.nameEt));
        type(reg, R.id.nameEt, "13800000000");
        click(reg, R.id.codeTv);
        // Asking for a register code for an already registered number is refused by the server.
        waitFor(() -> "手机号已注册".equals(toast()));
        type(reg, R.id.nameEt, "13911112222");
        askCode(reg, R.id.codeTv, "1");
        // A seven-digit code never matches, so the final submit reaches the server and fails,
        // leaving the screen open.
        type(reg, R.id.codeEt, "1234567");
        type(reg, R.id.PswEt, "12345");
        click(reg, R.id.bt);
        // Too short a password, and then a mismatched confirmation, are each stopped by a field
        // error before any request.
        assertEquals("密码由数字、符号、字母组成，至少6位", error(reg, R.id.PswEt));
        type(reg, R.id.PswEt, "abcdef");
        type(reg, R.id.confirmPswEt, "abcdeg");
        click(reg, R.id.bt);
        assertEquals("两次密码不相同", error(reg, R.id.confirmPswEt));
        type(reg, R.id.confirmPswEt, "abcdef");
        click(reg, R.id.bt);
        waitFor(() -> "注册失败0".equals(toast()));
        assertTrue(!reg.isFinishing());

        click(login, R.id.tv_forget);
        Activity reset = next(login);
        type(reset, R.id.nameEt, "13911112222");
        click(reset, R.id.codeTv);
        // The reset screen refuses a number that has no account.
        waitFor(() -> "手机号未注册".equals(toast()));
    }

    @Test
    public void personalCentreKeepsLoginOnCancelAndChecksTheEdits() {
        loggedIn("2");
        MainActivity main = start(MainActivity.class);
        me(main, "阿菜");
        click(main, R.id.bt_loginOut);
        // Cancelling the log-out dialog must leave the stored login in place, which the reload
        // below checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        settle();
        UuidUtil.getLoginInfo(main);
        assertEquals("2", app.uuid);

        click(main, R.id.editPersonInfo);
        Activity edit = next(main);
        assertEquals("1990-05-01", text(edit, R.id.tv_edit_birthday));
        assertTrue(!edit.findViewById(R.id.tv_edit_birthday).isEnabled());
        type(edit, R.id.et_nickname, "");
        click(edit, R.id.edit_confirm);
        assertEquals("昵称不能为空", error(edit, R.id.et_nickname));
        // An empty nickname is stopped by the field error, so the server keeps the old name.
        assertEquals("阿菜", api("Buyer/personal", "uid", "2").getJSONObject("list").getString("username"));
    }

    @Test
    public void payPasswordRules() {
        loggedIn("2");
        // Opened directly with a pay type and total, without going through an order.
        Activity pay = start(new Intent(RuntimeEnvironment.getApplication(), ChoosePayStyleActivity.class)
                .putExtra("type", "2").putExtra("total", "10.00"));
        click(pay, R.id.pay_confirm);
        keys("111111");
        keys("222222");
        // Two different entries end with a toast and save nothing, as the 0 code shows.
        assertEquals("两次密码不一致，请重新输入", toast());
        assertEquals("0", api("Shop/isBalancePwd", "uid", "2").getString("code"));

        Activity zf = start(ZhiFuPasswordActivity.class);
        // A seven-digit number fails the format check before any code request.
        type(zf, R.id.phoneEt, "1380000");
        click(zf, R.id.codeBt);
        assertEquals("手机号格式不正确", error(zf, R.id.phoneEt));
        type(zf, R.id.phoneEt, "13800000001");
        askCode(zf, R.id.codeBt, "3");
        type(zf, R.id.codeEt, "1234567");
        // A four-digit pay password is rejected on the screen. Six digits pass, but the wrong code
        // makes the server refuse the change.
        type(zf, R.id.passwordEt, "1234");
        click(zf, R.id.nextBt);
        assertEquals("密码必须为6位数", error(zf, R.id.passwordEt));
        type(zf, R.id.passwordEt, "123456");
        click(zf, R.id.nextBt);
        waitFor(() -> "修改失败".equals(toast()));
        assertEquals("0", api("Shop/isBalancePwd", "uid", "2").getString("code"));
    }

    // ---- helpers

    private static void logIn(Activity login, String tel, String password) {
        type(login, R.id.nameEt, tel);
        type(login, R.id.PswEt, password);
        click(login, R.id.bt);
    }

    /** Asks for the SMS code of this type and reads it as the phone receives it. */
    private String askCode(Activity a, int button, String type) {
        click(a, button);
        waitFor(() -> "获取验证码成功".equals(toast()));
        // The pay password screen keeps the number in phoneEt and the others in nameEt. Spaces
        // from the formatted field are removed before the server is asked.
        TextView phone = a.findViewById(a instanceof ZhiFuPasswordActivity ? R.id.phoneEt : R.id.nameEt);
        return server.sms(phone.getText().toString().replace(" ", ""), type);
    }

    private static String error(Activity a, int id) {
        // Returns null when the field has no error, so a missing message shows up as a plain
        // mismatch in assertEquals.
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static byte[] get(String path) throws IOException {
        // The picture path from the server is relative to the host in HttpUrl.
        try (InputStream in = new URL(HttpUrl.host + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Leaving the app right after opening the me tab: the personal centre's late answer finds no screen and is dropped. */
    @Test
    public void personalCentreAnswerAfterLeaving() {
        loggedIn("1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        synchronized (server) { // the server answers once the app is gone
            c.get().tabHost.getChildAt(3).performClick();
            // Running the main looper sends the tab's request while this block holds the server.
            // The activity is then destroyed before the server can answer.
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().stop().destroy();
        }
        // Lets the late answer arrive. The test passes only if handling it throws nothing once the
        // screen is gone.
        settle();
        assertTrue(c.get().isDestroyed());
    }
}

package com.fenrebex.shengxian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.server.ShopServer;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Base of the job tests: a fresh replacement server per test, the app pointed at it, helpers to wait and act. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ShopServer server;
    private HttpServer failing;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        served();
    }

    /** Points the app at the replacement server. */
    protected void served() {
        HttpUrl.host = "http://127.0.0.1:" + server.port() + "/shengxian/";
    }

    /** Points the app at a backend that answers every request with this status and body, as a failing one does. */
    protected void answering(int status, String body) {
        try {
            if (failing != null) failing.stop(0);
            failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            failing.createContext("/", ex -> {
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(status, b.length);
                try (OutputStream out = ex.getResponseBody()) { out.write(b); }
            });
            failing.start();
            HttpUrl.host = "http://127.0.0.1:" + failing.getAddress().getPort() + "/shengxian/";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : started) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        // requests still retrying against this test's servers would hold the shared client's connections
        ReflectionHelpers.<AsyncHttpClient>getStaticField(MyHttpClient.class, "client").cancelAllRequests(true);
        server.stop();
        if (failing != null) failing.stop(0);
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets pending requests and messages run for a moment. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Runs the main looper's clock forward: messages posted with a delay come due. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected <A extends Activity> A start(Class<A> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    protected <A extends Activity> A start(Intent intent) {
        try {
            Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
            ActivityController<A> c = Robolectric.buildActivity(cls, intent).setup();
            started.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return start(intent);
    }

    /** Logs in the seeded account as the login screen does. */
    protected static void loggedIn(String id) {
        app.uuid = id;
        app.username = "13800000000";
        app.password = "123456";
        UuidUtil.saveLoginInfo(RuntimeEnvironment.getApplication());
    }

    /** Opens the me tab and waits until the personal centre shows the text; returns its view. */
    protected static View me(MainActivity main, String shown) {
        main.tabHost.getChildAt(3).performClick();
        waitFor(() -> main.fragmentList.get(3).getView() != null && texts(main.fragmentList.get(3).getView()).contains(shown));
        return main.fragmentList.get(3).getView();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Clicks the first visible, clickable view under v showing the text; false if there is none. */
    protected static boolean clickText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isClickable()) {
            v.performClick();
            return true;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Pulls the list down from its top and lets go, as a finger would to refresh it. */
    protected static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
        for (int i = 1; i <= 8; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 40 + i * 50, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 100, 440, 0));
    }

    /** Pulls to refresh against a refusal, then an error page: each shows its toast and leaves the list usable. */
    protected void refreshRefusedThenErrorPage(View pull, View list, String refused) {
        answering(200, "{\"code\":\"0\"}");
        pullDown(pull);
        waitFor(() -> refused.equals(toast()));
        assertTrue(list.isEnabled());
        idleFor(600);
        answering(500, "<html>error</html>");
        pullDown(pull);
        waitFor(() -> "联网失败".equals(toast()));
        assertTrue(list.isEnabled());
    }

    /** Types digits on the number pad of the pay-password dialog once it shows. */
    protected static void keys(String digits) {
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.pwd_view1) != null);
        View pad = dialog().findViewById(R.id.pwd_view1);
        for (char c : digits.toCharArray()) clickText(pad, String.valueOf(c));
        settle();
    }

    /** Posts the form to the replacement server's buyer API, as another client would; returns the answer. */
    protected static String post(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(HttpUrl.host + "buyer.php/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static JSONObject api(String path, String... kv) {
        return JSON.parseObject(post(path, kv));
    }

    /** All texts shown under the view, in layout order. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}

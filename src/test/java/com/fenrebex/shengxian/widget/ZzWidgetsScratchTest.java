package com.fenrebex.shengxian.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrebex.shengxian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZzWidgetsScratchTest {
    static MotionEvent ev(long down, int action, float x, float y) {
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void pullAndSlide() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setContentView(R.layout.activity_my_collect);
        final PullToRefreshLayout p = (PullToRefreshLayout) a.findViewById(R.id.pull_to_refresh4);
        View header = p.setRefreshView(R.layout.layout_head);
        final List<String> calls = new ArrayList<>();
        p.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {
            public void onRefresh() { calls.add("refresh"); }
            public void onDragDistanceChange(float d, float pc, float o) { calls.add("drag " + pc); }
            public void onFinish() { calls.add("finish"); }
        });
        p.setFinishRefreshToPauseDuration(500);
        final SilderListView lv = (SilderListView) a.findViewById(R.id.lv_my_collect_list);
        final List<String> clicks = new ArrayList<>();
        lv.setAdapter(new BaseAdapter() {
            public int getCount() { return 5; }
            public Object getItem(int i) { return i; }
            public long getItemId(int i) { return i; }
            public View getView(final int i, View c, ViewGroup g) {
                SliderView s = (SliderView) c;
                if (s == null) { s = new SliderView(g.getContext()); TextView t = new TextView(g.getContext()); t.setText("row"); t.setPadding(0, 40, 0, 40); s.setContentView(t); }
                s.shrink();
                s.findViewById(R.id.holder).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { clicks.add("del " + i); } });
                return s;
            }
        });
        lv.setOnItemClickListener((parent, view, pos, id) -> clicks.add("item " + pos));
        shadowOf(Looper.getMainLooper()).idle();
        p.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        p.layout(0, 0, 480, 800);
        System.out.println("header h=" + header.getHeight() + " ty=" + header.getTranslationY() + " vis=" + header.getVisibility() + " rows=" + lv.getChildCount());
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_DOWN, 100, 50));
        for (int y = 60; y <= 450; y += 30) p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_MOVE, 100, y));
        p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_UP, 100, 450));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("after pull: " + calls.get(calls.size() - 1) + " refresh=" + calls.contains("refresh") + " ty=" + lv.getTranslationY());
        calls.clear();
        p.setRefreshing(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        System.out.println("after finish: " + calls + " ty=" + lv.getTranslationY() + " hvis=" + header.getVisibility());
        // tap row 1
        View row = lv.getChildAt(1);
        float ry = row.getTop() + row.getHeight() / 2f;
        t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_DOWN, 200, ry));
        p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_UP, 200, ry));
        shadowOf(Looper.getMainLooper()).idle();
        // tap right end of closed row 1 -> must be item click, not delete
        t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_DOWN, 470, ry));
        p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_UP, 470, ry));
        shadowOf(Looper.getMainLooper()).idle();
        // swipe row 1 left
        t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_DOWN, 400, ry));
        for (int x = 390; x >= 200; x -= 20) p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_MOVE, x, ry));
        p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_UP, 200, ry));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // tap delete area
        t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_DOWN, 470, ry));
        p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_UP, 470, ry));
        shadowOf(Looper.getMainLooper()).idle();
        // tap another row closes row 1
        View row3 = lv.getChildAt(3);
        float r3 = row3.getTop() + 5;
        t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_DOWN, 100, r3));
        p.dispatchTouchEvent(ev(t, MotionEvent.ACTION_UP, 100, r3));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("clicks: " + clicks + " row1 holder vis=" + row.findViewById(R.id.holder).getVisibility());
    }

    @Test
    public void password() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        View v = View.inflate(a, R.layout.dialog_for_input_pay_password, null);
        final PasswordView pv = (PasswordView) v.findViewById(R.id.pwd_view1);
        final List<String> got = new ArrayList<>();
        pv.setOnFinishInput(() -> got.add(pv.getStrPassword()));
        List<View> keys = new ArrayList<>();
        collect(pv, keys);
        for (String k : new String[]{"1", "2", "删除", "2", "3", "4", "5", "6", "7"}) {
            for (View key : keys) if (key.hasOnClickListeners() && ((TextView) key).getText().toString().equals(k)) { key.performClick(); break; }
        }
        System.out.println("pwd: " + got + " now " + pv.getStrPassword());
    }

    static void collect(View v, List<View> out) {
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        else out.add(v);
    }
}

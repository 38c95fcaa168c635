package com.fenrebex.shengxian;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fenrebex.shengxian.activity.MainActivity;

import org.junit.Test;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeJobsTest extends AppTest {
    @Test
    public void scratch() {
        org.robolectric.android.controller.ActivityController<MainActivity> ctl = org.robolectric.Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity a = ctl.get();
        View s0 = a.findViewById(R.id.cb_banner); while (!(s0 instanceof ScrollView)) s0 = (View) s0.getParent();
        s0.setOnScrollChangeListener((v, x, y, ox, oy) -> { System.out.println("SCROLLED " + oy + "->" + y); new Throwable().printStackTrace(System.out); });
        ctl.postCreate(null).resume().visible();
        View sv = a.findViewById(R.id.cb_banner); while (!(sv instanceof ScrollView)) sv = (View) sv.getParent();
        System.out.println("SCROLL0 y=" + sv.getScrollY());
        sv.setOnScrollChangeListener((v, x, y, ox, oy) -> { System.out.println("SCROLLED " + oy + "->" + y); new Throwable().printStackTrace(System.out); });
        settle(); settle(); settle(); settle();
        View b = a.findViewById(R.id.cb_banner);
        System.out.println("BANNER h=" + b.getHeight() + " w=" + b.getWidth() + " vis=" + b.getVisibility() + " top=" + b.getTop());
        ViewGroup g = (ViewGroup) b;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            System.out.println(" child " + c + " h=" + c.getHeight() + " w=" + c.getWidth());
            if (c instanceof ViewGroup) System.out.println("  kids=" + ((ViewGroup) c).getChildCount());
        }
        View p = b;
        while (p.getParent() instanceof View) { p = (View) p.getParent(); if (p instanceof ScrollView) System.out.println("SCROLL y=" + p.getScrollY()); }
        System.out.println("FOCUS " + a.getCurrentFocus() + " touch=" + b.isInTouchMode());
    }
}

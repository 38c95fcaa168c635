package com.fenrebex.shengxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenrebex.shengxian.activity.LoginActivity;
import com.fenrebex.shengxian.activity.MainActivity;

import org.junit.Test;

/** J0: the start, the four tabs, login asked for by the cart and me tabs. */
public class StartJobTest extends AppTest {

    @Test
    public void tabsAskForLoginWhenLoggedOutAndSwitchWhenLoggedIn() {
        MainActivity a = start(MainActivity.class);
        assertTrue(a.frontPageFragment.isVisible());
        assertTrue(a.tabHost.getChildAt(0).isSelected());

        a.tabHost.getChildAt(2).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(a.tabHost.getChildAt(0).isSelected());

        loggedIn("1");
        a.tabHost.getChildAt(3).performClick();
        settle();
        assertTrue(a.tabHost.getChildAt(3).isSelected());
        assertTrue(a.fragmentList.get(3).isVisible());
        a.tabHost.getChildAt(2).performClick();
        settle();
        assertTrue(a.chartFragment.isVisible());

        a.onBackPressed();
        assertEquals("再按一次返回键退出程序", toast());
    }
}

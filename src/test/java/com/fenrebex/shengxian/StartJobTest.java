/*
 * Robolectric tests of MainActivity's tab bar. Logged out, tapping tab 2 starts LoginActivity and
 * leaves tab 0 selected. After loggedIn, tabs 3 and 2 switch the shown fragment. The second test
 * sets the static MainActivity.index or the "fragid" extra, then runs pause and resume, and checks
 * which fragment is visible and which tab is selected.
 */
package com.fenrebex.shengxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenrebex.shengxian.activity.LoginActivity;
import com.fenrebex.shengxian.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J0: the start, the four tabs, login asked for by the cart and me tabs. */
public class StartJobTest extends AppTest {

    @Test
    public void tabsAskForLoginWhenLoggedOutAndSwitchWhenLoggedIn() {
        MainActivity a = start(MainActivity.class);
        assertTrue(a.frontPageFragment.isVisible());
        assertTrue(a.tabHost.getChildAt(0).isSelected());

        a.tabHost.getChildAt(2).performClick();
        // The refused tap shows up as an intent for LoginActivity, while tab 0 keeps its
        // selection.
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

        // A single back press only shows the "press back again to exit" toast, so the activity
        // keeps running.
        a.onBackPressed();
        assertEquals("再按一次返回键退出程序", toast());
    }

    @Test
    public void cartAndHomeRequestsHideTheTabThatIsShowing() throws Exception {
        loggedIn("1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.tabHost.getChildAt(3).performClick();
        // MainActivity.index is static, and this test sets it before a pause and resume cycle. The
        // asserts below show that 2 brings up the cart fragment and 3 brings up the front page.
        MainActivity.index = 2; // buy-now asks for the cart
        c.pause().resume();
        settle();
        assertTrue(a.chartFragment.isVisible() && !a.fragmentList.get(3).isVisible());
        MainActivity.index = 3;
        c.pause().resume();
        settle();
        assertTrue(a.frontPageFragment.isVisible() && !a.chartFragment.isVisible());
        assertTrue(a.tabHost.getChildAt(0).isSelected() && !a.tabHost.getChildAt(2).isSelected());
        Thread.sleep(1100);
        settle();
        c.pause().stop().destroy();

        // MainActivity.index is static, so it still holds 3 from the first part. This second
        // activity also carries fragid "2" in its intent.
        c = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragid", "2")).setup();
        a = c.get();
        a.tabHost.getChildAt(1).performClick();
        c.pause().resume(); // before quick order has its answer
        settle();
        // The tap on tab 1 came before quick order answered, yet after resume the cart is shown
        // and tab 2 is selected.
        assertTrue(a.chartFragment.isVisible() && !a.fragmentList.get(1).isVisible());
        assertTrue(a.tabHost.getChildAt(2).isSelected() && !a.tabHost.getChildAt(1).isSelected());
        c.pause().stop().destroy();
    }
}

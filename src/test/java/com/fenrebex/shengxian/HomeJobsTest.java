/*
 * Drives MainActivity through Robolectric as a user would, checking the home page, the city
 * picker, the quick order tab and search against the data the app loads. Each test starts the
 * activity and waits for lists to fill. It then taps views and reads the shown texts, the next
 * started intent, toasts, dialogs, the cart badge and the cart read back through
 * post("Shop/shopList"). The main controller field and the "shengxian.city" system property are
 * the only state kept across steps, and closeMain resets both after each test.
 */
package com.fenrebex.shengxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrebex.shengxian.activity.GoodsDetailActivity;
import com.fenrebex.shengxian.activity.LocationActivity;
import com.fenrebex.shengxian.activity.LoginActivity;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.activity.MessageActivity;
import com.fenrebex.shengxian.activity.NewGoodsRecommendActivity;
import com.fenrebex.shengxian.activity.SearchActivity;
import com.fenrebex.shengxian.activity.SecKillActivity;
import com.fenrebex.shengxian.adapters.MyPagerAdapter;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.utils.UuidUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J7 home page and city, J8 quick order, J9 search: driven from MainActivity as a user does. */
public class HomeJobsTest extends AppTest {
    /**
     * Only choosingTheCityShowsItOnTheHomePage sets this, because it needs the controller to pause
     * and resume the activity; in every other test it stays null, so closeMain skips it.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        // Cleared before the null check, so the city set by locatedCityMustBeServed cannot leak
        // into a later test, whichever test ran.
        System.clearProperty("shengxian.city");
        // Pause, stop and destroy are called in lifecycle order; activities started through start
        // are not handled here.
        if (main != null) main.pause().stop().destroy();
    }

    /**
     * The fixed 360x640 dp screen and native graphics give the banner a measured height and its
     * container a real scroll offset to check.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homePageShowsBannerAndPromotionsAddsToCartAndOpensItsEntries() {
        // User "1" is the account whose cart is later read back through post, so each add to the
        // cart is checked on that account.
        loggedIn("1");
        MainActivity a = start(MainActivity.class);
        ListView promo = a.findViewById(R.id.lv_promotion);
        // The wait also needs a goods name from a later row, so the rows' data has arrived and not
        // only three empty rows.
        waitFor(() -> promo.getChildCount() == 3 && texts(promo).contains("三黄鸡"));
        // The expected text lists each row's category, its 更多 link, then every item's name, price
        // and unit, one per line.
        assertTrue(texts(promo).startsWith("新鲜蔬菜\n更多\n菠菜\n¥3.00\n500g\n土豆\n"));
        assertTrue(texts(promo).contains("时令水果\n更多\n香梨\n¥6.50\n500g\n香蕉\n¥5.00\n500g\n芒果\n¥12.00\n个\n"));

        // the banner: first four goods' covers, on top of the page (not scrolled away)
        ViewGroup banner = a.findViewById(R.id.cb_banner);
        // The banner's first child is taken as its ViewPager; its four pages match the four
        // covers.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        // Waits until the first page's image is loaded, not just until its view exists.
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        // The banner's grandparent is the scrolling container; a scroll of 0 means the page opened
        // at its top.
        assertEquals(0, ((View) banner.getParent().getParent()).getScrollY());
        assertTrue(banner.getHeight() > 0);
        // the new goods section below: four tabs over pages of the shop's new goods
        ViewPager tabs = a.findViewById(R.id.pagerLayout);
        // The tab buttons are reached through the pager's parent, which holds both the tabs and
        // the pages.
        View section = (View) tabs.getParent();
        assertTrue(section.findViewById(R.id.zhong_he).isSelected());
        waitFor(() -> texts(newGoods(tabs, 0)).startsWith("上海青\n¥2.50\n西红柿\n¥4.50\n红富士苹果\n"));
        // Tapping the price tab moves the pager to page 3 and moves the selected state from
        // zhong_he to price.
        section.findViewById(R.id.price).performClick();
        assertEquals(3, tabs.getCurrentItem());
        assertTrue(section.findViewById(R.id.price).isSelected());
        assertFalse(section.findViewById(R.id.zhong_he).isSelected());
        // newGoods gives null until the pager has made that page's view, so the null check must
        // come before reading its text.
        waitFor(() -> newGoods(tabs, 3) != null && texts(newGoods(tabs, 3)).startsWith("上海青\n¥2.50\n西红柿\n¥4.50\n香蕉\n¥5.00\n"));
        AdapterView<?> cheapest = newGoods(tabs, 3);
        // Position 2 of the price page is 香蕉, the third name in the expected text, whose detail is
        // opened with id "7".
        cheapest.performItemClick(cheapest.getChildAt(2), 2, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        // Class name and id are joined into one string so a failure shows both at once.
        assertEquals(GoodsDetailActivity.class.getName() + " 7", detail.getComponent().getClassName() + " " + detail.getStringExtra("id"));

        // add 菠菜 twice from the first row
        View row0 = promo.getChildAt(0);
        // item1AddIv of row 0 adds the row's first item, 菠菜.
        row0.findViewById(R.id.item1AddIv).performClick();
        TextView badge = a.findViewById(R.id.chartNumberTv);
        // Waiting for each count keeps the second tap from running before the first add has come
        // back.
        waitFor(() -> "1".equals(badge.getText().toString()));
        row0.findViewById(R.id.item1AddIv).performClick();
        waitFor(() -> "2".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The regex accepts goods_id and goods_num either quoted or bare, and expects goods 2 with
        // a quantity of 2.
        assertTrue(post("Shop/shopList", "uid", "1").matches(".*\"goods_id\":\"?2\"?,\"goods_num\":\"?2\".*"));

        // "更多" of 时令水果 opens quick order on that category
        promo.getChildAt(1).findViewById(R.id.typeLayout).performClick();
        // Idling the main looper lets the switch to the quick order tab run before its list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView goods = a.findViewById(R.id.guide_list_detail);
        waitFor(() -> goods.getAdapter() != null);
        idleFor(500);
        waitFor(() -> goods.getCount() == 4);
        // Tab 1 being selected shows that the 更多 link switched MainActivity's own tab host.
        assertTrue(a.tabHost.getChildAt(1).isSelected());
        assertTrue(a.quickGuideFragment.isVisible());
        assertTrue(texts(goods).startsWith("红富士苹果\n500g\n¥5.99\n香梨\n"));
        // the category stays marked after the sold-out notice of 芒果, its last row
        ListView kinds = a.findViewById(R.id.guide_kinds_list);
        // One character per category row; "--*-" means the third row, 时令水果, has the chosen colour.
        assertEquals("--*-", marked(kinds));
        // Selecting the last row scrolls 芒果 into view, so the last child of the list is its row.
        goods.setSelection(3);
        idleFor(100);
        goods.getChildAt(goods.getChildCount() - 1).findViewById(R.id.iv3).performClick();
        assertSoldOutDialog();
        idleFor(100);
        // The same mark after the dialog closes shows that the sold-out path leaves the chosen
        // category alone.
        assertEquals("--*-", marked(kinds));

        // the entries: seckill, new goods, search, messages
        tab(a, 0);
        assertStarts(a, R.id.tv_seckill, SecKillActivity.class);
        assertStarts(a, R.id.tv_new_goods, NewGoodsRecommendActivity.class);
        assertStarts(a, R.id.tv_search, SearchActivity.class);
        assertStarts(a, R.id.tv_message, MessageActivity.class);
    }

    @Test
    public void promotionsAskForLoginAndShowSoldOut() {
        // No loggedIn call here, so every action that needs a user goes to LoginActivity.
        MainActivity a = start(MainActivity.class);
        ListView promo = a.findViewById(R.id.lv_promotion);
        waitFor(() -> promo.getChildCount() == 3 && texts(promo).contains("三黄鸡"));
        assertStarts(a, R.id.tv_message, LoginActivity.class);
        // item2AddIv of row 0 is the second vegetable, which needs login before it can be added.
        promo.getChildAt(0).findViewById(R.id.item2AddIv).performClick();
        assertStarted(a, LoginActivity.class);

        loggedIn("1");
        promo.getChildAt(1).findViewById(R.id.item3AddIv).performClick(); // 芒果, sold out
        assertSoldOutDialog();
        // After the dialog is closed the cart of user "1" is still empty, so the sold-out goods
        // never reached the cart.
        settle();
        assertTrue(post("Shop/shopList", "uid", "1").contains("\"shopcart\":[]"));
        assertEquals(View.GONE, a.findViewById(R.id.chartNumberTv).getVisibility());
    }

    @Test
    public void choosingTheCityShowsItOnTheHomePage() {
        // Built here rather than through start so the test keeps the controller and can pause and
        // resume the activity.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        TextView city = a.findViewById(R.id.tv_city);
        // "未知" is shown until a city has been chosen.
        assertEquals("未知", city.getText().toString());

        click(a, R.id.tv_city);
        LocationActivity l = (LocationActivity) next(a);
        Button located = l.findViewById(R.id.location_city);
        AdapterView<?> cities = l.findViewById(R.id.location_gridView);
        // Both the located city and the three served cities must have loaded before the button is
        // tapped.
        waitFor(() -> "上海市".equals(located.getText().toString()) && cities.getCount() == 3);
        located.performClick(); // the located city is served
        assertTrue(l.isFinishing());
        // Pause then resume acts as the return to MainActivity, and the city text is read only
        // after it.
        main.pause().resume();
        assertEquals("上海市", city.getText().toString());

        // again: the shown city is on the button (no locating), another one is picked from the list
        click(a, R.id.tv_city);
        LocationActivity l2 = (LocationActivity) next(a);
        // The second time, the button already shows the chosen city instead of locating again.
        assertEquals("上海市", ((Button) l2.findViewById(R.id.location_city)).getText().toString());
        AdapterView<?> cities2 = l2.findViewById(R.id.location_gridView);
        waitFor(() -> cities2.getCount() == 3);
        // No row view is passed; position 1 of the grid is 北京市.
        cities2.performItemClick(null, 1, 1); // 北京市
        assertTrue(l2.isFinishing());
        ListView promo = a.findViewById(R.id.lv_promotion);
        // Keeping the current adapter lets the wait tell a reloaded page from the old one by
        // identity.
        Object shown = promo.getAdapter();
        main.pause().resume();
        assertEquals("北京市", city.getText().toString());
        waitFor(() -> promo.getAdapter() != shown && texts(promo).contains("三黄鸡")); // the page is loaded again
        UuidUtil.getLoginInfo(RuntimeEnvironment.getApplication());
        // The application's city field must hold 北京市 too, not only the text on the home page.
        assertEquals("北京市", app.city);
    }

    @Test
    public void locatedCityMustBeServed() {
        // The located city becomes 广州市, which is not among the three served cities; closeMain
        // clears it again.
        System.setProperty("shengxian.city", "广州市");
        MainActivity a = start(MainActivity.class);
        click(a, R.id.tv_city);
        LocationActivity l = (LocationActivity) next(a);
        Button located = l.findViewById(R.id.location_city);
        waitFor(() -> "广州市".equals(located.getText().toString())
                && ((AdapterView<?>) l.findViewById(R.id.location_gridView)).getCount() == 3);
        located.performClick();
        // The toast says the city is not open yet, and LocationActivity stays open instead of
        // finishing.
        assertEquals("该城市暂未开通", toast());
        assertFalse(l.isFinishing());
        click(l, R.id.location_back);
        assertTrue(l.isFinishing());
        // Leaving through the back button keeps MainActivity on tab 0, the home page.
        assertEquals(0, MainActivity.index);
    }

    @Test
    public void quickOrderBrowsesCategoriesSortsAndAddsToCart() {
        loggedIn("1");
        MainActivity a = start(MainActivity.class);
        tab(a, 1);
        ListView kinds = a.findViewById(R.id.guide_kinds_list);
        ListView goods = a.findViewById(R.id.guide_list_detail);
        // Four categories and the first page of ten goods must both be loaded before any pick.
        waitFor(() -> kinds.getChildCount() == 4 && goods.getCount() == 10);
        assertEquals("全部商品\n新鲜蔬菜\n时令水果\n肉禽蛋品\n", texts(kinds));
        assertTrue(texts(goods).startsWith("上海青\n500g\n¥2.50\n菠菜\n"));
        // scrolled to its end, the first list loads the next page
        goods.setSelection(9);
        waitFor(() -> goods.getLastVisiblePosition() == 9);
        // The list's scroll listener is taken from AbsListView's field and called with
        // SCROLL_STATE_IDLE while row 9 is visible, which acts as a scroll that stopped at the
        // end.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(goods, "mOnScrollListener")
                .onScrollStateChanged(goods, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Twelve rows are the first ten plus the two goods of the next page.
        waitFor(() -> goods.getCount() == 12);
        // Back at the top, so child 0 is again the first row for later steps.
        goods.setSelection(0);

        // a category, then one of its sub-categories
        pick(kinds, 2);
        waitFor(() -> goods.getCount() == 4);
        assertTrue(texts(goods).startsWith("红富士苹果\n500g\n¥5.99\n香梨\n"));
        // huafen1 opens the sub-category panel fenlei; picking a sub-category closes it and shows
        // its name in fe1.
        click(a, R.id.huafen1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fenlei).getVisibility());
        AdapterView<?> subs = a.findViewById(R.id.gr_dd2);
        waitFor(() -> subs.getCount() == 2);
        assertEquals("苹果梨\n热带水果\n", texts(subs));
        pick(subs, 1);
        waitFor(() -> goods.getCount() == 2);
        assertEquals("热带水果", text(a, R.id.fe1));
        assertEquals(View.GONE, a.findViewById(R.id.fenlei).getVisibility());
        assertEquals("香蕉\n500g\n¥5.00\n芒果\n个\n¥12.00\n", texts(goods));

        // sort by price, high first
        click(a, R.id.huafen2);
        AdapterView<?> sorts = a.findViewById(R.id.gr_dd);
        assertEquals("综合排序\n销量最高\n价格最低\n价格最高\n", texts(sorts));
        // Position 3 is 价格最高, so 芒果 at 12.00 moves ahead of 香蕉.
        pick(sorts, 3);
        waitFor(() -> texts(goods).startsWith("芒果"));
        assertEquals("价格最高", text(a, R.id.fe2));

        // add 香蕉 twice; 芒果 is sold out
        goods.getChildAt(1).findViewById(R.id.iv3).performClick();
        TextView badge = a.findViewById(R.id.chartNumberTv);
        waitFor(() -> "1".equals(badge.getText().toString()));
        goods.getChildAt(1).findViewById(R.id.iv3).performClick();
        waitFor(() -> "2".equals(badge.getText().toString()));
        goods.getChildAt(0).findViewById(R.id.iv3).performClick();
        assertSoldOutDialog();
        settle();
        String cart = post("Shop/shopList", "uid", "1");
        // The cart text is also the failure message, so a mismatch shows what the cart held.
        assertTrue(cart, cart.matches(".*\"goods_id\":\"?7\"?,\"goods_num\":\"?2\".*"));
        assertFalse(cart.contains("芒果"));

        // a goods row opens its detail
        goods.performItemClick(goods.getChildAt(1), 1, 1);
        assertEquals("7", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void quickOrderSortsEachLevelAndNeedsLoginToAdd() {
        MainActivity a = start(MainActivity.class);
        tab(a, 1);
        ListView kinds = a.findViewById(R.id.guide_kinds_list);
        ListView goods = a.findViewById(R.id.guide_list_detail);
        waitFor(() -> kinds.getChildCount() == 4 && goods.getCount() == 10);

        click(a, R.id.huafen2);
        // Position 1 is 销量最高; with no category picked it sorts all ten goods.
        pick(a.findViewById(R.id.gr_dd), 1); // 销量最高, all goods
        waitFor(() -> texts(goods).startsWith("红富士苹果\n500g\n¥5.99\n西红柿\n500g\n¥4.50\n香蕉\n"));
        assertEquals(10, goods.getCount());

        pick(kinds, 3); // 肉禽蛋品: a new category resets the sort
        waitFor(() -> goods.getCount() == 4);
        assertEquals("综合排序", text(a, R.id.fe2));
        assertTrue(texts(goods).startsWith("五花肉\n"));
        click(a, R.id.huafen2); // one tap opens the panel again after a pick
        assertEquals(View.VISIBLE, a.findViewById(R.id.zoghe).getVisibility());
        pick(a.findViewById(R.id.gr_dd), 2); // 价格最低: 三黄鸡 is on flash sale at 35.00
        waitFor(() -> texts(goods).startsWith("土鸡蛋\n盒\n¥15.00\n五花肉\n500g\n¥16.80\n三黄鸡\n只\n¥35.00\n"));

        goods.getChildAt(0).findViewById(R.id.iv3).performClick();
        // Logged out, the add button starts LoginActivity, and the badge stays hidden.
        assertStarted(a, LoginActivity.class);
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.chartNumberTv).getVisibility());
    }

    @Test
    public void quickOrderRefreshesAfterRefusalsAndPagesACategoryWithoutSubcategories() {
        // With every answer carrying code "0", loading the goods fails, and the toast shows the
        // message followed by that code.
        answering(200, "{\"code\":\"0\"}");
        MainActivity a = start(MainActivity.class);
        tab(a, 1);
        waitFor(() -> "获取商品列表失败0".equals(toast()));
        View pull = a.findViewById(R.id.pull_to_refresh);
        ListView kinds = a.findViewById(R.id.guide_kinds_list);
        ListView goods = a.findViewById(R.id.guide_list_detail);
        // After served, pulling down loads the four categories and ten goods again, as the next
        // wait checks.
        served();
        pullDown(pull);
        waitFor(() -> kinds.getChildCount() == 4 && goods.getCount() == 10);
        idleFor(600);
        refreshRefusedThenErrorPage(pull, goods, "获取商品列表失败0");

        // a category without sub-categories goes on paging while its pages bring goods
        answering(200, "{\"code\":\"1\",\"list\":{\"class_two\":[],\"goods\":[{\"id\":\"3\",\"title\":\"土豆\","
                + "\"unit\":\"500g\",\"price\":\"1.80\",\"cover\":\"Uploads/yellow.png\",\"repertory\":\"200\"}]}}");
        pick(kinds, 1);
        waitFor(() -> goods.getChildCount() == 1);
        AbsListView.OnScrollListener more = ReflectionHelpers.getField(goods, "mOnScrollListener");
        more.onScrollStateChanged(goods, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> goods.getChildCount() == 2);
        more.onScrollStateChanged(goods, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> goods.getChildCount() == 3);
    }

    @Test
    public void searchFindsGoodsAndAddsThemToCart() {
        loggedIn("1");
        MainActivity a = start(MainActivity.class);
        click(a, R.id.tv_search);
        SearchActivity s = (SearchActivity) next(a);
        search(s, "果");
        AdapterView<?> found = s.findViewById(R.id.gv_sousuo_goods);
        waitFor(() -> found.getVisibility() == View.VISIBLE && found.getCount() == 2);
        assertEquals("红富士苹果\n¥5.99\n500g\n芒果\n¥12.00\n个\n", texts(found));

        // The first result is 红富士苹果, goods 5, so the cart must then hold goods 5 with a quantity
        // of 1.
        found.getChildAt(0).findViewById(R.id.iv_add).performClick();
        waitFor(() -> "加入购物车成功".equals(toast()));
        TextView badge = a.findViewById(R.id.chartNumberTv);
        assertEquals("1", badge.getText().toString());
        assertTrue(post("Shop/shopList", "uid", "1").matches(".*\"goods_id\":\"?5\"?,\"goods_num\":\"?1\".*"));

        found.performItemClick(found.getChildAt(1), 1, 1);
        Activity detail = next(s);
        assertTrue(detail instanceof GoodsDetailActivity);
        assertEquals("8", detail.getIntent().getStringExtra("id"));
    }

    @Test
    public void searchChecksKeywordNoResultSoldOutAndLogin() {
        MainActivity a = start(MainActivity.class);
        click(a, R.id.tv_search);
        SearchActivity s = (SearchActivity) next(a);
        // Tapping 搜索 with an empty field only shows the keyword toast.
        click(s, R.id.tv_comfirm);
        assertEquals("请输入关键字", toast());

        search(s, "榴莲");
        // A keyword with no match shows the ll_wujieguo view and hides the result grid.
        waitFor(() -> s.findViewById(R.id.ll_wujieguo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, s.findViewById(R.id.gv_sousuo_goods).getVisibility());

        search(s, "芒果");
        AdapterView<?> found = s.findViewById(R.id.gv_sousuo_goods);
        waitFor(() -> found.getVisibility() == View.VISIBLE && found.getCount() == 1 && found.getChildCount() == 1);
        assertEquals(View.GONE, s.findViewById(R.id.ll_wujieguo).getVisibility());
        found.getChildAt(0).findViewById(R.id.iv_add).performClick();
        assertStarted(s, LoginActivity.class);

        // the search list does not read the stock: the server refuses the sold-out goods
        loggedIn("1");
        found.getChildAt(0).findViewById(R.id.iv_add).performClick();
        waitFor(() -> "添加商品失败0".equals(toast()));
        assertTrue(post("Shop/shopList", "uid", "1").contains("\"shopcart\":[]"));

        // no connection: the loading dialog closes with the failure
        HttpUrl.host = "http://127.0.0.1:1/shengxian/";
        search(s, "果");
        waitFor(() -> "联网失败".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The grid of a page of the home page's new goods section, once the page is made. */
    private static AdapterView<?> newGoods(ViewPager tabs, int page) {
        // getItem gives the page's fragment; its view stays null until the pager has created that
        // page.
        View v = ((MyPagerAdapter) tabs.getAdapter()).getItem(page).getView();
        return v == null ? null : v.findViewById(R.id.gv_new_goods);
    }

    /** The category rows, "*" for the one marked as chosen. */
    private static String marked(ListView kinds) {
        StringBuilder b = new StringBuilder();
        // Only the rows that are shown are counted, and a row gets "*" when its text colour equals
        // colorPrimary.
        for (int i = 0; i < kinds.getChildCount(); i++)
            b.append(((TextView) kinds.getChildAt(i)).getCurrentTextColor() == kinds.getResources().getColor(R.color.colorPrimary) ? "*" : "-");
        return b.toString();
    }

    private static void tab(MainActivity a, int i) {
        a.tabHost.getChildAt(i).performClick();
        // Idling the main looper runs the work posted by the tab switch before the caller reads
        // any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the search field, types the keyword and taps 搜索. */
    private static void search(SearchActivity s, String keyword) {
        View field = s.findViewById(R.id.searchEt);
        field.requestFocus();
        shadowOf(s).setCurrentFocus(field); // Robolectric keeps the activity's focus apart from the views'
        type(s, R.id.searchEt, keyword);
        click(s, R.id.tv_comfirm);
    }

    private void assertStarts(Activity a, int id, Class<?> screen) {
        click(a, id);
        assertStarted(a, screen);
    }

    private static void assertStarted(Activity a, Class<?> screen) {
        // getNextStartedActivity takes the intent off the queue, so each call checks the next
        // activity started after the earlier ones.
        assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertSoldOutDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("亲，该商品已售罄，我们已提醒商家会尽快上货", text(d, R.id.tv_dialog_content));
        // Tapping confirm must close the dialog; the next line checks it is no longer showing.
        d.findViewById(R.id.dialog_delete_confirm).performClick();
        assertFalse(d.isShowing());
    }

    private static void pick(AdapterView<?> list, int position) {
        // The id passed is the position itself, and idling afterwards lets the load triggered by
        // the pick begin.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Hosts the app's four bottom tabs, keeping one fragment per tab in fragmentList and switching
 * between them with hide and show, so each fragment keeps its state once added. initView builds
 * the fragments and the tab listeners, and onResume and every tab click depend on the
 * fragmentList, tabHost and fragment manager it sets up. Other screens steer this activity through
 * the static index and the launching intent's fragid extra, which onResume reads to jump to the
 * cart or front page and to refresh data. Background threads wait, then post codes to handler so
 * the cart's views are updated on the UI thread. tab_postion and fragmentShow track which tab is
 * showing.
 */
package com.fenrebex.shengxian.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrebex.auxiliary.Utils.BarBaseActivity;
import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.PersonBarBaseActivity;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.fragment.ChartFragment;
import com.fenrebex.shengxian.fragment.FrontPageFragment;
import com.fenrebex.shengxian.fragment.PersonalInfoFragment;
import com.fenrebex.shengxian.fragment.QuickGuideFragment;
import com.fenrebex.shengxian.utils.UuidUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends NoBarBaseActivity  {
    /**
     * Set to the current instance in onCreate; onResume's index 2 and 3 branches reach the tabs
     * and fragments through it.
     */
    public static MainActivity m;
    public QuickGuideFragment quickGuideFragment;//快速下单里面嵌套的fragmennt
    public FrontPageFragment frontPageFragment;//首页Fragment
    public ChartFragment chartFragment;//购物车的Fragment
    public ViewGroup tabHost;//底部的四个按钮的布局
    public Fragment fragmentShow = null;//当前显示的页面
    public int chartNumber = 0;//购物车中的数量
    public static String city_now = "未知";//当前城市
    private TextView chartNumberTv;//购物车上面的商品数量
    /**
     * Position i holds the fragment for tab child i: 0 front page, 1 quick guide, 2 cart, 3
     * personal info. switchContent, onResume and the click listeners all rely on this order.
     */
    public List<Fragment> fragmentList;//装载view的容器
    private Intent intent;
    private String name;//收件人的名字，电话和地址
    private String tel;
    private String address;
    /**
     * One-shot command left by other screens for the next onResume: 1 reloads the login and the
     * front page, 2 shows and refreshes the cart, 3 returns to the front page, 4 applies city_now,
     * 5 re-requests front page data. Each branch resets it to 0 so the command runs only once.
     */
    public static int index = 0;
    private String city;
    /**
     * Static flag for the press-back-twice exit; it stays true for two seconds after the first
     * press.
     */
    private static Boolean isQuit = false;
    /**
     * Lets a cart tap refresh only when arriving from another tab: tabs 0, 1 and 3 set it, and the
     * cart tap clears it after updateData.
     */
    private boolean need_update = true;//是否需要更新商品数据
    /**
     * Created with the activity on the main thread, so handleMessage runs there. Worker threads in
     * onResume post 100, which fills the cart's address fields from the intent extras and
     * refreshes, or 300, which only refreshes; 200 only logs city.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                chartFragment.name.setText(name);
                chartFragment.tel.setText(tel);
                chartFragment.address.setText(address);
                chartFragment.ll1.setVisibility(View.VISIBLE);
                chartFragment.choose_tv.setText("修改");
                chartFragment.updateData();
            } else if(msg.what==200){
                Log.i("WOLF","城市："+city);
            }else if(msg.what==300){
                chartFragment.updateData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//此行代码必须在setContentView(R.layout.activity_main)之前，执行requestWindowFeature就相当于,把带有actionBar的窗体的Feature去掉了。
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.i("WOLF","onCreate");
        m = this;
        initView();

    }

    /**
     * Index of the tab whose fragment is showing; onResume uses it as the fragment to hide when it
     * forces another tab.
     */
    private int tab_postion = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // 获取intent
        intent = getIntent();
        // Extras are read from the launching intent on every resume; name, tel and address are
        // kept in fields for the handler's code 100.
        String fragid = intent.getStringExtra("fragid");
        name = intent.getStringExtra("name");
        tel = intent.getStringExtra("tel");
        address = intent.getStringExtra("address");

        // fragid "2" only switches to the cart; unlike the "地址" branch, it does not refresh it.
        if ("2".equals(fragid)) {
            tabHost.getChildAt(tab_postion).setSelected(false);
            tabHost.getChildAt(2).setSelected(true);
            // Hides the tab that is showing; switchContent does nothing if the cart is already
            // shown.
            switchContent(fragmentList.get(tab_postion), fragmentList.get(2));
            tab_postion = 2;

        }
        if ("地址".equals(fragid)) {

            tabHost.getChildAt(tab_postion).setSelected(false);
            tabHost.getChildAt(2).setSelected(true);
            switchContent(fragmentList.get(tab_postion), fragmentList.get(2));
            tab_postion = 2;
            // Waits 500 ms and then posts code 100, so the handler sets name, tel and address on
            // the cart's views from the UI thread after the switch transaction has had time to
            // run.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    android.os.Message msg = android.os.Message.obtain();
                    msg.what = 100;

                    handler.sendMessage(msg);
                }
            }).start();

        }
        // Touched only once added, since quickGuideFragment is created in initView but joins the
        // layout only when switchContent first shows it.
        if (quickGuideFragment.isAdded()) {
            quickGuideFragment.setCheck();
        }

        if (index == 1) {
            index = 0;
            UuidUtil.getLoginInfo(MainActivity.this);
            frontPageFragment.updateData(app.city);


        }

        if (index == 2) {//切换到购物车并刷新
            index = 0;
            // tab_postion is the tab showing, so it is the fragment to hide when forcing the cart.
            m.tabHost.getChildAt(tab_postion).setSelected(false);
            m.tabHost.getChildAt(2).setSelected(true);
            m.switchContent(m.fragmentList.get(tab_postion), m.fragmentList.get(2));
            tab_postion = 2;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    android.os.Message msg = android.os.Message.obtain();
                    msg.what = 300;

                    handler.sendMessage(msg);
                }
            }).start();


        }
        if (index == 3) {//返回首页


            index = 0;
            // When the quick-guide tab is highlighted, its fragment is the one hidden, whatever
            // tab_postion holds.
            if (m.tabHost.getChildAt(1).isSelected()) {
                m.tabHost.getChildAt(1).setSelected(false);
                m.switchContent(m.fragmentList.get(1), m.fragmentList.get(0));
            } else {
                m.tabHost.getChildAt(tab_postion).setSelected(false);
                m.switchContent(m.fragmentList.get(tab_postion), m.fragmentList.get(0));
            }
            m.tabHost.getChildAt(0).setSelected(true);
            tab_postion = 0;
        }
        //选择过地区后的操作
        if (index == 4) {
            index = 0;
            frontPageFragment.updateCity(city_now);
        }
        if (index == 5) {//重新请求首页数据
            index = 0;
            frontPageFragment.updateDataAgain();

        }

    }

    /**
     * 更新购物车中商品的数量
     *
     * @param number 商品数量
     */
    public void modifyChartNumber(int number) {
        // The text is set even when the badge is hidden: for number 0 it reads "0" but is GONE.
        // The badge then shrinks from 1.5x to normal size with a bounce over 1000 ms.
        chartNumberTv.setText(number + "");
        if (number <= 0) {
            chartNumberTv.setVisibility(View.GONE);
        } else {
            chartNumberTv.setVisibility(View.VISIBLE);
        }
        ObjectAnimator x = ObjectAnimator.ofFloat(chartNumberTv, "scaleX", 1.5f, 1);
        ObjectAnimator y = ObjectAnimator.ofFloat(chartNumberTv, "scaleY", 1.5f, 1);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(x, y);
        as.setDuration(1000);
        as.setInterpolator(new BounceInterpolator());// 回弹效果
        as.start();
    }

    /**
     * Closes this activity's loading dialog and the one held by each base class's static instance.
     */
    public void DismissAllAialog() {
        this.DismissDialong();
        NoBarBaseActivity.instance.DismissDialong();
        PersonBarBaseActivity.instance.DismissDialong();
        BaseFragment.instance.DismissDialong();
        BarBaseActivity.instance.DismissDialong();

    }

    //初始化视图
    public void initView() {

        chartNumberTv = (TextView) getView(R.id.chartNumberTv);
        tabHost = (ViewGroup) findViewById(R.id.main_tabhost);
        for (int i = 0; i < tabHost.getChildCount(); i++) {
            tabHost.getChildAt(i).setOnClickListener(new TabHostClickListener(i));
        }
        fragmentList = new ArrayList<Fragment>();
        chartFragment = new ChartFragment();
        frontPageFragment = new FrontPageFragment();
        fragmentList.add(frontPageFragment);
        quickGuideFragment = new QuickGuideFragment();
        fragmentList.add(quickGuideFragment);
        fragmentList.add(chartFragment);
        fragmentList.add(new PersonalInfoFragment());
        // Only the front page is added here; the other three are added the first time
        // switchContent shows them, so manager must be set before any tab click.
        manager = this.getSupportFragmentManager();
        manager.beginTransaction().add(R.id.content_frame, fragmentList.get(0)).commit();
        fragmentShow = fragmentList.get(0);
        tabHost.getChildAt(0).setSelected(true);
    }

    /**
     * 切换fragment，但不销毁fragment
     *
     * @param from 即将从界面隐藏的fragment
     * @param to   即将显示的fragment
     */
    public void switchContent(Fragment from, Fragment to) {
        // Switching to the fragment already showing does nothing. Example: the first cart tap
        // hides the front page and adds the cart; a later front-page tap hides the cart and shows
        // the front page, so both instances and their views are kept.
        if (fragmentShow != to) {
            fragmentShow = to;
            FragmentTransaction transaction = manager.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.content_frame, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个

            }
        }
    }

    FragmentManager manager;

    /**
     * 底部按钮的点击监听
     */
    class TabHostClickListener implements View.OnClickListener {
        /**
         * Tab position of the clicked child, not the static MainActivity.index that it shadows.
         */
        int index;

        TabHostClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            UuidUtil.getLoginInfo(MainActivity.this);
            // Without a login uuid, the cart and personal tabs open LoginActivity and return
            // before any tab state changes; tabs 0 and 1 still work when logged out.
            if (UuidUtil.getUuid().equals("")) {
                switch (index) {
                    case 2:
                    case 3:
                        startActivity(new Intent(mContext, LoginActivity.class));
                        return;
                }
            }
            switch (index) {
                case 0:
                    need_update = true;

                    tab_postion = 0;
                    if (frontPageFragment.isAdded()) {
                        frontPageFragment.isWork();
                    }

                    break;
                case 1:
                    need_update = true;

                    tab_postion = 1;
                    if (quickGuideFragment.isAdded()) {
                        quickGuideFragment.fenlei.setVisibility(View.GONE);
                        quickGuideFragment.zoghe.setVisibility(View.GONE);
                        quickGuideFragment.initChooseType(100);
                    }

                    break;
                case 2:
                    tab_postion = 2;
                    // Trace: tap the front page (need_update becomes true), then tap the cart, so
                    // updateData runs and clears the flag; tap the cart again and nothing is
                    // reloaded.
                    if (need_update) {

                        try {
                            ChartFragment f = (ChartFragment) fragmentList.get(2);
                            f.updateData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        need_update = false;
                    }

                    break;
                case 3:

                    need_update = true;

                    tab_postion = 3;

                    break;
            }
            // Exactly one of the four children ends up selected. The fragment to hide is
            // fragmentShow rather than tab_postion, because tab_postion was just overwritten
            // above.
            tabHost.getChildAt(0).setSelected(index == 0);
            tabHost.getChildAt(1).setSelected(index == 1);
            tabHost.getChildAt(2).setSelected(index == 2);
            tabHost.getChildAt(3).setSelected(index == 3);
            switchContent(fragmentShow, fragmentList.get(index));
        }
    }

    //实现back,退出键的监听,再按一次,退出程序
    @Override
    public void onBackPressed() {
        // The first press shows the toast and schedules a reset on the timer's thread after 2000
        // ms; a second press before then finishes the activity and ends the process.
        if (!isQuit) {
            isQuit = true;
            Toast.makeText(getBaseContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
            TimerTask task = null;
            task = new TimerTask() {
                @Override
                public void run() {
                    isQuit = false;
                }
            };
            timer.schedule(task, 2000);
        } else {
            finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    //不保存状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * One timer shared by all back presses; each first press schedules one reset task on it.
     */
    private Timer timer = new Timer();

}

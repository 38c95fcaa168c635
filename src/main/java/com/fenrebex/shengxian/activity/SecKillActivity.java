/*
 * Shows four tabs over a ViewPager whose four pages are separate ZhongheFragment instances. A tab
 * is chosen either by tapping its label, which moves the pager, or by swiping. Either way,
 * onPageSelected clears every label and indicator and then selects the pair for the new page.
 * currentFragment records the selected index (0–3) and is readable through getCurrentFragment. The
 * search box opens SearchActivity and the back area finishes the activity.
 */
package com.fenrebex.shengxian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.MyPagerAdapter;
import com.fenrebex.shengxian.fragment.ZhongheFragment;

import java.util.ArrayList;
import java.util.List;

public class SecKillActivity extends NoBarBaseActivity {

    private RelativeLayout rlBack;

    private TextView searchEt;

    private MyPagerAdapter adapter;
    private ViewPager viewPager;
    private TextView tvZhonghe;
    private TextView tvXiaoLiang;
    private TextView tvRenQi;
    private TextView tvPrice;

    private View v1;
    private View v2;
    private View v3;
    private View v4;

    private ZhongheFragment fragment1;
    private ZhongheFragment fragment2;
    private ZhongheFragment fragment3;
    private ZhongheFragment fragment4;
    private List<Fragment> fragments;
    /**
     * Index of the selected page, 0 to 3, kept in step with the pager by both the page listener
     * and the tab clicks.
     */
    private int currentFragment = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sec_kill);
        initView();
        setAdapter();
        setListeners();
        // The pager does not call onPageSelected for its initial page, so the first tab and its
        // indicator are selected here by hand.
        tvZhonghe.setSelected(true);
        v1.setSelected(true);
    }

    /**
     * Returns the int field boxed as an Integer.
     */
    public Integer getCurrentFragment() {
        return currentFragment;
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.pagerLayout);
        tvZhonghe = (TextView) findViewById(R.id.zhong_he);
        tvXiaoLiang = (TextView) findViewById(R.id.xiao_liang);
        tvRenQi = (TextView) findViewById(R.id.renqi);
        tvPrice = (TextView) findViewById(R.id.price);

        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);
        v3 = findViewById(R.id.v3);
        v4 = findViewById(R.id.v4);

        rlBack = (RelativeLayout) findViewById(R.id.rl_fanhui_seckill);
        searchEt = (TextView) findViewById(R.id.searchEt);
    }

    /**
     * The order of this list fixes each tab's page index: position 0 matches zhong_he and v1, on
     * up to position 3, which matches price and v4.
     */
    private void setAdapter() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new ZhongheFragment());
        fragments.add(new ZhongheFragment());
        fragments.add(new ZhongheFragment());
        fragments.add(new ZhongheFragment());
        adapter = new MyPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
    }

    private void setListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clearing all eight views first leaves exactly one label and one indicator
                // selected for positions 0 to 3.
                resetColor();
                switch (position) {
                    case 0://综合
                        currentFragment = 0;
                        tvZhonghe.setSelected(true);
                        v1.setSelected(true);

                        break;
                    case 1://销量
                        currentFragment = 1;
                        tvXiaoLiang.setSelected(true);
                        v2.setSelected(true);
                        break;
                    case 2://人气
                        currentFragment = 2;
                        tvRenQi.setSelected(true);
                        v3.setSelected(true);
                        break;
                    case 3://价格
                        currentFragment = 3;
                        tvPrice.setSelected(true);
                        v4.setSelected(true);
                        break;
                }
            }
        });
        // These clicks are routed to this activity's onClick.
        tvZhonghe.setOnClickListener(this);
        tvXiaoLiang.setOnClickListener(this);
        tvRenQi.setOnClickListener(this);
        tvPrice.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        searchEt.setOnClickListener(this);
    }

    /**
     * Turns off the selected state of all four labels and indicators; callers then select the pair
     * for the current page.
     */
    private void resetColor() {
        v1.setSelected(false);
        v2.setSelected(false);
        v3.setSelected(false);
        v4.setSelected(false);
        tvZhonghe.setSelected(false);
        tvXiaoLiang.setSelected(false);
        tvRenQi.setSelected(false);
        tvPrice.setSelected(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchEt:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.zhong_he:
                // setCurrentItem triggers onPageSelected only when the page actually changes, so
                // the index is also set here directly. Tapping the tab already shown leaves the
                // selection as it is.
                viewPager.setCurrentItem(0);
                currentFragment = 0;
                break;
            case R.id.xiao_liang:
                viewPager.setCurrentItem(1);
                currentFragment = 1;
                break;
            case R.id.renqi:
                viewPager.setCurrentItem(2);
                currentFragment = 2;
                break;
            case R.id.price:
                viewPager.setCurrentItem(3);
                currentFragment = 3;
                break;
            case R.id.rl_fanhui_seckill:
                finish();
                break;
        }
    }
}

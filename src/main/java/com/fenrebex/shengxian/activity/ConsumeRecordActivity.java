/*
 * Shows consumption records as two swipeable ViewPager pages, a FenLeiXiaoFeiFragment at 0 and a
 * DingQiXiaofeiFragment at 1, each with a tappable header. Tapping a header moves the pager. Each
 * page change clears all header views and re-selects the text, underline and icon of the current
 * page. onCreate runs initView, setAdapter, setListener and setView in that order, because the
 * later steps use the fields initView fills and setView marks page 0 as selected.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.fenrebex.auxiliary.Utils.PersonBarBaseActivity;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.fragment.DingQiXiaofeiFragment;
import com.fenrebex.shengxian.fragment.FenLeiXiaoFeiFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :消费记录
 */

public class ConsumeRecordActivity extends PersonBarBaseActivity {


    /**
     * Public static, so a single value is shared by every instance and readable from other
     * classes; onCreate sets it back to 0 each time this screen is created.
     */
    public static int index_record = 0;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private MyPagerAdapter adapter;
    private TextView tvDingQiXiaoFei;
    private TextView tvFenLeiXiaoFei;
    private LinearLayout llDingQiXiaoFei;
    private LinearLayout llFenLeiXiaoFei;
    private View v1;
    private View v2;

    private ImageView ivDingQi;
    private ImageView ivFenLei;
    private PieChart mPieChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_record);
        setTitleString("消费记录");
        index_record = 0; // a flag left by an earlier screen (another account) would hide this one's year row
        initView();
        setAdapter();
        setListener();
        setView();
    }

    private void setView() {
        // The ViewPager gives no onPageSelected call for the page it starts on, so page 0's header
        // trio (v1, the text and the icon) is selected here by hand.
        v1.setSelected(true);
        tvFenLeiXiaoFei.setSelected(true);
        ivFenLei.setSelected(true);
    }

    private void setListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears all six views first so that only the new page's trio stays selected; any
                // position other than 0 or 1 would leave the whole header cleared.
                resetColor();
                switch (position) {
                    case 0:
                        tvFenLeiXiaoFei.setSelected(true);
                        v1.setSelected(true);
                        ivFenLei.setSelected(true);
                        break;
                    case 1:
                        tvDingQiXiaoFei.setSelected(true);
                        v2.setSelected(true);
                        ivDingQi.setSelected(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        llFenLeiXiaoFei.setOnClickListener(this);
        llDingQiXiaoFei.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Header ids map to fixed pager positions that match the order setAdapter adds fragments:
        // ll_feileixiaofei goes to 0 and ll_dingqixiaofei goes to 1.
        switch (v.getId()) {
            case R.id.ll_feileixiaofei:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_dingqixiaofei:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private void resetColor() {
        tvDingQiXiaoFei.setSelected(false);
        tvFenLeiXiaoFei.setSelected(false);
        v1.setSelected(false);
        v2.setSelected(false);
        ivDingQi.setSelected(false);
        ivFenLei.setSelected(false);
    }

    private void setAdapter() {
        fragments = new ArrayList<Fragment>();
        // The order in this list sets the page positions that onPageSelected and onClick assume:
        // FenLeiXiaoFeiFragment at 0, DingQiXiaofeiFragment at 1.
        fragments.add(new FenLeiXiaoFeiFragment());
        fragments.add(new DingQiXiaofeiFragment());
        adapter = new MyPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.xiaofei_viewpager);
        mPieChart = (PieChart)findViewById(R.id.consumeRecord_pie_chart);
        tvFenLeiXiaoFei = (TextView) findViewById(R.id.tv_fenleixiaofei);
        tvDingQiXiaoFei = (TextView) findViewById(R.id.tv_dingqixiaofei);
        llDingQiXiaoFei = (LinearLayout) findViewById(R.id.ll_dingqixiaofei);
        llFenLeiXiaoFei = (LinearLayout) findViewById(R.id.ll_feileixiaofei);
        ivFenLei = (ImageView)findViewById(R.id.iv_fen_lei);
        ivDingQi = (ImageView)findViewById(R.id.iv_ding_qi);
        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);
    }

    /**
     * Serves fragments from the list it was given, by index. getItem expects a position below
     * getCount, which here means 0 or 1.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}

/*
 * Two-tab screen inside the personal-centre title bar. A ViewPager holds the exchange page at
 * index 0 and the ticket page at index 1. The tab labels and their underline views are kept in
 * step through select. Tapping a label moves the pager, and every page change, by tap or swipe,
 * reaches select through onPageSelected. The tab and underline views are therefore highlighted
 * only from that single place.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenrebex.auxiliary.Utils.PersonBarBaseActivity;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.MyPagerAdapter;
import com.fenrebex.shengxian.fragment.JiFenDuiHuanFragment;
import com.fenrebex.shengxian.fragment.MyTicketFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城：第0页积分兑换，第1页我的积分券。JiFenMallAdapter 用它的 WindowManager 定对话框宽度。
 */
public class JiFenMallActivity extends PersonBarBaseActivity {
    private ViewPager viewPager;
    private TextView tvDuiHuan;
    private TextView tvMyTicket;
    private View v1;
    private View v2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_fen_mall);
        setTitleString("积分商城");
        viewPager = (ViewPager) getView(R.id.vp_jifen_mall);
        tvDuiHuan = (TextView) getView(R.id.tv_jifen_duihuan);
        tvMyTicket = (TextView) getView(R.id.tv_my_ticket);
        v1 = getView(R.id.v1);
        v2 = getView(R.id.v2);

        // The order here fixes the page indexes that select and onClick rely on: 0 is the exchange
        // page, 1 the tickets page.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new JiFenDuiHuanFragment());
        fragments.add(new MyTicketFragment());
        viewPager.setAdapter(new MyPagerAdapter(fragments, getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        tvDuiHuan.setOnClickListener(this);
        tvMyTicket.setOnClickListener(this);
        // onPageSelected does not fire for the starting page, so the first tab is highlighted by
        // hand.
        select(0);
    }

    // 标签和下划线跟着当前页选中
    private void select(int position) {
        // Exactly one label and its underline are selected for position 0 or 1. Their look comes
        // from whatever selected-state styling the layouts define.
        tvDuiHuan.setSelected(position == 0);
        v1.setSelected(position == 0);
        tvMyTicket.setSelected(position == 1);
        v2.setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_jifen_duihuan:
                // No select call here: setCurrentItem triggers onPageSelected, which updates the
                // tabs.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_my_ticket:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}

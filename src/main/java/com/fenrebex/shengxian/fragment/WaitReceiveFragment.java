/*
 * Shows two order-list pages in a pager, each with a header, and keeps the two in step: tapping a
 * header moves the pager, and changing page moves the selected mark to that page's header.
 * onCreateView inflates the views and marks the first header. onActivityCreated then builds the
 * pager adapter from child fragments and attaches the listeners, so both steps work on views that
 * already exist. Header clicks come back through onClick because the fragment itself is registered
 * as the click listener. updateData passes a reload request on to the second page's fragment.
 */
package com.fenrebex.shengxian.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.MyPagerAdapter;
import com.fenrebex.shengxian.widget.InsideViewPager;

import java.util.ArrayList;
import java.util.List;

public class WaitReceiveFragment extends BaseFragment{

    private LinearLayout peiShongZhong;
    private LinearLayout yiShongDa;
    private InsideViewPager viewPager;
    private List<Fragment> fragments;
    private MyPagerAdapter adapter;
    private YiShongDaFragment yiShongDaFragment;
    private View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first, because the lines after it use the fields it fills.
        initView(inflater);
        peiShongZhong.setSelected(true);
        // Index 0 is PeiShongZhongFragment, the first entry that setAdapter adds.
        viewPager.setCurrentItem(0);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter();
        setListener();
    }

    private void initView(LayoutInflater inflater) {
        // The view is inflated with a null parent, so no container applies the layout root's
        // params.
        rootView = inflater.inflate(R.layout.fragment_for_wait_receive,null);
        peiShongZhong = (LinearLayout)rootView.findViewById(R.id.peishongzhong);
        yiShongDa = (LinearLayout) rootView.findViewById(R.id.yishongda);
        viewPager = (InsideViewPager) rootView.findViewById(R.id.viewpager_wuliu);
    }

    private void setAdapter() {
        fragments = new ArrayList<>();
        fragments.add(new PeiShongZhongFragment());
        // Kept in a field so updateData can forward to the same instance that the pager shows: a
        // page that the child manager still holds is shown again in place of the new one.
        yiShongDaFragment = new YiShongDaFragment();
        fragments.add(yiShongDaFragment);
        // If several YiShongDaFragment instances are found, the last one in the list is kept.
        for (Fragment f : getChildFragmentManager().getFragments())
            if (f instanceof YiShongDaFragment) yiShongDaFragment = (YiShongDaFragment) f;

        // The child fragment manager scopes the pages to this fragment rather than to the
        // activity.
        adapter = new MyPagerAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(adapter);

    }

    private void setListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both headers are cleared before one is set, so exactly one is selected for
                // positions 0 and 1; any other position leaves both cleared.
                resetColor();
                switch (position) {
                    case 0:
                        peiShongZhong.setSelected(true);
                        break;
                    case 1:
                        yiShongDa.setSelected(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        peiShongZhong.setOnClickListener(this);
        yiShongDa.setOnClickListener(this);
    }

    private void resetColor() {
        peiShongZhong.setSelected(false);
        yiShongDa.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Header ids map to indices 0 and 1, the same order as the fragments list; the page-change
        // listener then updates the selected header.
        switch (v.getId()){
            case R.id.peishongzhong:
                viewPager.setCurrentItem(0);
                break;
            case R.id.yishongda:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    //提供刷新数据接口
    public void updateData(){
        // Only once this tab has been shown; until then its lists load when it is.
        if (yiShongDaFragment != null) yiShongDaFragment.updateData();
    }
}

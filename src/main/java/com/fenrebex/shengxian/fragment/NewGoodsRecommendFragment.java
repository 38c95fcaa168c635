/*
 * Shows a four-page goods pager with a row of four labels and four indicator views above it, and
 * keeps the selected label and indicator in step with the current page. onCreateView inflates the
 * layout and marks the first tab, and onActivityCreated then builds the pages and attaches the
 * listeners, so both steps find the views already in place. Tapping a label moves the pager to its
 * page. Each page change, whether from a swipe or a tap, clears every label and indicator and then
 * selects the pair that matches the new page.
 */
package com.fenrebex.shengxian.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.MyPagerAdapter;
import com.fenrebex.shengxian.widget.InsideViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 新品推荐界面
 */
public class NewGoodsRecommendFragment extends BaseFragment {
    private View rootView;
    private InsideViewPager viewPager;
    private TextView tvZhonghe;
    private TextView tvXiaoLiang;
    private TextView tvRenQi;
    private TextView tvPrice;
    /**
     * Indicators pair with labels by index: v1 goes with tvZhonghe (page 0), v2 with tvXiaoLiang
     * (page 1), v3 with tvRenQi (page 2) and v4 with tvPrice (page 3).
     */
    private View v1,v2,v3,v4;

    private List<Fragment> fragments;
    private MyPagerAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(inflater);
        // The pager opens on page 0 without calling onPageSelected for it, so the first label and
        // indicator are marked by hand here.
        tvZhonghe.setSelected(true);
        v1.setSelected(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so viewPager and the labels are already found when the
        // adapter and listeners are attached.
        setAdapter();
        setListeners();
    }

    private void initView(LayoutInflater inflater){
        rootView=inflater.inflate(R.layout.fragment_for_new_goods_recommend,null);
        viewPager= (InsideViewPager) rootView.findViewById(R.id.pagerLayout);
        tvZhonghe= (TextView) rootView.findViewById(R.id.zhong_he);
        tvXiaoLiang= (TextView) rootView.findViewById(R.id.xiao_liang);
        tvRenQi= (TextView) rootView.findViewById(R.id.renqi);
        tvPrice= (TextView) rootView.findViewById(R.id.price);

        v1=rootView.findViewById(R.id.v1);
        v2=rootView.findViewById(R.id.v2);
        v3=rootView.findViewById(R.id.v3);
        v4=rootView.findViewById(R.id.v4);

    }
    private void setAdapter(){
        fragments=new ArrayList<>();
        fragments.add(new NewGoodsInnerFragment());
        fragments.add(new NewGoodsInnerFragment());
        fragments.add(new NewGoodsInnerFragment());
        fragments.add(new NewGoodsInnerFragment());
        // Each page is told its index, which picks the order its goods are listed in.
        for (int i = 0; i < fragments.size(); i++) {
            Bundle args = new Bundle();
            args.putInt("sort", i);
            fragments.get(i).setArguments(args);
        }
        // The child fragment manager makes the four pages belong to this fragment rather than to
        // its activity.
        adapter = new MyPagerAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void setListeners(){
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
                switch (position){
                    case 0:
                        tvZhonghe.setSelected(true);
                        v1.setSelected(true);
                        break;
                    case 1:
                        tvXiaoLiang.setSelected(true);
                        v2.setSelected(true);
                        break;
                    case 2:
                        tvRenQi.setSelected(true);
                        v3.setSelected(true);
                        break;
                    case 3:
                        tvPrice.setSelected(true);
                        v4.setSelected(true);
                        break;
                }
            }
        });
        // All four labels share the onClick below, which tells them apart by view id.
        tvZhonghe.setOnClickListener(this);
        tvXiaoLiang.setOnClickListener(this);
        tvRenQi.setOnClickListener(this);
        tvPrice.setOnClickListener(this);
    }



    /**
     * Clears the selected state on all four indicators and all four labels.
     */
    private void resetColor(){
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
        switch (v.getId()){
            case R.id.zhong_he:
                viewPager.setCurrentItem(0);
                break;
            case R.id.xiao_liang:
                viewPager.setCurrentItem(1);
                break;
            case R.id.renqi:
                viewPager.setCurrentItem(2);
                break;
            case R.id.price:
                viewPager.setCurrentItem(3);
                break;


        }
    }
}

/*
 * Shows the user's orders as six status pages in a ViewPager, each with a tab label and an
 * indicator view. The intent extra "type" ("1" to "6") picks the first page and its highlight.
 * After that, onPageSelected keeps the highlights in step with the page, whether it was swiped or
 * set by a tab tap in onClick. The static index_order flag, checked in onResume, makes the
 * waiting-for-receipt page reload. Leaving from type "2" or "3", by the back key or by the back
 * row, sets MainActivity.index to 2.
 */
package com.fenrebex.shengxian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.MyPagerAdapter;
import com.fenrebex.shengxian.fragment.AllOderFragment;
import com.fenrebex.shengxian.fragment.CancelFragment;
import com.fenrebex.shengxian.fragment.ReceivedFragment;
import com.fenrebex.shengxian.fragment.WaitDealFragment;
import com.fenrebex.shengxian.fragment.WaitPayFragment;
import com.fenrebex.shengxian.fragment.WaitReceiveFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOderForGoodsActivity extends NoBarBaseActivity {


    /**
     * Labels map to pages 0 to 5 in this order: all, wait pay, wait deal, wait receive, received,
     * canceled. v1 to v6 are the matching indicators in the same order.
     */
    private TextView tvAllOder, tvWaitPay, tvCanceled, tvReceived, tvWaitReceive, tvWaitDeal;
    private View v1, v2, v3, v4, v5, v6;
    private ViewPager viewPager;

    private MyPagerAdapter adapter;
    private List<Fragment> fragments;
    private RelativeLayout rlFanHui;

    private TextView searchTv;
    private ImageView iv_message;

    private WaitReceiveFragment waitReceiveFragment;
    /**
     * When this is 1 at onResume, the waiting-for-receipt page reloads. Only onResume reads and
     * resets it in this file.
     */
    public static int index_order = 0;
    public static MyOderForGoodsActivity mo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_oder_for_goods);

        initView();
        setAdapter();
        setListeners();
        setAppointPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before refreshing so one raised flag causes exactly one reload.
        if(index_order==1){
            index_order=0;
            waitReceiveFragment.updateData();
        }
    }

    @Override
    public void onBackPressed() {
        // The same rule is repeated in onClick for the back row, so both ways out leave
        // MainActivity.index the same.
        if(getIntent().getStringExtra("type").equals("2") || getIntent().getStringExtra("type").equals("3")){
            MainActivity.index = 2;
        }
        super.onBackPressed();
    }

    //设置跳转到指定页面的样式
    private void setAppointPage() {
        // Type "n" selects label n, indicator vn and page n-1; for example "4" highlights wait
        // receive and shows page 3. Any other value selects nothing and leaves the pager where it
        // is.
        if (getIntent().getStringExtra("type").equals("1")) {
            tvAllOder.setSelected(true);
            v1.setSelected(true);
            viewPager.setCurrentItem(0);
        }
        if (getIntent().getStringExtra("type").equals("2")) {
            tvWaitPay.setSelected(true);
            v2.setSelected(true);
            viewPager.setCurrentItem(1);
        }
        if (getIntent().getStringExtra("type").equals("3")) {
            tvWaitDeal.setSelected(true);
            v3.setSelected(true);
            viewPager.setCurrentItem(2);
        }
        if (getIntent().getStringExtra("type").equals("4")) {
            tvWaitReceive.setSelected(true);
            v4.setSelected(true);
            viewPager.setCurrentItem(3);
        }
        if (getIntent().getStringExtra("type").equals("5")) {
            tvReceived.setSelected(true);
            v5.setSelected(true);
            viewPager.setCurrentItem(4);
        }
        if (getIntent().getStringExtra("type").equals("6")) {
            tvCanceled.setSelected(true);
            v6.setSelected(true);
            viewPager.setCurrentItem(5);
        }
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.pagerLayout);
        tvAllOder = (TextView) findViewById(R.id.tv_all_order);
        tvWaitPay = (TextView) findViewById(R.id.tv_wait_pay);
        tvWaitDeal = (TextView) findViewById(R.id.tv_wait_deal);
        tvWaitReceive = (TextView) findViewById(R.id.tv_wait_receive);
        tvReceived = (TextView) findViewById(R.id.tv_finish_receive);
        tvCanceled = (TextView) findViewById(R.id.tv_finish_cancel);

        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);
        v3 = findViewById(R.id.v3);
        v4 = findViewById(R.id.v4);
        v5 = findViewById(R.id.v5);
        v6 = findViewById(R.id.v6);

        rlFanHui = (RelativeLayout) getView(R.id.rl_fanhui_my_order);

        searchTv = (TextView) findViewById(R.id.searchEt);

        iv_message= (ImageView) findViewById(R.id.iv_message);
    }

    private void setAdapter() {
        // The order of adds fixes the page indices that setAppointPage, onPageSelected and onClick
        // all rely on.
        fragments = new ArrayList<Fragment>();
        fragments.add(new AllOderFragment());
        fragments.add(new WaitPayFragment());
        fragments.add(new WaitDealFragment());
        // Kept in a field so onResume can refresh this tab directly, the one the manager still
        // holds if there is one.
        waitReceiveFragment=new WaitReceiveFragment();
        fragments.add(waitReceiveFragment);
        for (Fragment f : getSupportFragmentManager().getFragments())
            if (f instanceof WaitReceiveFragment) waitReceiveFragment = (WaitReceiveFragment) f;
        fragments.add(new ReceivedFragment());
        fragments.add(new CancelFragment());

        // The pager takes its pages from this list through the support fragment manager.
        adapter = new MyPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void setListeners() {
        // Highlights follow the current page, so a swipe and a tab tap update them the same way.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Everything is deselected first, so only the pair for the new page remains
                // selected.
                resetColor();
                switch (position) {
                    case 0:
                        tvAllOder.setSelected(true);
                        v1.setSelected(true);
                        break;
                    case 1:
                        tvWaitPay.setSelected(true);
                        v2.setSelected(true);
                        break;
                    case 2:
                        tvWaitDeal.setSelected(true);
                        v3.setSelected(true);
                        break;
                    case 3:
                        tvWaitReceive.setSelected(true);
                        v4.setSelected(true);
                        break;
                    case 4:
                        tvReceived.setSelected(true);
                        v5.setSelected(true);
                        break;
                    case 5:
                        tvCanceled.setSelected(true);
                        v6.setSelected(true);
                        break;
                }

            }

        });
        tvAllOder.setOnClickListener(this);
        tvWaitPay.setOnClickListener(this);
        tvWaitDeal.setOnClickListener(this);
        tvWaitReceive.setOnClickListener(this);
        tvReceived.setOnClickListener(this);
        tvCanceled.setOnClickListener(this);
        rlFanHui.setOnClickListener(this);
        searchTv.setOnClickListener(this);
        iv_message.setOnClickListener(this);
    }

    /**
     * Deselects all six labels and all six indicators.
     */
    private void resetColor() {
        v1.setSelected(false);
        v2.setSelected(false);
        v3.setSelected(false);
        v4.setSelected(false);
        v5.setSelected(false);
        v6.setSelected(false);
        tvAllOder.setSelected(false);
        tvWaitPay.setSelected(false);
        tvCanceled.setSelected(false);
        tvReceived.setSelected(false);
        tvWaitReceive.setSelected(false);
        tvWaitDeal.setSelected(false);
    }


    @Override
    public void onClick(View v) {
        // Tab taps only move the pager; the highlight change happens in onPageSelected.
        switch (v.getId()) {
            case R.id.rl_fanhui_my_order:
                // Same type rule as onBackPressed, applied before finishing.
                if(getIntent().getStringExtra("type").equals("2") || getIntent().getStringExtra("type").equals("3")){
                    MainActivity.index = 2;
                }
                finish();
                break;
            case R.id.searchEt:
                Intent intent=new Intent(MyOderForGoodsActivity.this,SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_message:
                Intent intent2=new Intent(this,MessageActivity.class);
                startActivity(intent2);
                break;
            case R.id.tv_all_order:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_wait_pay:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_wait_deal:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tv_wait_receive:
                viewPager.setCurrentItem(3);
                break;
            case R.id.tv_finish_receive:
                viewPager.setCurrentItem(4);
                break;
            case R.id.tv_finish_cancel:
                viewPager.setCurrentItem(5);
                break;
        }

    }

}

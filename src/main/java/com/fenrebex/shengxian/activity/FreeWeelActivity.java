/*
 * Shows a free-benefits screen with two sections that the user expands or collapses by tapping
 * their headers. The activity is the click listener for both headers. Each tap flips its section
 * between VISIBLE and GONE and swaps the matching header icon.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenrebex.auxiliary.Utils.PersonBarBaseActivity;
import com.fenrebex.shengxian.R;

/**
 * 免费福利
 */

public class FreeWeelActivity extends PersonBarBaseActivity {
    private RelativeLayout rlMyTuiJianMa;
    private RelativeLayout rlMyBirthday;
    private LinearLayout llTuiJianMa;
    private LinearLayout llBirthday;
    /**
     * v1 and v2 are the header icons that onClick swaps when its section is opened or closed.
     */
    private ImageView v1;
    private ImageView v2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_weel);
        setTitleString("免费福利");
        initView();
        setListener();
    }

    private void initView() {
        rlMyTuiJianMa = (RelativeLayout) findViewById(R.id.my_tuijianma);
        rlMyBirthday = (RelativeLayout) findViewById(R.id.my_birthday_well);
        llTuiJianMa = (LinearLayout) findViewById(R.id.ll_tuijianma);
        llBirthday = (LinearLayout) findViewById(R.id.ll_birthday);
        v1 = (ImageView) findViewById(R.id.v1);
        v2 = (ImageView) findViewById(R.id.v2);
    }

    private void setListener() {
        // Only these two headers use the activity as their listener, so onClick handles just their
        // ids.
        rlMyTuiJianMa.setOnClickListener(this);
        rlMyBirthday.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_tuijianma:
                // Any state other than VISIBLE, including INVISIBLE, is treated as closed and
                // opens the section.
                if(llTuiJianMa.getVisibility()==View.VISIBLE){
                    llTuiJianMa.setVisibility(View.GONE);
                    v1.setImageResource(R.mipmap.gengduo);
                }else {
                    llTuiJianMa.setVisibility(View.VISIBLE);
                    v1.setImageResource(R.mipmap.xiajiantou);
                }
                break;
            case R.id.my_birthday_well:
                if(llBirthday.getVisibility()==View.VISIBLE){
                    llBirthday.setVisibility(View.GONE);
                    v2.setImageResource(R.mipmap.gengduo);
                }else {
                    llBirthday.setVisibility(View.VISIBLE);
                    v2.setImageResource(R.mipmap.xiajiantou);
                }
                break;
        }
    }
}

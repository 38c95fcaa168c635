/*
 * Static about screen. setTitleString has to follow setContentView, because the title view only
 * exists once the title-bar layout is set.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;

import com.fenrebex.auxiliary.Utils.PersonBarBaseActivity;
import com.fenrebex.shengxian.R;

/**
 * 关于我们：只有一段介绍文字。
 */
public class AboutUsActivity extends PersonBarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitleString("关于我们");
    }
}

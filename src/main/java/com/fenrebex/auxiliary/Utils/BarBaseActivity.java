/*
 * Loads a shared title-bar layout and places each subclass layout inside its content area. The
 * back control finishes the screen, and setTitleString fills the title text. Every onCreate
 * overwrites the static instance field.
 */
package com.fenrebex.auxiliary.Utils;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.shengxian.R;

/**
 * 基类：带标题栏的Activity。setContentView 把子类的布局放在标题栏（base_title_bar）下面，
 * 标题由 setTitleString 设置，返回键关闭界面。
 */
public class BarBaseActivity extends NoBarBaseActivity {

    /** 最近创建的此类界面 */
    public static BarBaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so NoBarBaseActivity.instance also points to this object.
        instance = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_title_bar);
        // The title-bar layout must be set first, because base_content is looked up in it.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content));
        findViewById(R.id.base_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Works only after setContentView, because base_title exists only inside the title-bar layout.
     */
    public void setTitleString(String title) {
        ((TextView) findViewById(R.id.base_title)).setText(title);
    }

    public void ShowToast(String msg) {
        T.showShort(this, msg);
    }
}

/*
 * Adds another static instance field on top of BarBaseActivity. Creating one of these screens sets
 * the instance fields of NoBarBaseActivity, BarBaseActivity and this class.
 */
package com.fenrebex.auxiliary.Utils;

import android.os.Bundle;

/** 基类：个人中心里带标题栏的Activity（标题栏同 BarBaseActivity） */
public class PersonBarBaseActivity extends BarBaseActivity {

    /** 最近创建的此类界面 */
    public static PersonBarBaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }
}

/*
 * Opens a detail page with the activity_ji_fen_quan_detail_activty layout under the fixed title
 * "积分商城", and has no other behaviour.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;

import com.fenrebex.auxiliary.Utils.PersonBarBaseActivity;
import com.fenrebex.shengxian.R;

//积分详情页
public class JiFenQuanDetailActivty extends PersonBarBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_fen_quan_detail_activty);
        setTitleString("积分商城");

    }

}

/*
 * Lists the items that can be exchanged, using JiFenMallAdapter with the label 积分兑换, and opens
 * JiFenQuanDetailActivty when any row is tapped. The view is built in onCreateView, while the
 * adapter and click listener are set in onActivityCreated, once the view exists.
 */
package com.fenrebex.shengxian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.JiFenQuanDetailActivty;
import com.fenrebex.shengxian.adapters.JiFenMallAdapter;

public class JiFenDuiHuanFragment extends BaseFragment {
    private View rootView;
    private ListView lvJiFenDuiHuan;
    private JiFenMallAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(inflater);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter();
        setListener();
    }

    private void initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_ji_fen_dui_huan, null);
        lvJiFenDuiHuan = (ListView) rootView.findViewById(R.id.lv_jifen_duihuan);
    }
    private void setAdapter() {
        // MyTicketFragment uses the same adapter class with a different label string.
        adapter = new JiFenMallAdapter(getContext(), "积分兑换");
        lvJiFenDuiHuan.setAdapter(adapter);
    }
    private void setListener() {
        lvJiFenDuiHuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the same detail screen; neither position nor id is put in the
                // intent.
                startActivity(new Intent(getContext(), JiFenQuanDetailActivty.class));
            }
        });
    }
}

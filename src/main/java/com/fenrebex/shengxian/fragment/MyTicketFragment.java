/*
 * Shows the user's own 积分券 in a list through JiFenMallAdapter, the adapter class
 * JiFenDuiHuanFragment also uses, here with the label 我的积分券. The adapter is set in
 * onActivityCreated once the inflated view exists; no click listener is set, so tapping a row does
 * nothing.
 */
package com.fenrebex.shengxian.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.JiFenMallAdapter;

public class MyTicketFragment extends BaseFragment {
    private View rootView;
    private ListView lvMyTicket;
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
    }

    private void initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_my_ticket, null);
        lvMyTicket = (ListView) rootView.findViewById(R.id.lv_my_ticket_list);
    }
    private void setAdapter() {
        // Only the label differs from the adapter setup in JiFenDuiHuanFragment.
        adapter = new JiFenMallAdapter(getContext(), "我的积分券");
        lvMyTicket.setAdapter(adapter);
    }
}

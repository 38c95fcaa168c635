/*
 * Base fragment that looks up child views in rootView and keeps one reusable loading dialog. It
 * acts as the click listener that subclasses hand to their views.
 */
package com.fenrebex.auxiliary.Utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 基类Fragment：rootView 由子类在 onCreateView 里赋值，getView(id) 在其中查找控件；
 * 提供加载框，并作为子类控件的点击监听（子类重写onClick）。
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /** 最近创建的Fragment */
    public static BaseFragment instance;
    protected View rootView;
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public <V extends View> V getView(int id) {
        // rootView must be assigned in onCreateView before this is called; while it is null, the
        // lookup throws NullPointerException.
        return rootView.findViewById(id);
    }

    public void ShowDialong(String msg) {
        // The dialog comes back from showLoading and is stored, so later calls reuse it and
        // DismissDialong can find it.
        loadingDialog = NoBarBaseActivity.showLoading(getActivity(), loadingDialog);
    }

    public void DismissDialong() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }
}

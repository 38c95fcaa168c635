/*
 * Base activity for screens without the shared title bar. On creation it records itself in a
 * static field and in mContext. getView casts lookups to whatever type the caller expects. Each
 * activity owns at most one loading dialog, which ShowDialong creates on first use and
 * DismissDialong hides. BaseFragment builds its dialog through the same showLoading method.
 */
package com.fenrebex.auxiliary.Utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.fenrebex.shengxian.R;

/**
 * 基类：界面自带标题栏（或不要标题栏）的Activity。提供加载框、getView、mContext，
 * 并作为子类控件的点击监听（子类重写onClick）。
 */
public class NoBarBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** 最近创建的此类界面（MainActivity.DismissAllAialog用来关闭它的加载框） */
    public static NoBarBaseActivity instance;
    protected Context mContext;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        instance = this;
    }

    public <V extends View> V getView(int id) {
        // The return type is inferred from the assignment. A mismatched target type fails with
        // ClassCastException at the call site.
        return findViewById(id);
    }

    /** 显示加载框（dialog_loading）；已显示时不再重复 */
    public void ShowDialong(String msg) {
        loadingDialog = showLoading(this, loadingDialog);
    }

    /** 关闭加载框；没有显示时什么也不做 */
    public void DismissDialong() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** 子类按需重写 */
    @Override
    public void onClick(View v) {
    }

    /** 加载框：dialog 为空时新建，未显示时显示，返回它（BaseFragment 也用） */
    static Dialog showLoading(Context context, Dialog dialog) {
        if (dialog == null) {
            // The dialog is built only when the caller holds none, so repeated calls reuse one
            // dialog.
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            // With a transparent window background, only the dialog_loading layout is drawn.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Callers must store the result, because a dialog created here is referenced nowhere else.
        return dialog;
    }
}

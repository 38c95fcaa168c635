/*
 * Holds the Activity whose UI thread PayMain uses to deliver the result; subclasses implement both
 * call methods.
 */
package com.fenrebex.shengxian.alipay;

import android.app.Activity;

/**
 * 支付结果回调。PayMain 在 activity 的主线程里调用 call(PayResult)。
 */
public abstract class CallBack {
    public Activity activity;

    public CallBack(Activity activity) {
        this.activity = activity;
    }

    public abstract void call(PayResult payResult);

    public abstract void call(int arg0, Object arg1);
}

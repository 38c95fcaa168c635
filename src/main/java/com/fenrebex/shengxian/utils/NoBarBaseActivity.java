/*
 * Gives each activity instance its own AsyncHttpClient for subclasses to send requests with.
 */
package com.fenrebex.shengxian.utils;

import com.loopj.android.http.AsyncHttpClient;

/** 同 auxiliary 的 NoBarBaseActivity，另带一个直接发请求用的 asyncHttpClient */
public class NoBarBaseActivity extends com.fenrebex.auxiliary.Utils.NoBarBaseActivity {

    protected AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
}

/*
 * Shows one system message as a web page loaded from the server address plus the relative path in
 * the "web" extra. Its back control closes the screen.
 */
package com.fenrebex.shengxian.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.HttpUrl;

/**
 * 系统消息详情：在 WebView 里打开消息的页面。extra "web" 是服务器上的相对路径，
 * 和其他页面、图片一样接在 HttpUrl 的地址后面。
 */
public class SystemMessageActivity extends NoBarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        getView(R.id.rl_fan_hui).setOnClickListener(this);
        WebView webView = (WebView) getView(R.id.wv_system_message);
        webView.loadUrl(new HttpUrl().getIp() + getIntent().getStringExtra("web"));
    }

    @Override
    public void onClick(View v) {
        // The back control is the only view given this listener, so any click here closes the
        // screen.
        finish();
    }
}

package com.fenrebex.shengxian.bean;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Calls of the buyer interface: path is "Controller/action", relative to HttpUrl + "buyer.php/".
 */
public class MyHttpClient {
    private static AsyncHttpClient client = new AsyncHttpClient();

    private static String url(String path) {
        return new HttpUrl().getIp() + "buyer.php/" + path;
    }

    public static void get(String path, RequestParams params, JsonHttpResponseHandler handler) {
        client.get(url(path), params, handler);
    }

    public static void post(String path, RequestParams params, JsonHttpResponseHandler handler) {
        client.post(url(path), params, handler);
    }

    /**
     * post with n = how many times the request is retried when the connection fails (post and
     * get use loopj's default of 5). A client of its own, so the other calls keep theirs.
     */
    public static void post2(String path, RequestParams params, int n, JsonHttpResponseHandler handler) {
        AsyncHttpClient c = new AsyncHttpClient();
        c.setMaxRetriesAndTimeout(n, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
        c.post(url(path), params, handler);
    }
}

/*
 * Pays one order through the Alipay SDK in two steps. Pay posts the order number and amount to url
 * and, only when the reply code is "1", passes the signed order string in "list" to payTask.
 * payTask runs PayTask.pay on a new thread and posts the parsed PayResult back through
 * callBack.activity. Any other code and every connection failure only show a toast, so the
 * callback is never called for them.
 */
package com.fenrebex.shengxian.alipay;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.fenrebex.auxiliary.Utils.T;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付：先向 url（Pay/aliPay）取服务器签好的订单信息，再在子线程里调起支付宝，
 * 结果在主线程交给 CallBack。
 */
public class PayMain {
    private Context context;
    private CallBack callBack;
    private String url;

    public PayMain(Context context, CallBack callBack, String url) {
        this.context = context;
        this.callBack = callBack;
        this.url = url;
    }

    /**
     * price and orderNum are sent unchanged as the text values total_fee and out_trade_no, so
     * formatting them is up to the caller.
     */
    public void Pay(String price, String orderNum) {
        RequestParams params = new RequestParams();
        params.put("out_trade_no", orderNum);
        params.put("total_fee", price);
        new AsyncHttpClient().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // "1" is compared as text, so a numeric 1 in the JSON reply is read by
                    // getString as "1" as well.
                    if ("1".equals(response.getString("code"))) {
                        payTask(response.getString("list"));
                    } else {
                        // Any other code ends the payment here with a toast and no callback.
                        T.showShort(context, "支付失败");
                    }
                } catch (JSONException e) {
                }
            }

            // loopj calls this overload when the error body parses as JSON and the String overload
            // otherwise, so both must show the same message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                T.showShort(context, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(context, "联网失败");
            }
        });
    }

    // 支付宝的调用会阻塞，不能放在主线程
    private void payTask(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // context must be an Activity, since PayTask is built from it; pay blocks this
                // thread until Alipay returns its raw result string.
                final PayResult payResult = new PayResult(new PayTask((Activity) context).pay(orderInfo, true));
                // The result is posted through the callback's activity, not through context, so
                // those two may differ.
                callBack.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.call(payResult);
                    }
                });
            }
        }).start();
    }
}

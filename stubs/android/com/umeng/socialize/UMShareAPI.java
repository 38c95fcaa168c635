// Stand-in for UMeng social's UMShareAPI (QQ/WeChat sign-in). getPlatformInfo authorises with an
// identity made on this machine: an openid generated once per platform and kept in the app's
// SharedPreferences; it calls onComplete (posted on the main looper) with "openid".
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        SharedPreferences sp = activity.getSharedPreferences("umeng_auth", Context.MODE_PRIVATE);
        String key = "openid_" + platform.name();
        String openid = sp.getString(key, null);
        if (openid == null) {
            openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sp.edit().putString(key, openid).apply();
        }
        final Map<String, String> data = new HashMap<>();
        data.put("openid", openid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }
}

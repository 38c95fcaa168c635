/*
 * Moves login state between the static fields of app and the private "login" preferences. Missing
 * keys read as "", so no field is null after getLoginInfo. getUuid reads only the static field, so
 * call getLoginInfo first to see the saved value.
 */
package com.fenrebex.shengxian.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrebex.shengxian.app;

/** 登录信息：app.uuid/username/password/city 存在 SharedPreferences 里；未登录时 uuid 为 "" */
public class UuidUtil {

    private static final String PREFS = "login";

    /** 读出保存的登录信息到 app 的静态字段 */
    public static void getLoginInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        app.uuid = sp.getString("uuid", "");
        app.username = sp.getString("username", "");
        app.password = sp.getString("password", "");
        app.city = sp.getString("city", "");
    }

    /** 保存 app 的静态字段里的登录信息 */
    public static void saveLoginInfo(Context context) {
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("uuid", app.uuid)
                .putString("username", app.username)
                .putString("password", app.password)
                .putString("city", app.city)
                .apply();
    }

    public static String getUuid() {
        return app.uuid;
    }
}

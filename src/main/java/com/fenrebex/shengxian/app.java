/*
 * An Application subclass whose onCreate runs once per process: it starts the share SDK, installs
 * the crash handler, registers the WeChat API and share-platform keys, and then loads login info.
 * Its static fields are process-wide state that activities read when they submit, such as uuid in
 * AddAddressActivity and username in AdviceActivity.
 */
package com.fenrebex.shengxian;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fenrebex.auxiliary.Utils.CrashHandler;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class app extends Application {

    /**
     * Shared static state with no synchronization; activities read these fields when building
     * requests.
     */
    public static String city;
    public static String username;
    public static String password;
    public static String uuid;

    @Override
    public void onCreate() {

        super.onCreate();

        UMShareAPI.get(this);

        initCrash();


        UuidUtil.getLoginInfo(this);

    }

    /**
     * Besides the crash handler, this also creates and registers the WeChat API object and sets
     * the WeChat and QQ share-platform keys.
     */
    private void initCrash() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // The same app id is used to create the API object and to register it on the next line, so
        // the two must stay equal.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * Assigned in initCrash during onCreate and null until then; static so other classes can reach
     * the registered instance.
     */
    public static IWXAPI api;


}

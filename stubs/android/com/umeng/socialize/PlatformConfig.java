// Stand-in for UMeng social's PlatformConfig: keeps the WeChat and QQ keys given at start.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinId, weixinSecret, qqZoneId, qqZoneKey;

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
        weixinSecret = appSecret;
    }

    public static void setQQZone(String appId, String appKey) {
        qqZoneId = appId;
        qqZoneKey = appKey;
    }
}

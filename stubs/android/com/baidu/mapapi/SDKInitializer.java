// Stand-in for the Baidu Map SDK's SDKInitializer: keeps the application context that the map
// stand-ins load resources from (BitmapDescriptorFactory.fromResource).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }
}

// Stand-in for the Baidu Location SDK's LocationClient (the device's location): start() reports
// one BDLocation to the registered listeners, posted on the main looper.
// The place is a setting: system properties shengxian.lat, shengxian.lng, shengxian.city
// (defaults 31.2304, 121.4737, 上海市).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = new BDLocation(
                        Double.parseDouble(System.getProperty("shengxian.lat", "31.2304")),
                        Double.parseDouble(System.getProperty("shengxian.lng", "121.4737")),
                        System.getProperty("shengxian.city", "上海市"));
                for (BDLocationListener l : listeners) l.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}

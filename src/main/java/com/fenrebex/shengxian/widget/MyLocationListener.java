package com.fenrebex.shengxian.widget;

import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.LocationActivity;

/**
 * 定位结果: shows the located city on LocationActivity's city button ("定位失败" when there is
 * none) and stops the location client after the first result.
 */
public class MyLocationListener implements BDLocationListener {

    private final LocationActivity activity;

    public MyLocationListener(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        TextView city = (TextView) activity.findViewById(R.id.location_city);
        if (location == null || location.getCity() == null || location.getCity().isEmpty()) {
            city.setText("定位失败");
        } else {
            city.setText(location.getCity());
        }
        activity.stopBaiduLocation();
    }
}

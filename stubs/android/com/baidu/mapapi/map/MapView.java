// Stand-in for the Baidu Map SDK's MapView: a plain View (no map tiles) that draws the markers, the
// info window and the "my location" icon of its BaiduMap at their projected places, and sends taps to
// the info window, marker and map click listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * onPause and onResume do nothing here, unlike the Baidu SDK's MapView, which pauses and
     * resumes map rendering.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.clear();
    }

    /** Where an icon anchored at its bottom centre stands on the screen, raised by yOffset. */
    private Rect bounds(BitmapDescriptor icon, LatLng position, int yOffset) {
        if (icon == null) return null;
        Point p = map.getProjection().toScreenLocation(position);
        Bitmap b = icon.bitmap;
        int bottom = p.y - yOffset;
        return new Rect(p.x - b.getWidth() / 2, bottom - b.getHeight(), p.x - b.getWidth() / 2 + b.getWidth(), bottom);
    }

    private void draw(Canvas canvas, BitmapDescriptor icon, Rect r) {
        if (r != null && !icon.bitmap.isRecycled()) canvas.drawBitmap(icon.bitmap, r.left, r.top, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay o : map.overlays) {
            Marker m = (Marker) o;
            draw(canvas, m.icon, bounds(m.icon, m.position, 0));
        }
        MyLocationConfiguration config = map.myLocationConfiguration;
        MyLocationData data = map.myLocationData;
        if (map.myLocationEnabled && config != null && data != null) {
            draw(canvas, config.customMarker,
                    bounds(config.customMarker, new LatLng(data.latitude, data.longitude), 0));
        }
        InfoWindow w = map.infoWindow;
        if (w != null) draw(canvas, w.bitmap, bounds(w.bitmap, w.position, w.yOffset));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift counts and all other events are swallowed, so the map never pans or
        // zooms by gesture, unlike the Baidu SDK.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        int x = (int) event.getX(), y = (int) event.getY();
        InfoWindow w = map.infoWindow;
        Rect r = w == null ? null : bounds(w.bitmap, w.position, w.yOffset);
        if (r != null && r.contains(x, y)) {
            if (w.listener != null) w.listener.onInfoWindowClick();
            return true;
        }
        for (int i = map.overlays.size() - 1; i >= 0; i--) {
            Marker m = (Marker) map.overlays.get(i);
            r = bounds(m.icon, m.position, 0);
            if (r != null && r.contains(x, y) && map.markerClickListener != null
                    && map.markerClickListener.onMarkerClick(m)) {
                return true;
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(new Point(x, y)));
        }
        return true;
    }
}

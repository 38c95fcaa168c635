// Stand-in for the Baidu Map SDK's Projection: converts between map positions and screen pixels of
// the MapView, with a flat projection around the map's centre (256 * 2^zoom pixels per 360 degrees).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapStatus status;
    private final int width, height;
    private final double pixelsPerDegree;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
        this.pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(width / 2 + (latLng.longitude - status.target.longitude) * pixelsPerDegree),
                (int) Math.round(height / 2 - (latLng.latitude - status.target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point p) {
        return new LatLng(status.target.latitude - (p.y - height / 2) / pixelsPerDegree,
                status.target.longitude + (p.x - width / 2) / pixelsPerDegree);
    }
}

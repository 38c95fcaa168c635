package com.fenrebex.shengxian.bean;

import java.io.Serializable;

/**
 * A marker on the logistics map: position, picture path (relative to HttpUrl) and label.
 */
public class Info implements Serializable {
    private double latitude;
    private double longitude;
    private String imgId;
    private String name;

    // The callers also pass a person's name and a count; nothing reads them.
    public Info(double latitude, double longitude, String imgId, String name, String person, int count) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.imgId = imgId;
        this.name = name;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getImgId() { return imgId; }
    public String getName() { return name; }
}

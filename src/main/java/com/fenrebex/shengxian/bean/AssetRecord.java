/*
 * Bean for one balance record: money, status and time are kept as text, and two Bitmaps can be
 * attached through their own accessors.
 */
package com.fenrebex.shengxian.bean;

import android.graphics.Bitmap;

/**
 * 余额记录, from Buyer/assetRecord.
 */
public class AssetRecord {
    private String id;
    private String uid;
    private String money;
    private String status;
    private String time;
    private Bitmap bitmap;
    private Bitmap bitmap2;

    /**
     * id and uid have setters but no getters, so they are filled during parsing and not read
     * through this class.
     */
    public void setId(String id) { this.id = id; }
    public void setUid(String uid) { this.uid = uid; }
    public String getMoney() { return money; }
    public void setMoney(String money) { this.money = money; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public Bitmap getBitmap2() { return bitmap2; }
    public void setBitmap2(Bitmap bitmap2) { this.bitmap2 = bitmap2; }
}

/*
 * One flash-sale goods item: id, title, unit, cover, the normal price, the seckill price, the
 * seckill time and repertory. All are strings as received, so comparing the two prices or using
 * the time needs parsing by the caller, which must also allow null.
 */
package com.fenrebex.shengxian.bean;

public class SeckKillGoods {
    private String id;
    private String title;
    private String price;
    private String unit;
    private String seckill_price;
    private String seckill_time;
    private String cover;
    private String repertory;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getSeckill_price() { return seckill_price; }
    public void setSeckill_price(String seckill_price) { this.seckill_price = seckill_price; }
    public String getSeckill_time() { return seckill_time; }
    public void setSeckill_time(String seckill_time) { this.seckill_time = seckill_time; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getRepertory() { return repertory; }
    public void setRepertory(String repertory) { this.repertory = repertory; }
}

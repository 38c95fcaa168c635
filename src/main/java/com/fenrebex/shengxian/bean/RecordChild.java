/*
 * One purchase inside a Record's list_child, holding goods id, title, price, cover and time. Each
 * is the received string, with no parsing or checks.
 */
package com.fenrebex.shengxian.bean;

public class RecordChild {
    private String goods_id;
    private String title;
    private String price;
    private String cover;
    private String time;

    public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}

/*
 * One logistics message: its order id, message id, content, time, and the cover and title of the
 * goods it refers to, each as a received string.
 */
package com.fenrebex.shengxian.bean;

/**
 * 物流消息, from Buyer/logisticsList.
 */
public class WuLiu {
    private String order_id;
    private String id;
    private String content;
    private String time;
    private String goods_cover;
    private String goods_title;

    public void setOrder_id(String order_id) { this.order_id = order_id; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getGoods_cover() { return goods_cover; }
    public void setGoods_cover(String goods_cover) { this.goods_cover = goods_cover; }
    public String getGoods_title() { return goods_title; }
    public void setGoods_title(String goods_title) { this.goods_title = goods_title; }
}

/*
 * A collected goods entry with two ids, its own id and goods_id, plus title, price, unit and
 * cover. MyCollectAdapter shows price as "¥price/unit" and appends cover to the server address.
 */
package com.fenrebex.shengxian.bean;

public class CollectionGoods {
    private String id;
    private String goods_id;
    private String title;
    private String price;
    private String unit;
    private String cover;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getGoods_id() { return goods_id; }
    public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
}

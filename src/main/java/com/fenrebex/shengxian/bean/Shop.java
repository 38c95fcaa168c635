/*
 * One shopping-cart item: its own id, the goods id, title, price, unit, cover and goods_num
 * strings, plus the boolean code. Being Serializable, it can travel in an Intent or Bundle.
 */
package com.fenrebex.shengxian.bean;

import java.io.Serializable;

/**
 * 购物车中的一项, from Shop/shopList. code is the local "checked" mark.
 */
public class Shop implements Serializable {
    private String id;
    private String goods_id;
    private String title;
    private String price;
    private String unit;
    private String cover;
    private String goods_num;
    /**
     * A boolean field starts false, so every new Shop begins unchecked until setCode(true) is
     * called.
     */
    private boolean code;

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
    public String getGoods_num() { return goods_num; }
    public void setGoods_num(String goods_num) { this.goods_num = goods_num; }
    public boolean isCode() { return code; }
    public void setCode(boolean code) { this.code = code; }
}

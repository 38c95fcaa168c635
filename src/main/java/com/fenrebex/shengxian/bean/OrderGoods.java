/*
 * One goods line of an order: id, title, unit, cover, the prices and the count, all as received
 * strings. Being Serializable, it can be put into an Intent or Bundle as it is.
 */
package com.fenrebex.shengxian.bean;

import java.io.Serializable;

/**
 * 订单中的商品; also filled by fastjson through Order.goods.
 */
public class OrderGoods implements Serializable {
    private String goods_id;
    private String title;
    /**
     * price, num and cost_price stay strings; a caller that does arithmetic with them must parse
     * each one and handle null or non-numeric text.
     */
    private String price;
    private String unit;
    private String num;
    private String cover;
    private String cost_price;
    private String is_pj;

    public String getGoods_id() { return goods_id; }
    public void setGoods_id(String goods_id) { this.goods_id = goods_id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getCost_price() { return cost_price; }
    public void setCost_price(String cost_price) { this.cost_price = cost_price; }
    public String getIs_pj() { return is_pj; }
    public void setIs_pj(String is_pj) { this.is_pj = is_pj; }
}

/*
 * Holds one order as plain strings: ids, status values, total price and pieces, day, and the
 * order's goods as a list of OrderGoods. Nothing here parses or checks a value, so callers turn
 * prices and counts into numbers themselves and must allow null for any key the response lacked.
 */
package com.fenrebex.shengxian.bean;

import java.util.List;

/**
 * 订单, filled by hand and by fastjson from Order/order (property names = JSON keys).
 */
public class Order {
    private String id;
    private String order_num;
    private String wl_status;
    private String status;
    private String all_price;
    private String all_pieces;
    private String day;
    private String zzw;
    private String addr_id;
    /**
     * setGoods keeps the list it is given, not a copy, so later changes to that list show through
     * getGoods.
     */
    private List<OrderGoods> goods;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOrder_num() { return order_num; }
    public void setOrder_num(String order_num) { this.order_num = order_num; }
    public String getWl_status() { return wl_status; }
    public void setWl_status(String wl_status) { this.wl_status = wl_status; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getAll_price() { return all_price; }
    public void setAll_price(String all_price) { this.all_price = all_price; }
    public String getAll_pieces() { return all_pieces; }
    public void setAll_pieces(String all_pieces) { this.all_pieces = all_pieces; }
    public String getDay() { return day; }
    public void setDay(String day) { this.day = day; }
    public String getZzw() { return zzw; }
    public void setZzw(String zzw) { this.zzw = zzw; }
    public String getAddr_id() { return addr_id; }
    public List<OrderGoods> getGoods() { return goods; }
    public void setGoods(List<OrderGoods> goods) { this.goods = goods; }
}

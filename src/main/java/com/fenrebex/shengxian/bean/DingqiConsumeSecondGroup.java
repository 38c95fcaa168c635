package com.fenrebex.shengxian.bean;

import java.util.List;

/**
 * 定期消费: one order of the month, filled by fastjson from Buyer/monthOrderList
 * (keys order_num, all_price, time, goods:[{title, price, num}]).
 */
public class DingqiConsumeSecondGroup {
    private String order_num;
    private String all_price;
    private String time;
    private List<DingqiConsumeThridGroup> goods;

    public String getOrder_num() { return order_num; }
    public void setOrder_num(String order_num) { this.order_num = order_num; }
    public String getAll_price() { return all_price; }
    public void setAll_price(String all_price) { this.all_price = all_price; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public List<DingqiConsumeThridGroup> getGoods() { return goods; }
    public void setGoods(List<DingqiConsumeThridGroup> goods) { this.goods = goods; }
}

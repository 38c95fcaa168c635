/*
 * One goods line of a month's order; price and num are kept as text as received, and nothing here
 * multiplies them.
 */
package com.fenrebex.shengxian.bean;

/**
 * 定期消费: one goods of an order (see DingqiConsumeSecondGroup).
 */
public class DingqiConsumeThridGroup {
    private String title;
    private String price;
    private String num;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
}

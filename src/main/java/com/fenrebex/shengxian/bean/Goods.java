/*
 * One goods item with id, title, price, unit, cover path and repertory, all kept as text as
 * received, so any sums on price must parse it first.
 */
package com.fenrebex.shengxian.bean;

public class Goods {
    private String id;
    private String title;
    private String price;
    private String unit;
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
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getRepertory() { return repertory; }
    public void setRepertory(String repertory) { this.repertory = repertory; }
}

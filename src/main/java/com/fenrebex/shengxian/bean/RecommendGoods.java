/*
 * Plain holder of a recommended goods item, keeping its id, cover and title as strings.
 */
package com.fenrebex.shengxian.bean;

public class RecommendGoods {
    private String id;
    private String cover;
    private String title;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}

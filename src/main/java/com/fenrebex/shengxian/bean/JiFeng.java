package com.fenrebex.shengxian.bean;

/**
 * 积分记录, from Buyer/myScore and Buyer/allScoreConvert. time comes as text and is milliseconds
 * (MyJiFenAdapter makes a Date of it straight away).
 */
public class JiFeng {
    private String id;
    private String img;
    private String title;
    private String score;
    private long time;

    public void setId(String id) { this.id = id; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public long getTime() { return time; }
    public void setTime(String time) { this.time = Long.parseLong(time); }
}

/*
 * One review of a goods item: reviewer picture and name, score, text and time, with score and time
 * kept as text.
 */
package com.fenrebex.shengxian.bean;

public class GoodsEvaluate {
    private String pic;
    private String username;
    private String score;
    private String content;
    private String time;

    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}

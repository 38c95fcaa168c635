/*
 * One system message: id, content, time and a web string, all kept exactly as received.
 */
package com.fenrebex.shengxian.bean;

/**
 * 系统消息, from Buyer/systemMsg.
 */
public class XiTongMessage {
    private String id;
    private String content;
    private String time;
    private String web;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getWeb() { return web; }
    public void setWeb(String web) { this.web = web; }
}

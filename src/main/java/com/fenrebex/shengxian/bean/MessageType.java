package com.fenrebex.shengxian.bean;

/**
 * A row of the message centre: icon, kind, latest content and its time.
 */
public class MessageType {
    private int imageId;
    private String title;
    private String content;
    private String time;

    public MessageType(int imageId, String title, String content, String time) {
        this.imageId = imageId;
        this.title = title;
        this.content = content;
        this.time = time;
    }

    public int getImageId() { return imageId; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getTime() { return time; }
}

/*
 * A friend request with its own id, the sender's friend_id, username and picture, a message text
 * and is_agree. All values are text, so the state in is_agree is compared as a string.
 */
package com.fenrebex.shengxian.bean;

public class FriendsRequest {
    private String id;
    private String content;
    private String is_agree;
    private String friend_id;
    private String pic;
    private String username;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getIs_agree() { return is_agree; }
    public void setIs_agree(String is_agree) { this.is_agree = is_agree; }
    public String getFriend_id() { return friend_id; }
    public void setFriend_id(String friend_id) { this.friend_id = friend_id; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
}

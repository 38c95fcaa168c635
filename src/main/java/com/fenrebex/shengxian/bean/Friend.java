/*
 * A friend with id, picture path, username and phone number, all kept as text.
 */
package com.fenrebex.shengxian.bean;

public class Friend {
    private String id;
    private String pic;
    private String username;
    private String tel;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
}

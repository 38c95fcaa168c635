/*
 * A friend's delivery address, with contact name, phone, address, lat, the friend's username and
 * picture path. All values are kept as text as received; pic, like other relative paths, is
 * appended to the server address before loading.
 */
package com.fenrebex.shengxian.bean;

/**
 * 好友地址, filled by fastjson from Shop/addrCart list.friend (property names = JSON keys).
 */
public class FriendAddress {
    private String id;
    private String people;
    private String tel;
    private String address;
    private String lat;
    private String username;
    private String pic;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPeople() { return people; }
    public void setPeople(String people) { this.people = people; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
}

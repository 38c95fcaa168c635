/*
 * Plain bean for one delivery address; every value, is_default included, is kept as text as
 * received, so callers compare strings, not booleans.
 */
package com.fenrebex.shengxian.bean;

/**
 * 收货地址, filled by fastjson from Buyer/myAddr (property names = JSON keys).
 */
public class Address {
    private String id;
    private String people;
    private String tel;
    private String address;
    private String city;
    /**
     * Only text is kept, so any meaning of its values is decided by the code that compares them.
     */
    private String is_default;
    private String dingwei;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPeople() { return people; }
    public void setPeople(String people) { this.people = people; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getIs_default() { return is_default; }
    public void setIs_default(String is_default) { this.is_default = is_default; }
    public String getDingwei() { return dingwei; }
    public void setDingwei(String dingwei) { this.dingwei = dingwei; }
}

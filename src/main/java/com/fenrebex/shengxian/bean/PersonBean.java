/*
 * One friend in the A–Z list, with id, name, picture and two pinyin strings. PinyinComparator
 * sorts by firstPinYin and then pinYin, so firstPinYin should be set; "#" puts the entry after
 * every letter.
 */
package com.fenrebex.shengxian.bean;

/**
 * 好友, an entry of the A-Z friend list.
 */
public class PersonBean {
    private String id;
    private String name;
    private String pic;
    private String pinYin;
    private String firstPinYin;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getPinYin() { return pinYin; }
    public void setPinYin(String pinYin) { this.pinYin = pinYin; }
    public String getFirstPinYin() { return firstPinYin; }
    public void setFirstPinYin(String firstPinYin) { this.firstPinYin = firstPinYin; }
}

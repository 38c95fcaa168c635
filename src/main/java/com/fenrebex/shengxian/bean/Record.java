/*
 * One spending category: id, name, a ratio string, and its purchases as RecordChild items in
 * list_child. ratio is kept as received, so any numeric use must parse it first.
 */
package com.fenrebex.shengxian.bean;

import java.util.List;

/**
 * 消费分类, from Buyer/typeExpense.
 */
public class Record {
    private String id;
    private String name;
    private String ratio;
    private List<RecordChild> list_child;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRatio() { return ratio; }
    public void setRatio(String ratio) { this.ratio = ratio; }
    public List<RecordChild> getList_child() { return list_child; }
    public void setList_child(List<RecordChild> list_child) { this.list_child = list_child; }
}

package com.fenrebex.shengxian.bean;

import java.util.List;

/**
 * 定期消费: a month, with the orders of that month as children.
 */
public class DingqiConsumeFirstGroup {
    private String name;
    private List<DingqiConsumeSecondGroup> childs;

    public DingqiConsumeFirstGroup(String name) { this.name = name; }

    public String getName() { return name; }
    public List<DingqiConsumeSecondGroup> getChilds() { return childs; }
    public void setChilds(List<DingqiConsumeSecondGroup> childs) { this.childs = childs; }
}

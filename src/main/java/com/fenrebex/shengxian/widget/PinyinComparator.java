package com.fenrebex.shengxian.widget;

import com.fenrebex.shengxian.bean.PersonBean;

import java.util.Comparator;

/** Orders friends by first letter A–Z, "#" last, then by pinyin; a null pinyin counts as "". */
public class PinyinComparator implements Comparator<PersonBean> {

    @Override
    public int compare(PersonBean a, PersonBean b) {
        // A "#" entry sorts after every lettered one: comparing "#" with "B" returns 1.
        boolean aOther = "#".equals(a.getFirstPinYin());
        boolean bOther = "#".equals(b.getFirstPinYin());
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        // Case-sensitive letter order; both firstPinYin values must be non-null to get here
        // without an exception.
        int letter = a.getFirstPinYin().compareTo(b.getFirstPinYin());
        if (letter != 0) {
            return letter;
        }
        // For the same letter, the full pinyin decides, ignoring case, so "li" and "Li" compare
        // equal.
        return text(a.getPinYin()).compareToIgnoreCase(text(b.getPinYin()));
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}

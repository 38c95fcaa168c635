/*
 * Backs a grid whose rows are plain TextViews. In mode 1 it shows the name of each ClassTwoType in
 * the list; in any other mode it shows the four fixed labels in SORTS, and the list is not read.
 */
package com.fenrebex.shengxian.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.ClassTwoType;

import java.util.List;

/**
 * Grid of QuickGuideFragment's drop-down panels. Mode 1 shows the second-level categories of the
 * list, mode 2 the four fixed sort orders.
 */
public class OrderAdpter extends BaseAdapter {
    /**
     * The order of these labels gives positions 0 to 3, which the caller receives as the clicked
     * position.
     */
    private static final String[] SORTS = {"综合排序", "销量最高", "价格最低", "价格最高"};

    private Activity activity;
    private final int mode;
    private final List<ClassTwoType> list;

    public OrderAdpter(Activity activity, int mode, List<ClassTwoType> list) {
        this.activity = activity;
        this.mode = mode;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Any mode other than 1 uses SORTS, so both mode 2 and mode 0 give 4 rows.
        return mode == 1 ? list.size() : SORTS.length;
    }

    @Override
    public Object getItem(int position) {
        return mode == 1 ? list.get(position) : SORTS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView, because both a new row and a recycled one are cast
        // to it directly.
        TextView name = (TextView) convertView;
        if (name == null) {
            name = (TextView) View.inflate(activity, R.layout.item_order_grid, null);
        }
        name.setText(mode == 1 ? list.get(position).getName() : SORTS[position]);
        return name;
    }
}

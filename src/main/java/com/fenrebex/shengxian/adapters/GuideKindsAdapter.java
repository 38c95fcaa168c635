/*
 * List adapter for first-level categories. It draws each name as a TextView and highlights the row
 * whose index matches selectedPosition, which starts at 0.
 */
package com.fenrebex.shengxian.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.ClassOneType;

import java.util.List;

/** 分类导航的一级分类: the row at setSelectedPosition is shown as chosen. */
public class GuideKindsAdapter extends BaseAdapter {
    private Activity activity;
    private final List<ClassOneType> list;
    private int selectedPosition = 0;

    public GuideKindsAdapter(Activity activity, List<ClassOneType> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * This does not refresh the list. The caller must call notifyDataSetChanged before the new
     * highlight appears.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is the TextView inflated below, so the root of item_guide_kind must be a
        // TextView.
        TextView name = (TextView) convertView;
        if (name == null) {
            name = (TextView) View.inflate(activity, R.layout.item_guide_kind, null);
        }
        name.setText(list.get(position).getName());
        boolean chosen = position == selectedPosition;
        // Both colours are set on every bind, so a recycled row loses the highlight of the row it
        // showed before.
        name.setBackgroundColor(activity.getResources().getColor(chosen ? R.color.white : R.color.bg));
        name.setTextColor(activity.getResources().getColor(chosen ? R.color.colorPrimary : R.color.black));
        return name;
    }
}

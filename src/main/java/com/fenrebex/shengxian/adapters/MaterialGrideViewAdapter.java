package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.MaterialGoods;

import java.util.HashMap;
import java.util.List;

/**
 * 食材: a check box per material. getIsSelected() holds an entry for every index (all false at
 * first). The select-all box follows the rows: it is checked exactly while every row is; when the
 * user unchecks it, every row is unchecked.
 */
public class MaterialGrideViewAdapter extends BaseAdapter {
    private static HashMap<Integer, Boolean> isSelected = new HashMap<>();

    private Context context;
    private final List<MaterialGoods> list;
    private final CheckBox selectAll;

    public MaterialGrideViewAdapter(Context context, List<MaterialGoods> list, CheckBox selectAll) {
        this.context = context;
        this.list = list;
        this.selectAll = selectAll;
        isSelected = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, false);
        }
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public void notifyDataSetChanged() {
        // Select-all unchecked while every row is checked: the user unchecked it.
        if (!selectAll.isChecked() && allSelected()) {
            for (int i = 0; i < list.size(); i++) {
                isSelected.put(i, false);
            }
        }
        super.notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckBox box = (CheckBox) convertView;
        if (box == null) {
            box = (CheckBox) View.inflate(context, R.layout.item_material, null);
        }
        box.setText(list.get(position).getTitle());
        box.setChecked(isSelected.get(position));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelected.put(position, ((CheckBox) v).isChecked());
                selectAll.setChecked(allSelected());
            }
        });
        return box;
    }

    private boolean allSelected() {
        return !list.isEmpty() && !isSelected.containsValue(false);
    }
}

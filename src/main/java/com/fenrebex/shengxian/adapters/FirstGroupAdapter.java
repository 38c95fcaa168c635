/*
 * Three-level display for an expandable list. Groups are months and children are orders, and each
 * order row builds one text line per goods item inside its own layout. Because the goods lines are
 * plain views added at bind time, they are cleared and rebuilt on every bind. Clicks on a goods
 * line are reported to an optional listener with all three indexes.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrebex.auxiliary.Utils.DateUtils;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.DingqiConsumeFirstGroup;
import com.fenrebex.shengxian.bean.DingqiConsumeSecondGroup;
import com.fenrebex.shengxian.bean.DingqiConsumeThridGroup;

import java.util.ArrayList;

/**
 * 定期消费: months as groups, the orders of a month as children, and each order row listing its
 * goods. Tapping a goods line reports (month, order, goods) positions to the listener.
 */
public class FirstGroupAdapter extends BaseExpandableListAdapter {
    private Context context;
    private final ArrayList<DingqiConsumeFirstGroup> list;
    private OnChildTreeViewClickListener listener;

    public FirstGroupAdapter(Context context, ArrayList<DingqiConsumeFirstGroup> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnChildTreeViewClickListener(OnChildTreeViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every month must have a non-null child list, because it is read directly.
        return list.get(groupPosition).getChilds().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getChilds().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which fits hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled group views are the TextView inflated below, so the root of item_month_group
        // must be a TextView for these casts to work.
        TextView month = (TextView) convertView;
        if (month == null) {
            month = (TextView) View.inflate(context, R.layout.item_month_group, null);
        }
        month.setText(list.get(groupPosition).getName());
        return month;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_month_order, null);
        }
        DingqiConsumeSecondGroup order = list.get(groupPosition).getChilds().get(childPosition);
        ((TextView) convertView.findViewById(R.id.tv_month_order_num)).setText("订单号：" + order.getOrder_num());
        ((TextView) convertView.findViewById(R.id.tv_month_order_price)).setText("¥" + order.getAll_price());
        ((TextView) convertView.findViewById(R.id.tv_month_order_time)).setText(DateUtils.translateDate(Long.valueOf(order.getTime() + "000")));
        LinearLayout goodsLayout = (LinearLayout) convertView.findViewById(R.id.ll_month_order_goods);
        // A recycled order row still holds the goods lines of the order it showed before. Clearing
        // them stops lines from piling up or mixing between orders.
        goodsLayout.removeAllViews();
        for (int i = 0; i < order.getGoods().size(); i++) {
            DingqiConsumeThridGroup goods = order.getGoods().get(i);
            TextView line = new TextView(context);
            // Each goods item becomes one line of title, quantity and price. For example, title
            // Apple, num 2 and price 5 give "Apple  ×2  ¥5".
            line.setText(goods.getTitle() + "  ×" + goods.getNum() + "  ¥" + goods.getPrice());
            line.setTextColor(context.getResources().getColor(R.color.text_grey));
            // These padding values are raw pixels, not dp.
            line.setPadding(0, 4, 0, 4);
            // The loop index is copied into a final local so the click listener can capture it.
            final int goodsPosition = i;
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing until setOnChildTreeViewClickListener has been called.
                    if (listener != null) {
                        listener.onClickPosition(groupPosition, childPosition, goodsPosition);
                    }
                }
            });
            goodsLayout.addView(line);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Called with the month index, the order index and the goods index, in that order.
     */
    public interface OnChildTreeViewClickListener {
        void onClickPosition(int parentPosition, int groupPosition, int childPosition);
    }
}

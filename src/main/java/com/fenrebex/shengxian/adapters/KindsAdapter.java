/*
 * Feeds an ExpandableListView from a list of Record objects. Each Record is a group header showing
 * its name, and each entry of its getList_child list is a child row showing title, ¥ price, a
 * year-month-day date and a cover image. Group and child positions index the outer list and then
 * that Record's child list. IDs are plain positions, and every child is reported as selectable.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.Record;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 二级列表的分类构造
 */
public class KindsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Record> list;
    /**
     * Both inflaters come from the same system service. One is kept for child rows and one for
     * group headers.
     */
    private LayoutInflater childInflater, groupInflater;

    public KindsAdapter(Context context, List<Record> list) {
        super();
        this.context = context;
        this.list = list;
        childInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        groupInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group's child list must be non-null. The same lookup is repeated by
        // getChildrenCount and getChildView.
        return list.get(groupPosition).getList_child().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A new row inflates the consume-record layout and caches its four views in a holder tag.
        // A recycled row reuses that holder, and all four values are rebound below.
        childrenListHolder holder = null;
        if (convertView == null) {
            convertView = childInflater.inflate(R.layout.item_for_consume_record, null);
            holder = new childrenListHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.iv_consume);
            holder.goodsName = (TextView) convertView.findViewById(R.id.tv_Content);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (childrenListHolder) convertView.getTag();
        }
        holder.goodsName.setText(list.get(groupPosition).getList_child().get(childPosition).getTitle());
        holder.goodsPrice.setText("¥" + list.get(groupPosition).getList_child().get(childPosition).getPrice());

        // the stored time is in seconds; append "000" to get milliseconds
        Date d = new Date(Long.parseLong(list.get(groupPosition).getList_child().get(childPosition).getTime() + "000"));
        // Formats in the device's default time zone, so a timestamp near midnight can show a
        // different day on devices in different zones. For example, a stored value of "86400"
        // becomes 86400000 ms, which is one day after the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        holder.time.setText(sdf.format(d));
        // The server prefix and the cover path are concatenated directly, as in the other
        // adapters.
        String path_pic = new HttpUrl().getIp() + list.get(groupPosition).getList_child().get(childPosition).getCover();
        Glide.with(context).load(path_pic).into(holder.pic);


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose Record has an empty child list expands to nothing.
        return list.get(groupPosition).getList_child().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The outer list must be non-null, because there is no null guard here.
        return list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {

        parentGroupHolder holder = null;
        if (convertView == null) {
            convertView = groupInflater.inflate(R.layout.item_for_group_fenlei, null);
            holder = new parentGroupHolder();
            holder.tvKind = (TextView) convertView.findViewById(R.id.tvKinds);
            convertView.setTag(holder);
        } else {
            holder = (parentGroupHolder) convertView.getTag();
        }
        // The header shows only the Record's name, and isExpanded is not used, so expanded and
        // collapsed groups look the same.
        holder.tvKind.setText(list.get(groupPosition).getName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Stable IDs are claimed even though the IDs are just positions, so they hold only while
        // the list is not reordered under the view.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the single group header TextView.
     */
    class parentGroupHolder {
        public TextView tvKind;

    }

    /**
     * Caches the four child-row views so they are looked up only once per inflated row.
     */
    class childrenListHolder {

        public ImageView pic;
        public TextView goodsName, goodsPrice;
        public TextView time;
    }

}

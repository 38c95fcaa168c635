/*
 * Feeds a list with one row per MessageType, in list order, setting each row's icon, title,
 * content and time from the bean. The list is kept by reference, so changes to it show only after
 * the owner calls notifyDataSetChanged.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.MessageType;

import java.util.List;

/** 消息中心: one row per kind (好友添加, 系统消息, 物流消息) with its icon, latest message and time. */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    private final List<MessageType> list;

    public MessageAdapter(Context context, List<MessageType> list) {
        this.context = context;
        this.list = list;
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
        // The position is also the id, so an id follows the row's place in the list, not the
        // message it shows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only new rows are inflated; all four views are
        // set again below, so nothing from the row's earlier position stays on screen.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_message_type, null);
        }
        MessageType type = list.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_message_type_icon)).setImageResource(type.getImageId());
        ((TextView) convertView.findViewById(R.id.tv_message_type_title)).setText(type.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_message_type_content)).setText(type.getContent());
        ((TextView) convertView.findViewById(R.id.tv_message_type_time)).setText(type.getTime());
        return convertView;
    }
}

/*
 * Adapter for friend search results. Each row shows a user's picture, name and phone. Tapping a
 * row opens RequestFriendsActivity with that user's id as friend_id.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.RequestFriendsActivity;
import com.fenrebex.shengxian.bean.Friend;
import com.fenrebex.shengxian.bean.HttpUrl;

import java.util.List;

/** 搜索好友的结果: tapping a row opens RequestFriendsActivity to send that user a friend request. */
public class FriendsAdapter extends BaseAdapter {
    private Context context;
    private final List<Friend> list;

    public FriendsAdapter(Context context, List<Friend> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated; a recycled row's child views are rebound below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_friend_search, null);
        }
        Friend friend = list.get(position);
        Glide.with(context).load(new HttpUrl().getIp() + friend.getPic())
                .into((ImageView) convertView.findViewById(R.id.iv_friend_pic));
        ((TextView) convertView.findViewById(R.id.tv_friend_name)).setText(friend.getUsername());
        ((TextView) convertView.findViewById(R.id.tv_friend_tel)).setText(friend.getTel());
        // The listener is replaced on every bind, so a recycled row opens the friend it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RequestFriendsActivity.class);
                // The entry is read from the list when the row is tapped, not when it is bound.
                intent.putExtra("friend_id", list.get(position).getId());
                // context has to be an Activity. From any other context, startActivity without
                // FLAG_ACTIVITY_NEW_TASK is rejected.
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}

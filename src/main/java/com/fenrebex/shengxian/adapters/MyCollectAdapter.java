/*
 * Shows each CollectionGoods as a SliderView that wraps the item_my_collect layout, with a
 * ViewHolder stored as the slider's tag so the child views are looked up once per new row. Each
 * bind fills title, price and cover, resets the slider with shrink(), and sets a new listener on
 * the delete area that passes the current position to the activity. The list is shared by
 * reference with the activity, which must update it and notify the adapter after a delete.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.MyCollectActivity;
import com.fenrebex.shengxian.bean.CollectionGoods;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.widget.SliderView;

import java.util.List;

/**
 * 我的收藏: one SliderView row per collected goods (cover, title, price/unit); its delete area
 * calls MyCollectActivity.deleteItem, so the context must be a MyCollectActivity.
 */
public class MyCollectAdapter extends BaseAdapter {
    private Context context;
    private final List<CollectionGoods> list;

    public MyCollectAdapter(Context context, List<CollectionGoods> list) {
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
        // The cast holds because this adapter only ever returns SliderView rows, so any recycled
        // view is one of its own.
        SliderView sliderView = (SliderView) convertView;
        ViewHolder holder;
        if (sliderView == null) {
            sliderView = new SliderView(context);
            sliderView.setContentView(View.inflate(context, R.layout.item_my_collect, null));
            // The holder is built from the slider, not the inflated content, so the delete area
            // with id holder is also found by findViewById.
            holder = new ViewHolder(sliderView);
            sliderView.setTag(holder);
        } else {
            holder = (ViewHolder) sliderView.getTag();
        }
        CollectionGoods goods = list.get(position);
        holder.title.setText(goods.getTitle());
        // For price "12.5" and unit "斤" the text is "¥12.5/斤"; both parts are shown as the server
        // sent them.
        holder.price.setText("¥" + goods.getPrice() + "/" + goods.getUnit());
        // cover is a relative path appended to the server address, so "img/a.jpg" becomes the host
        // plus "img/a.jpg".
        Glide.with(context).load(new HttpUrl().getIp() + goods.getCover()).into(holder.cover);
        // Called on every bind, including for recycled rows, so a view that was slid while showing
        // another position is reset as well.
        sliderView.shrink();
        // The listener is replaced on every bind so the captured position matches the goods now
        // shown; one kept from an earlier bind would delete a different item.
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyCollectActivity) context).deleteItem(position);
            }
        });
        return sliderView;
    }

    class ViewHolder {
        ImageView cover;
        TextView title;
        TextView price;
        ViewGroup deleteHolder;

        ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.iv_collect_cover);
            title = (TextView) view.findViewById(R.id.tv_collect_title);
            price = (TextView) view.findViewById(R.id.tv_collect_price);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }
}

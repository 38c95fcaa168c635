/*
 * Grid of recommended goods, each cell showing a cover loaded with Glide from the server address
 * plus the relative path in RecommendGoods, and the goods title. Cells are reused when possible
 * and both views are set on every bind.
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
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.RecommendGoods;

import java.util.List;

/** 为我推荐: grid of recommended dishes, cover and title. */
public class RecommendForMeAdapter extends BaseAdapter {
    /**
     * Only used to inflate rows and to start Glide loads, which follow this context's lifecycle.
     */
    private Context context;
    private final List<RecommendGoods> list;

    public RecommendForMeAdapter(Context context, List<RecommendGoods> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_recommend_goods, null);
        }
        // The list is read twice for the same position; both reads see the same goods, because
        // nothing changes the list during a bind.
        Glide.with(context).load(new HttpUrl().getIp() + list.get(position).getCover())
                .into((ImageView) convertView.findViewById(R.id.iv_recommend_cover));
        ((TextView) convertView.findViewById(R.id.tv_recommend_title)).setText(list.get(position).getTitle());
        return convertView;
    }
}

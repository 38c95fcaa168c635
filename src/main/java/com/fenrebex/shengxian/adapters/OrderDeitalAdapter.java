/*
 * Lists the goods of one order: each OrderGoods row shows a cover loaded with Glide from the
 * server address plus its relative path, then title, price with unit, and count. Rows are reused
 * when possible and every view is set again on each bind.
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
import com.fenrebex.shengxian.bean.OrderGoods;

import java.util.List;

/** 订单详情的商品: cover, title, price/unit and count. */
public class OrderDeitalAdapter extends BaseAdapter {
    private Context context;
    private final List<OrderGoods> list;

    public OrderDeitalAdapter(Context context, List<OrderGoods> list) {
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

    /**
     * getView and findViewById run on every bind, since there is no holder, but the number of
     * goods in one order keeps the cost small.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_order_deital_goods, null);
        }
        // With price "8", unit "kg" and num "3" the row shows "¥8/kg" and "×3".
        OrderGoods goods = list.get(position);
        // The cover URL is the host followed by the relative path, with no separator added,
        // because the host already ends with "/".
        Glide.with(context).load(new HttpUrl().getIp() + goods.getCover())
                .into((ImageView) convertView.findViewById(R.id.iv_order_goods_cover));
        ((TextView) convertView.findViewById(R.id.tv_order_goods_title)).setText(goods.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_order_goods_price)).setText("¥" + goods.getPrice() + "/" + goods.getUnit());
        ((TextView) convertView.findViewById(R.id.tv_order_goods_num)).setText("×" + goods.getNum());
        return convertView;
    }
}

/*
 * Fetches page 0 of recommended new goods for app.city, in the order picked by the "sort"
 * argument, into list, which the inner adapter reads directly; tapping a cell opens
 * GoodsDetailActivity with that goods' id. onActivityCreated sets the adapter and listener before
 * the request, so the response callback always finds an adapter to notify. Each response replaces
 * list rather than adding to it.
 */
package com.fenrebex.shengxian.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.GoodsDetailActivity;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.Goods;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the first page of new goods in a grid whose cells alternate between a left layout and a
 * right layout. The page index given in the arguments ("sort") picks the order, as the tabs of
 * NewGoodsRecommendActivity do: 0 综合, 1 销量, 2 人气, 3 价格.
 */
public class NewGoodsInnerFragment extends BaseFragment {
    private View rootView;
    private GridView gvNewGoods;
    private MyAdapter adapter;
    /**
     * Shared by the adapter and the click listener; grid positions are indexes into this list.
     */
    private List<Goods> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(inflater);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter();
        setListener();
        getItemData();
    }

    private void getItemData() {
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("p", 0);
        params.put("city", app.city);
        // The fragment must be created with an arguments bundle. A missing "sort" key reads as 0
        // and adds no ordering parameter, as does any value other than 1 to 3; sort 3, for
        // example, sends price=1.
        int sort = getArguments().getInt("sort");
        if (sort == 1) {
            params.put("sales", "2");
        } else if (sort == 2) {
            params.put("visitor", "2");
        } else if (sort == 3) {
            params.put("price", "1");
        }
        MyHttpClient.post2("Index/newRmd", params, 1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A code other than "1" leaves list and the grid as they were.
                if (!"1".equals(response.optString("code"))) return;
                JSONArray goodsArray = response.optJSONObject("list").optJSONArray("goods");
                // Clearing first means a repeated response replaces the goods instead of adding
                // duplicates.
                list.clear();
                for (int i = 0; i < goodsArray.length(); i++) {
                    try {
                        Goods goods = new Goods();
                        // A goods lacking title, price, cover or id throws here and is skipped by
                        // the catch, while the others are still added.
                        goods.setTitle(goodsArray.optJSONObject(i).getString("title"));
                        goods.setPrice(goodsArray.optJSONObject(i).getString("price"));
                        goods.setCover(goodsArray.optJSONObject(i).getString("cover"));
                        goods.setId(goodsArray.optJSONObject(i).getString("id"));
                        list.add(goods);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
    private void setAdapter() {
        // The adapter starts on an empty list, so the grid shows nothing until the response fills
        // list.
        adapter = new MyAdapter(getContext());
        gvNewGoods.setAdapter(adapter);
    }
    private void initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_for_new_goods_inner, null);
        gvNewGoods = (GridView) rootView.findViewById(R.id.gv_new_goods);
    }
    private void setListener() {
        gvNewGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                // Grid position maps straight to list, since the grid has no header.
                intent.putExtra("id", list.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * One cell a goods of list, in the order the server gave.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Used to inflate cell layouts and as the Glide context.
         */
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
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

        // 获取数据的类型
        @Override
        public int getItemViewType(int position) {
            // Even positions take type 0, the left layout, and odd ones take type 1, the right
            // layout; position 5 gives 5 % 2 = 1, so it uses the right layout.
            int type = 0;
            if (position % 2 == 0) {// 偶数行
                type = 0;
            }
            if (position % 2 == 1) {// 奇数行
                type = 1;
            }
            return type;
        }

        // 数据的总数  两种布局数据
        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct types from getItemViewType, which must lie in 0 to
            // count - 1, so the grid keeps separate recycle pools for the left and right layouts.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // A recycled convertView always comes from the same type, so its ViewHolder matches
            // the layout of this position; it is filled with this position's goods below.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // 通过layout的type来分离出两个layout
                switch (type) {
                    case 0:
                        // 创建一个 ViewHolder
                        ViewHolder viewHolder = new ViewHolder();
// 为convert view 充气
                        convertView = inflater.inflate(R.layout.item_for_inner_new_goods_gridview_left, null);
                        viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
                        viewHolder.tvTilte = (TextView) convertView.findViewById(R.id.tv_title);
                        viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                        // 给自定义的convert view设置viewHolder
                        convertView.setTag(viewHolder);

                        break;
                    case 1:

                        ViewHolder viewHolder1 = new ViewHolder();
                        convertView = inflater.inflate(R.layout.item_for_inner_new_goods_gridview_right, null);
                        // The right layout uses its own ids ending in 1, but the views go into the
                        // same ViewHolder fields, so the fill step below works for either layout.
                        viewHolder1.iv = (ImageView) convertView.findViewById(R.id.iv_goods_pic1);
                        viewHolder1.tvTilte = (TextView) convertView.findViewById(R.id.tv_title1);
                        viewHolder1.tvPrice = (TextView) convertView.findViewById(R.id.tv_price1);
                        convertView.setTag(viewHolder1);
                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        // 已经存在，就使用这个convert view，取出viewholder
                        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                        break;
                    case 1:
                        ViewHolder viewHolder1 = (ViewHolder) convertView.getTag();
                        break;
                }
            }
            // Both branches leave a ViewHolder in the tag, so one path fills the cell whatever its
            // type.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Goods goods = list.get(position);
            // The image URL is the cover path appended to the base from HttpUrl.getIp(); the price
            // gets a ¥ prefix.
            Glide.with(context).load(new HttpUrl().getIp() + goods.getCover()).into(holder.iv);
            holder.tvTilte.setText(goods.getTitle());
            holder.tvPrice.setText("¥" + goods.getPrice());
            return convertView;
        }
    }

    /**
     * Holds the three views of one cell, whichever of the two layouts it came from, so getView
     * reads them from the tag instead of searching the layout each time.
     */
    public class ViewHolder {
        ImageView iv;
        TextView tvTilte;
        TextView tvPrice;//价格
    }
}

package com.fenrebex.shengxian.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.shengxian.R;

/**
 * Shows a grid of ten cells that alternate between a left layout and a right layout.
 */
public class NewGoodsInnerFragment extends BaseFragment {
    private View rootView;
    private GridView gvNewGoods;
    private MyAdapter adapter;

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
    }
    private void setAdapter() {
        adapter = new MyAdapter(getContext());
        gvNewGoods.setAdapter(adapter);
    }
    private void initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_for_new_goods_inner, null);
        gvNewGoods = (GridView) rootView.findViewById(R.id.gv_new_goods);
    }
    private void setListener() {

    }

    /**
     * The count is fixed at 10, and the items are just their positions; no goods data is bound to
     * the cells.
     */
    private class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 获取数据的类型
        @Override
        public int getItemViewType(int position) {
            // Even positions use type 0 and the left layout; odd positions use type 1 and the
            // right layout. getViewTypeCount must stay 2, or recycling could hand a cell the wrong
            // layout.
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
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // A recycled convertView always comes from the same type, so its ViewHolder matches
            // the layout of this position. The holders are fetched but not filled, so the cells
            // show their layout defaults.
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
                        // The right layout uses its own ids with a "1" suffix; a lookup with the
                        // left ids there would return null.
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
            return convertView;
        }
    }

    public class ViewHolder {
        ImageView iv;
        TextView tvTilte;
        TextView tvPrice;//价格
    }
}

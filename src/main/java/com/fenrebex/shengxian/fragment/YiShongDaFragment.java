/*
 * Shows delivered orders (requested with status 2 and wl_status 3) as a paged list with
 * pull-to-refresh, and each order row holds an inner list of its goods. loadData asks the server
 * for page `page`, and on success setOrderData appends the parsed orders to list_order. The first
 * success creates the adapter; later successes only notify it. Scrolling to the last row while
 * have_data is true moves page forward and loads again, while a pull-to-refresh or updateData
 * clears the list and starts over from page 0. If a request fails or a later page comes back
 * empty, the page step is undone, so the next attempt asks for the same page.
 */
package com.fenrebex.shengxian.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.GoodsDetailActivity;
import com.fenrebex.shengxian.activity.KanWuLiuActivity;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.Order;
import com.fenrebex.shengxian.bean.OrderGoods;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class YiShongDaFragment extends BaseFragment {
    private ListView listView;
    private MyAdapter adapter;
    private View rootView;
    private int page = 0;// 每页数据加载完毕后加1，确定要加载的页数
    private JSONArray list_ary;
    private List<Order> list_order = new ArrayList<>();
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * True until the first "1" response creates the list adapter.
     */
    private boolean is_first = true;
    private boolean have_data = true;// 根据是否有数据来判断是否继续加载下一页
    private boolean is_delete = false;// 判断是否删除了数据，用来对此请求是否有数据进行判断
    private View headerView;
    private TextView tvHint;
    private GifDrawable gd;
    /**
     * The view's own fields must be set here before onActivityCreated uses them in loadData and
     * setListener.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_for_yishongda,null);
        listView = (ListView) rootView.findViewById(R.id.lv_yisongda_list);
        pullToRefreshLayout = (PullToRefreshLayout)rootView.findViewById(R.id.pull_to_refresh4);
        // Needs pullToRefreshLayout to be found first, because it installs the header on it; it
        // also sets tvHint and gd, which the refresh listener uses.
        createRefreshView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every callback in loadData dismisses this dialog.
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        loadData();
        setListener();
    }

    /**
     * 拿到已送达的订单数据
     */
    private void loadData() {
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("uid",app.uuid);
        // Zero-based page index; after two load-mores on a fresh list it is 2.
        params.put("p",page);
        params.put("status",2);
        params.put("wl_status",3);
        MyHttpClient.get("Order/order", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                Log.i("WOLF","data2:"+response.toString());
                try {
                    // Only "0" and "1" are handled; any other code just dismisses the dialog.
                    String code = response.getString("code").toString();
                    // Code "0" shows a toast, ends a refresh and undoes a load-more's page step.
                    if ("0".equals(code)){
                        T.showShort(getContext(),"获取订单失败0");
                        // Guarded so that a failed first page leaves page at 0 rather than -1.
                        if (page > 0) page--;
                        // Re-enables load-more so the next scroll to the end asks for the same
                        // page again.
                        have_data = true;
                        pullToRefreshLayout.setRefreshing(false);
                    }else if ("1".equals(code)){
                        list_ary = response.getJSONArray("list");
                        // Orders are appended whichever branch follows, so an empty array adds
                        // nothing.
                        setOrderData(list_ary);
                        // The first success only creates the adapter and leaves page and have_data
                        // unchanged.
                        if (is_first){
                            setAdapter();
                            is_first = false;
                        } else if (list_ary.length() == 0 && !is_delete){
                            page--;// 如果没有数据了，则加载的页数不变
                            have_data = false;
                        }else {
                            have_data = true;
                        }
                        // The adapter exists by now, because the first "1" response goes through
                        // the is_first branch.
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                if (page > 0) page--;
                have_data = true;
                pullToRefreshLayout.setRefreshing(false);
                T.showShort(getContext(),"联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                if (page > 0) page--;
                have_data = true;
                pullToRefreshLayout.setRefreshing(false);
                T.showShort(getContext(),"获取订单失败1");
            }
        });
    }

    /**
     * Builds one Order per array element, along with its goods. If a JSONException is thrown for
     * any field, that whole order is dropped and the loop moves on to the next element.
     */
    private void setOrderData(JSONArray jsonArray) {
        for (int i = 0;i<jsonArray.length();i++){
            try {
                Order goods = new Order();
                goods.setId(jsonArray.optJSONObject(i).getString("id"));
                goods.setOrder_num(jsonArray.optJSONObject(i).getString("order_num"));
                goods.setWl_status(jsonArray.optJSONObject(i).getString("wl_status"));
                goods.setAll_price(jsonArray.optJSONObject(i).getString("all_price"));
                goods.setAll_pieces(jsonArray.optJSONObject(i).getString("all_pieces"));
                JSONArray jsonArray_goods = jsonArray.optJSONObject(i).optJSONArray("goods");
                List<OrderGoods> orderGoodsList = new ArrayList<>();
                // Each goods entry reads seven string fields into an OrderGoods.
                for (int j = 0;j<jsonArray_goods.length();j++){
                    OrderGoods good = new OrderGoods();
                    good.setGoods_id(jsonArray_goods.optJSONObject(j).getString("goods_id"));
                    good.setTitle(jsonArray_goods.optJSONObject(j).getString("title"));
                    good.setPrice(jsonArray_goods.optJSONObject(j).getString("price"));
                    good.setUnit(jsonArray_goods.optJSONObject(j).getString("unit"));
                    good.setNum(jsonArray_goods.optJSONObject(j).getString("num"));
                    good.setCover(jsonArray_goods.optJSONObject(j).getString("cover"));
                    good.setCost_price(jsonArray_goods.optJSONObject(j).getString("cost_price"));
                    orderGoodsList.add(good);
                }
                goods.setGoods(orderGoodsList);
                list_order.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setAdapter() {
        adapter = new MyAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void setListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with 10 orders, a last visible position of 9 equals count-1, so page
                // goes from 0 to 1. Clearing have_data first stops repeated scroll-state changes
                // from sending more requests before the response sets it again.
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && have_data) {
                    have_data = false;
                    page++;
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh() {
                Log.i("QGF", "onRefresh");
                // Starts the header gif animation for the duration of the refresh.
                gd.start();
                // The list stays disabled until onFinish turns it back on.
                listView.setEnabled(false);
                // The list is cleared and page reset so that the new page 0 replaces the old rows
                // instead of being added after them.
                list_order.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                page = 0;
                loadData();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF", "onDragDistanceChange");
                // Each time percent is 0, the hint text is reset and the gif paused.
                if (percent == 0) {
                    tvHint.setText("鲜儿正在拼命加载中，呼啦啦....");
                    gd.pause();
                }
            }

            @Override
            public void onFinish() {
                Log.i("QGF", "onFinish");
                // The gif is reset as well as stopped, so the next refresh plays it from the
                // start.
                tvHint.setText("刷新完成");
                gd.reset();
                gd.stop();
                Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                listView.setEnabled(true);
                // Lets load-more work again after a refresh, even if an earlier empty page had
                // turned it off.
                have_data = true;
            }
        });
        pullToRefreshLayout.setFinishRefreshToPauseDuration(500);
    }

    private View createRefreshView() {
        headerView = pullToRefreshLayout.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        // The cast expects the layout's GifImageView to hold a GifDrawable; the animation plays at
        // most 10 loops.
        gd = (GifDrawable) gif.getDrawable();
        gd.setLoopCount(10);
        return headerView;
    }
    /**
     * Stores an order row's views in the row's tag, so a recycled row doesn't look them up again.
     */
    public class ViewHolder{
        TextView tvOderNumber;
        TextView tvStatue;
        ListView innerList;
        TextView tvJieSuan;
        TextView tvCheckWuliu;
    }
    /**
     * One row per entry in list_order, read each time a row is drawn, so notifyDataSetChanged is
     * enough after items are added or cleared.
     */
    private class MyAdapter extends BaseAdapter{
        private Context context;
        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list_order.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as a boxed number, not the Order.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null){
                viewHolder = new ViewHolder();
                // Reuses the row layout of the peishongzhong list.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_peishongzhong_list,null);
                viewHolder.innerList = (ListView) convertView.findViewById(R.id.peiShongZhong_inner_list);
                viewHolder.tvOderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
                viewHolder.tvStatue = (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.tvJieSuan = (TextView) convertView.findViewById(R.id.tv_jiesuan);
                viewHolder.tvCheckWuliu = (TextView) convertView.findViewById(R.id.tv_check_wuliu);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvOderNumber.setText("订单号："+list_order.get(position).getOrder_num());
            String wl_status = list_order.get(position).getWl_status();
            // Only wl_status "3" writes the label; any other value leaves the text already in the
            // view.
            if ("3".equals(wl_status)){
                viewHolder.tvStatue.setText("已送达");
            }
            viewHolder.tvJieSuan.setText("共"+list_order.get(position).getAll_pieces()+"件商品 合计：￥"+list_order.get(position).getAll_price());
            // A final copy of the order index for the listener; inside onItemClick, `position` is
            // the goods index. Example: tapping the second goods of the fourth order opens
            // list_order.get(3).getGoods().get(1).
            final int position_order = position;
            // Listeners are set again on every bind, so a recycled row acts on the order it now
            // shows.
            viewHolder.innerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("id",list_order.get(position_order).getGoods().get(position).getGoods_id());
                    startActivity(intent);
                }
            });
            viewHolder.tvCheckWuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), KanWuLiuActivity.class);
                    // Hands the order's id to KanWuLiuActivity under the key "order_id".
                    intent.putExtra("order_id",list_order.get(position).getId());
                    startActivity(intent);
                }
            });
            // A fresh inner adapter for every bind, tied to this order's index.
            InnerAdapter adapter = new InnerAdapter(getContext(),position);
            viewHolder.innerList.setAdapter(adapter);
            return convertView;
        }
    }

    /**
     * Lists the goods of the order at index position1 in list_order, reading that entry each time
     * a row is drawn.
     */
    private class InnerAdapter extends BaseAdapter{
        private Context context;
        private final int position1;

        public InnerAdapter(Context context, int position) {
            this.context = context;
            position1 = position;
        }

        @Override
        public int getCount() {
            return list_order.get(position1).getGoods().size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 viewHolder1;
            if (convertView == null){
                viewHolder1 = new ViewHolder1();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_wait_receive_inner_list,null);
                viewHolder1.goodsPic = (ImageView) convertView.findViewById(R.id.goods_pic);
                viewHolder1.tvGoodsName = (TextView) convertView.findViewById(R.id.goods_name);
                viewHolder1.tvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
                viewHolder1.tvOldPrice = (TextView) convertView.findViewById(R.id.tv_old_price);
                viewHolder1.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(viewHolder1);
            }else {
                viewHolder1 = (ViewHolder1) convertView.getTag();
            }
            viewHolder1.tvGoodsName.setText(list_order.get(position1).getGoods().get(position).getTitle());
            viewHolder1.tvNewPrice.setText("¥"+ list_order.get(position1).getGoods().get(position).getPrice()+"/"+list_order.get(position1).getGoods().get(position).getUnit());
            // Prices are compared as strings, so "5" and "5.00" count as different and the
            // struck-out cost price is shown.
            if (!list_order.get(position1).getGoods().get(position).getPrice().equals(list_order.get(position1).getGoods().get(position).getCost_price())){
                viewHolder1.tvOldPrice.setVisibility(View.VISIBLE);
                viewHolder1.tvOldPrice.setText("¥"+ list_order.get(position1).getGoods().get(position).getCost_price()+"/"+list_order.get(position1).getGoods().get(position).getUnit());
            }else {
                viewHolder1.tvOldPrice.setVisibility(View.GONE);
            }
            viewHolder1.tvCount.setText("×"+ list_order.get(position1).getGoods().get(position).getNum());
            // The cover path is added to the end of the base returned by HttpUrl().getIp().
            String path_pic = new HttpUrl().getIp()+ list_order.get(position1).getGoods().get(position).getCover();
            Glide.with(context).load(path_pic).into(viewHolder1.goodsPic);
            // setFlags replaces the paint's existing flags with strike-through only; it runs even
            // while the view is hidden.
            viewHolder1.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            return convertView;
        }
    }
    /**
     * Stores the views of one goods row in the inner list.
     */
    class ViewHolder1 {
        ImageView goodsPic;
        TextView tvGoodsName;
        TextView tvNewPrice;
        TextView tvOldPrice;
        TextView tvCount;
    }
    //提供刷新数据接口
    public void updateData(){
        // Same reset as onRefresh, but without the gif, disabling the list, or the loading dialog;
        // the new rows arrive later, in loadData's callback.
        list_order.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        page = 0;
        loadData();
    }
}

/*
 * Lists the user's orders that are out for delivery, with pull-to-refresh and load-more paging.
 * loadData requests "Order/order" with the uid, the page number and a status and wl_status of 2.
 * setOrderData turns each returned order and its goods into Order and OrderGoods objects and
 * appends them to list_order. That list is shared by MyAdapter, which draws one row per order, and
 * by a per-row InnerAdapter, which draws that order's goods. Reaching the last row requests the
 * next page, a pull-down clears the list and reloads from page 0, and have_data gates load-more so
 * only one page request is sent at a time.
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

/**
 * @description 配送中
 */
public class PeiShongZhongFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    /**
     * Zero-based page index sent as "p". Load-more increments it before the request, and it is
     * decremented back when that load fails or comes back empty.
     */
    private int page=0;
    private MyAdapter adapter;
    /**
     * Orders gather here across pages and are cleared only on refresh. Both adapters read it by
     * index.
     */
    private List<Order> list_order=new ArrayList<>();
    private JSONArray list_ary;
    /**
     * Stays true until the first code-"1" response creates the adapter. That first response skips
     * the empty-page check below.
     */
    private boolean is_first=true;
    /**
     * Load-more runs only while this is true. It is set false while a load-more is in flight or
     * after an empty page, and set true again on failure, on a non-empty page or when a refresh
     * finishes.
     */
    private boolean have_data=true;
    /**
     * Read only in loadData: when true, an empty page does not end paging.
     */
    private boolean is_delete=false;

    private PullToRefreshLayout pullToRefreshLayout;
    private TextView tvHint;
    /**
     * The header's GIF animation: it starts on refresh, pauses when the drag percent hits 0 and is
     * reset and stopped when the refresh finishes.
     */
    private GifDrawable gd;
    private View headerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(inflater);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading dialog shown here is dismissed at the start of each of the three response
        // callbacks in loadData.
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        loadData();
        setListener();
    }

    private void loadData(){
        // Runs before app.uuid is read into the request parameters.
        UuidUtil.getLoginInfo(getContext());
        RequestParams params=new RequestParams();
        params.put("uid", app.uuid);
        params.put("p",page);
        params.put("status",2);
        params.put("wl_status",2);
        MyHttpClient.get("Order/order", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                Log.i("WOLF","data:"+response.toString());
                try {
                    // Code "1" is success. Code "0" shows a message, ends a refresh and undoes a
                    // load-more's page step.
                    String code=response.getString("code").toString();
                    if ("0".equals(code)){
                        T.showShort(getContext(), "获取订单失败0");
                        if (page>0) page--;
                        have_data=true;
                        pullToRefreshLayout.setRefreshing(false);
                    }else if ("1".equals(code)){
                        // Kept in a field so the empty-page check below can read its length after
                        // parsing.
                        list_ary=response.getJSONArray("list");
                        setOrderData(list_ary);
                        // On the first success the adapter does not exist yet, so it is created
                        // here. Later successes go through the empty-page check instead.
                        if (is_first){
                            setAdapter();
                            is_first=false;
                        }else {
                            // Example: a load-more for page 3 returns an empty list, so page goes
                            // back to 2 and have_data becomes false. Scrolling to the bottom then
                            // sends nothing more until a refresh finishes.
                            if (list_ary.length()==0&&!is_delete){//请求数据的List
                                page--;
                                have_data=false;
                            }else {
                                have_data=true;
                            }
                        }
                        // The adapter is non-null here because the first success always goes
                        // through the is_first branch above.
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.setRefreshing(false);
                    }

                } catch (JSONException e) {

                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                // Undoes a load-more's page step. The page>0 check keeps a failed first load or
                // refresh at page 0. have_data is set true again so scrolling can retry.
                if (page>0) page--;
                have_data=true;
                pullToRefreshLayout.setRefreshing(false);
                T.showShort(getContext(),"联网失败");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                if (page>0) page--;
                have_data=true;
                pullToRefreshLayout.setRefreshing(false);
                T.showShort(getContext(), "获取订单失败1");
            }
        });
    }

    /**
     * 设置订单的基础信息
     * @param jsonArray
     */
    private void setOrderData(JSONArray jsonArray){
        // Each order is parsed in its own try block, so a JSONException from a missing field drops
        // only that order, and later orders still load.
        for (int i=0;i<jsonArray.length();i++){//获取订单数量
            try {
                Order goods=new Order();
                goods.setId(jsonArray.optJSONObject(i).getString("id"));
                goods.setOrder_num(jsonArray.optJSONObject(i).getString("order_num"));
                goods.setWl_status(jsonArray.optJSONObject(i).getString("wl_status"));
                goods.setAll_price(jsonArray.optJSONObject(i).getString("all_price"));
                goods.setAll_pieces(jsonArray.optJSONObject(i).getString("all_pieces"));
                JSONArray goodsArray=jsonArray.optJSONObject(i).optJSONArray("goods");//获取当个订单对应的商品
                List<OrderGoods> orderGoodsList=new ArrayList<>();
                // Each entry in the order's "goods" array becomes one OrderGoods. All fields are
                // kept as strings, prices included.
                for (int j=0;j<goodsArray.length();j++){//获取每个订单对应的商品数量，并且设置订单商品的属性
                    OrderGoods good=new OrderGoods();
                    good.setGoods_id(goodsArray.optJSONObject(j).getString("goods_id"));
                    good.setTitle(goodsArray.optJSONObject(j).getString("title"));
                    good.setPrice(goodsArray.optJSONObject(j).getString("price"));
                    good.setUnit(goodsArray.optJSONObject(j).getString("unit"));
                    good.setNum(goodsArray.optJSONObject(j).getString("num"));
                    good.setCover(goodsArray.optJSONObject(j).getString("cover"));
                    good.setCost_price(goodsArray.optJSONObject(j).getString("cost_price"));
                    orderGoodsList.add(good);
                }
                goods.setGoods(orderGoodsList);
                // Appended rather than replaced, so each new page adds to the orders already
                // shown.
                list_order.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setAdapter(){
        adapter=new MyAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void initView(LayoutInflater inflater){
        rootView=inflater.inflate(R.layout.fragment_for_peishongzhong,null);
        listView= (ListView) rootView.findViewById(R.id.lv_peishongzhong_list);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh4);
        // Needs pullToRefreshLayout, found on the line above, because it installs the refresh
        // header into that layout.
        createRefreshView();

    }
    private void setListener(){
        //列表滑动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with 10 orders listed, a scroll-state change while row 9 is the last
                // visible row loads the next page. have_data is set false first so further scroll
                // events send no duplicate request.
                if (view.getLastVisiblePosition()==view.getCount()-1&&have_data){
                    have_data=false;
                    page++;
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }


        });

        //下拉刷新
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh() {
                Log.i("QGF", "onRefresh");
                // The list is disabled during the reload and turned back on in onFinish.
                gd.start();
                listView.setEnabled(false);
                //重新加载数据
                list_order.clear();
                if (adapter!=null) adapter.notifyDataSetChanged();
                page = 0;
                loadData();
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF", "onDragDistanceChange");
                // When the drag percent reaches 0 the hint text is reset and the GIF is paused.
                if (percent == 0){
                    tvHint.setText("鲜儿正在拼命加载中，呼啦啦....");
                    gd.pause();
                }
            }

            @Override
            public void onFinish() {
                Log.i("QGF", "onFinish");
                tvHint.setText("刷新完成");
                gd.reset();
                gd.stop();
                Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                listView.setEnabled(true);
                // Turns load-more back on, which undoes the have_data=false left by an earlier
                // empty page.
                have_data=true;
            }
        });
        pullToRefreshLayout.setFinishRefreshToPauseDuration(500);
    }

    private View createRefreshView(){
        // setRefreshView returns the header it inflated from layout_head. The hint text and GIF
        // are then found inside that header.
        headerView= pullToRefreshLayout.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        // The cast requires the GifImageView's drawable to be a GifDrawable. Its loop count is
        // capped at 10.
        gd = (GifDrawable) gif.getDrawable();
        gd.setLoopCount(10);
        return headerView;
    }

    /**
     * One row per order in list_order. getItem returns the position itself, not the Order.
     */
    private class MyAdapter extends BaseAdapter{
        private Context context;
        public MyAdapter(Context context){
            this.context=context;
        }
        @Override
        public int getCount() {
            return list_order.size();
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
        public View getView( int position, View convertView, ViewGroup parent) {
            // Row views are found once and cached in the view's tag, so recycled rows skip the
            // findViewById calls.
            ViewHolder viewHolder;
            if (convertView==null){
                viewHolder=new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.item_for_peishongzhong_list,null);
                viewHolder.innerList= (ListView) convertView.findViewById(R.id.peiShongZhong_inner_list);
                viewHolder.tvOderNumber= (TextView) convertView.findViewById(R.id.tv_order_number);
                viewHolder.tvStatue= (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.tvJieSuan= (TextView) convertView.findViewById(R.id.tv_jiesuan);
                viewHolder.tvCheckWuliu= (TextView) convertView.findViewById(R.id.tv_check_wuliu);
                convertView.setTag(viewHolder);
            }else {
                viewHolder= (ViewHolder) convertView.getTag();
            }
            /*订单号*/
            viewHolder.tvOderNumber.setText("订单号："+list_order.get(position).getOrder_num());
           /*订单状态*/
            String wl_status=list_order.get(position).getWl_status();//订单物流状态
            // Both wl_status "1" and "2" show the same label. Any other value leaves the text
            // unchanged.
            if ("1".equals(wl_status)){
                viewHolder.tvStatue.setText("配送中");
            }else if ("2".equals(wl_status)){
                viewHolder.tvStatue.setText("配送中");
            }
            /*结算信息*/
            viewHolder.tvJieSuan.setText("共"+list_order.get(position).getAll_pieces() +
                    "件商品 合计：￥"+list_order.get(position).getAll_price() );

            // A final copy of the order index for the listeners below. Inside onItemClick,
            // position is the tapped goods row within that order.
            final int position_order=position;
            viewHolder.innerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent=new Intent(getActivity(),GoodsDetailActivity.class);
                    intent.putExtra("id",list_order.get(position_order).getGoods().get(position).getGoods_id());
                    startActivity(intent);
                }
            });

            viewHolder.tvCheckWuliu.setOnClickListener(new View.OnClickListener() {//物流界面
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), KanWuLiuActivity.class);
                    // Opens the delivery-tracking screen, passing the order's id as "order_id".
                    intent.putExtra("order_id", list_order.get(position_order).getId());
                    startActivity(intent);
                }
            });

            // A new InnerAdapter is built on every bind and tied to this order's index, so the
            // inner list always shows this order's goods.
            InnerAdapter adapter =new InnerAdapter(getContext(),position);
            viewHolder.innerList.setAdapter(adapter);
            return convertView;
        }
    }

    public class ViewHolder {
        ListView innerList;
        TextView tvOderNumber;
        TextView tvStatue;
        TextView tvJieSuan;
        TextView tvCheckWuliu;
    }

    /**
     * 内部商品的适配器
     */
    private class InnerAdapter extends BaseAdapter {
        private Context context;
        /**
         * Index into list_order of the order whose goods this adapter lists.
         */
        private final int position1;
        public InnerAdapter(Context context,int position){
            this.context=context;
            this.position1=position;
        }
        @Override
        public int getCount() {
            // Counts only the goods of order position1.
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
            if (convertView==null){
                viewHolder1=new ViewHolder1();
                convertView=LayoutInflater.from(context).inflate(R.layout.item_for_wait_receive_inner_list,null);
                viewHolder1.goodsPic= (ImageView) convertView.findViewById(R.id.goods_pic);
                viewHolder1.tvGoodsName= (TextView) convertView.findViewById(R.id.goods_name);
                viewHolder1.tvNewPrice= (TextView) convertView.findViewById(R.id.tv_new_price);
                viewHolder1.tvOldPrice= (TextView) convertView.findViewById(R.id.tv_old_price);
                viewHolder1.tvCount= (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(viewHolder1);
            } else {
                viewHolder1= (ViewHolder1) convertView.getTag();
            }
            viewHolder1.tvGoodsName.setText(list_order.get(position1).getGoods().get(position).getTitle());
            viewHolder1.tvNewPrice.setText("¥"+list_order.get(position1).getGoods().get(position).getPrice()+"/"+list_order.get(position1).getGoods().get(position).getUnit());
            // The old price shows only when the price string differs from cost_price. The compare
            // is on text, so "5.0" and "5" count as different and both are shown.
            if (!list_order.get(position1).getGoods().get(position).getPrice().equals(list_order.get(position1).getGoods().get(position).getCost_price())){
                viewHolder1.tvOldPrice.setVisibility(View.VISIBLE);
                viewHolder1.tvOldPrice.setText("¥"+list_order.get(position1).getGoods().get(position).getCost_price()+
                        "/"+list_order.get(position1).getGoods().get(position).getUnit());
            }else {
                viewHolder1.tvOldPrice.setVisibility(View.GONE);
            }
            viewHolder1.tvCount.setText("×"+list_order.get(position1).getGoods().get(position).getNum());

            // The image URL is the host from HttpUrl with the cover path added directly after it.
            String path_pic=new HttpUrl().getIp()+list_order.get(position1).getGoods().get(position).getCover();
            Glide.with(context).load(path_pic).into(viewHolder1.goodsPic);
            // The strike-through is applied on every bind, whether or not the old price is
            // visible.
            viewHolder1.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线
            return convertView;
        }
    }

    class ViewHolder1{
        ImageView goodsPic;
        TextView tvGoodsName;
        TextView tvNewPrice;
        TextView tvOldPrice;
        TextView tvCount;
    }
}

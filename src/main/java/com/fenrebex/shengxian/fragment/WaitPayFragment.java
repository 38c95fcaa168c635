/*
 * Shows the user's orders that are waiting for payment in a paged, pull-to-refresh list, and lets
 * each order be paid or cancelled. Data comes from a GET to Order/order with status 5 and passes
 * through setOrderData into the shared list_order, which both adapters read by index. MyAdapter
 * draws one row per order and gives each row a nested list that an InnerAdapter fills from that
 * order's goods. page and have_data together drive paging: scrolling to the bottom raises page and
 * loads more, while a refresh or a successful cancel clears list_order and starts again from page
 * 0. onCreateView must run before onActivityCreated, because the first load and the listeners use
 * the views it finds.
 */
package com.fenrebex.shengxian.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.ChoosePayStyleActivity;
import com.fenrebex.shengxian.activity.GoodsDetailActivity;
import com.fenrebex.shengxian.activity.MyOderForGoodsActivity;
import com.fenrebex.shengxian.activity.OrderDeitalActivity;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.Order;
import com.fenrebex.shengxian.bean.OrderGoods;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class WaitPayFragment extends BaseFragment {

    private View rootView;
    private View headerView;
    private ListView listView;
    private MyAdapter adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    private TextView tvHint;
    private GifDrawable gd;
    /**
     * Zero-based page index sent as p. It is raised before each scroll load and lowered again when
     * that page comes back empty or the string-failure handler runs.
     */
    private int  page=0;
    /**
     * Holds the last page received, so the success handler can check its length after parsing.
     */
    private JSONArray list_ary;
    /**
     * Holds every order loaded so far, across pages, in server order. List row positions, the
     * dialog position and the cancel position all index into it directly.
     */
    private List<Order> list_order=new ArrayList<>();
    /**
     * True until the first successful page arrives. That page creates the adapter instead of
     * notifying it, and it never touches page or have_data.
     */
    private boolean is_first=true;
    /**
     * Gates scroll loading: while true, the next bottom scroll asks for page+1. For example, with
     * page 1 loaded, a scroll sets page to 2 and clears this flag. An empty page 2 puts page back
     * to 1 and leaves the flag false, so scrolling does nothing until a refresh finishes or a
     * cancel succeeds.
     */
    private boolean have_data=true;
    /**
     * Read only when an empty later page arrives; while it is false, that empty page is undone.
     */
    private boolean is_delete=false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and builds the refresh header, filling the view fields that
        // onActivityCreated relies on.
        initView(inflater);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Whichever handler of the first request runs dismisses this loading dialog.
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        loadData();
        setListener();

    }
    /**获取订单信息*/
    private void loadData(){
        // Runs before the uid parameter is taken from app.uuid.
        UuidUtil.getLoginInfo(getContext());
        RequestParams params=new RequestParams();
        params.put("uid", app.uuid);
        params.put("p",page);
        // Status 5 is the fixed filter for this tab; page picks which slice the server returns.
        params.put("status", 5);
        MyHttpClient.get("Order/order", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                DismissDialong();
                try {
                    // The code field decides the branch: "0" reports failure and "1" appends the
                    // list. Any other value, or a missing field caught below, leaves both the list
                    // and the refresh view as they are.
                    String code=response.getString("code").toString();
                    if ("0".equals(code)){
                        T.showShort(getContext(),"获取订单失败0");
                        pullToRefreshLayout.setRefreshing(false);//刷新视图消失
                    }else if ("1".equals(code)){
                        list_ary=response.getJSONArray("list");
                        // Orders are appended, so a refresh or a cancel must clear list_order
                        // before calling loadData.
                        setOrderData(list_ary);
                        if (is_first){//是否是第一次加载
                            setAdapter();//初始化适配
                            is_first=false;
                        }else{
                            // An empty later page means there are no more orders, so the page
                            // number goes back and a later load asks for the same page again.
                            if (list_ary.length()==0&&!is_delete){
                                page--;
                                have_data=false;
                            }else{
                                have_data=true;
                            }
                            adapter.notifyDataSetChanged();
                        }
                        pullToRefreshLayout.setRefreshing(false);//刷新视图消失
                    }
                }   catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                DismissDialong();
                pullToRefreshLayout.setRefreshing(false);//刷新视图消失
                T.showShort(getContext(), "联网失败");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                pullToRefreshLayout.setRefreshing(false);//刷新视图消失
                // A failed scroll load gives its page back, so the next scroll asks for it again.
                if (!have_data){
                    page--;
                    have_data=true;
                }
                T.showShort(getContext(),"获取订单失败1");
            }
        });
    }
    /**对jsonArray进行解析,并存放到Order对象中*/
    private void setOrderData(JSONArray jsonArray) {
        for (int i = 0; i <jsonArray.length() ; i++) {
            try {
                Order goods=new Order();
                goods.setId(jsonArray.optJSONObject(i).getString("id"));
                goods.setOrder_num(jsonArray.optJSONObject(i).getString("order_num"));
                goods.setWl_status(jsonArray.optJSONObject(i).getString("wl_status"));
                goods.setAll_price(jsonArray.optJSONObject(i).getString("all_price"));
                goods.setAll_pieces(jsonArray.optJSONObject(i).getString("all_pieces"));
                goods.setDay(jsonArray.optJSONObject(i).getString("day"));
                goods.setZzw(jsonArray.optJSONObject(i).getString("zzw"));
                JSONArray goodsArray =jsonArray.optJSONObject(i).optJSONArray("goods");
                if (goodsArray==null) goodsArray=new JSONArray();
                List<OrderGoods> orderGoodsList=new ArrayList<OrderGoods>();
                for (int j = 0; j < goodsArray.length(); j++) {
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
                list_order.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**设置listView适配*/
    private void setAdapter(){
        // Created once, on the first successful load; later loads only notify it. Until then
        // adapter is null, which onRefresh checks.
        adapter = new MyAdapter(getContext());
        listView.setAdapter(adapter);
    }
    private void initView(LayoutInflater inflater) {
        // Inflated without a parent, so onCreateView can return it for the fragment framework to
        // attach.
        rootView = inflater.inflate(R.layout.fragment_for_wait_deal, null);
        listView = (ListView) rootView.findViewById(R.id.lv_wait_deal_list);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh4);
        // Needs pullToRefreshLayout, so it runs after the lookup above.
        createRefreshView();
    }
    /**
     * Wires scroll paging, row clicks and the pull-to-refresh callbacks; it is called once, right
     * after the first request is sent.
     */
    private void setListener(){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // have_data is cleared before the request so repeated scroll-state changes at the
                // bottom do not start a second request for the next page. Only a non-empty page or
                // a refresh sets it again, or a failed request gives it back.
                if (view.getLastVisiblePosition() ==(view.getCount() -1)){//滑到底部
                    if(have_data){
                        have_data=false;
                        page++;
                        loadData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(getContext(), OrderDeitalActivity.class);
                // The row position indexes list_order directly, which holds only while the list
                // has no header views.
                intent.putExtra("id",list_order.get(i).getId());
                getActivity().startActivity(intent);
            }
        });
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh() {
                Log.i("QGF", "onRefresh");// pull down to refresh
                gd.start();
                // The list stays disabled during the reload and is enabled again in onFinish.
                listView.setEnabled(false);
                // Clearing must happen before loadData because loadData appends. The adapter may
                // still be null if no load has succeeded yet.
                list_order.clear();
                if (adapter!=null) adapter.notifyDataSetChanged();
                // Page 0 starts again from the first slice; onFinish sets have_data back.
                page=0;
                loadData();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF", "onDragDistanceChange");
                // At zero drag percent the header is back at rest, so its hint is reset and the
                // animation paused.
                if (percent == 0) {
                    tvHint.setText("鲜儿正在拼命加载中，呼啦啦....");
                    gd.pause();
                }
            }

            @Override
            public void onFinish() {
                Log.i("QGF", "onFinish");
                tvHint.setText("刷新完成");
                // Reset rewinds the animation before stop halts it, leaving it ready for the next
                // pull.
                gd.reset();
                gd.stop();
                Toast.makeText(getContext(),"刷新成功",Toast.LENGTH_SHORT).show();
                listView.setEnabled(true);
                // Reopens scroll loading after any refresh, even one whose last page was empty.
                have_data=true;
            }
        });
        pullToRefreshLayout.setFinishRefreshToPauseDuration(500);

    }

    /**
     * Installs the refresh header and keeps its hint text and GIF drawable in fields for the
     * refresh callbacks to use.
     */
    private View createRefreshView() {
        // The header layout must contain a tv_hint text and a gif image whose drawable is a
        // GifDrawable, or the cast below fails.
        headerView = pullToRefreshLayout.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);

        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        gd = (GifDrawable) gif.getDrawable();
        // Limits the header animation to 10 loops per start.
        gd.setLoopCount(10);

        return headerView;
    }
    //显示取消订单对话框
    private void showQuXiaoDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog picDialog = builder.create();
        // The dialog is shown first; its window is then configured and given the custom view.
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);// 背景透明
        View v = View.inflate(getContext(), R.layout.dialog_wolf_test, null);
        picDialog.setCanceledOnTouchOutside(true);
        //获取屏幕宽高
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // Width is 90 percent of the screen, truncated: a 1080-pixel-wide display gives 972.
        lParams.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(lParams);

        window.setContentView(v);
        TextView tvContent=(TextView)v.findViewById(R.id.tv_dialog_content);
        tvContent.setText("主人，你真的确定不要这个宝贝了么？～(｡•ˇ‸ˇ•｡)");
        TextView tvNo=(TextView)v.findViewById(R.id.tv_dialog_no);
        tvNo.setText("不,点错了");
        TextView tvYes=(TextView)v.findViewById(R.id.tv_dialog_yes);
        tvYes.setText("对，不想要");
        RelativeLayout button = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
        RelativeLayout button2 = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
        button2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // position is the row index captured when the dialog opened.
                cancelOrder(position);
                picDialog.dismiss();

            }
        });
    }

    /**
     * Posts the order id to Order/cancelOrder. On code "1" it clears list_order and reloads from
     * page 0 with have_data set, so the list is rebuilt from what the server now returns. On "0"
     * or a network failure the list is left as it is.
     */
    private void cancelOrder(int position) {
        RequestParams params=new RequestParams();
        // The id is read when the request is built, from the order at that row.
        params.put("id",list_order.get(position).getId());
        MyHttpClient.post("Order/cancelOrder", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                DismissDialong();
                try {
                    String code=response.getString("code").toString();
                    if ("0".equals(code)){
                        Toast.makeText(getContext(),"取消订单失败0",Toast.LENGTH_SHORT).show();
                    }else if ("1".equals(code)){
                        Toast.makeText(getContext(),"取消订单成功",Toast.LENGTH_LONG).show();
                        list_order.clear();
                        // adapter is non-null here, because a row had to be drawn for the dialog
                        // to open.
                        adapter.notifyDataSetChanged();
                        have_data=true;
                        page=0;
                        loadData();
                    }
                }   catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                DismissDialong();
                T.showShort(getContext(), "联网失败");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                Toast.makeText(getContext(), "联网失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Draws one row per order in list_order. getItem returns the position, not the order, so
     * callers read list_order themselves.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        public MyAdapter(Context context) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holder pattern: the views are looked up once per inflated row and reused through the
            // tag.
            ViewHolder viewHolder=null;
            if (convertView==null){
                viewHolder=new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_wait_deal, null);
                viewHolder.innerList = (ListView) convertView.findViewById(R.id.my_wait_deal_list);
                viewHolder.tvOderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
                viewHolder.tvStatue = (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.tvJieSuan = (TextView) convertView.findViewById(R.id.tv_jiesuan);
                viewHolder.tvCheckWuliu = (TextView) convertView.findViewById(R.id.tv_check_wuliu);
                viewHolder.tv_order_delete = (TextView) convertView.findViewById(R.id.tv_order_delete);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder) convertView.getTag();
            }
            viewHolder.tvOderNumber.setText("订单号："+list_order.get(position).getOrder_num());
            // Status and button texts are fixed, since this tab only shows orders awaiting
            // payment.
            viewHolder.tvStatue.setText("待支付");
            // Example: all_pieces "3" and all_price "45.00" show as 共3件商品 合计：￥45.00.
            viewHolder.tvJieSuan.setText("共"+list_order.get(position).getAll_pieces()+"件商品 合计：￥"+list_order.get(position).getAll_price());
            viewHolder.tvCheckWuliu.setText("去支付");
            viewHolder.tv_order_delete.setText("取消订单");
            //去支付
            viewHolder.tvCheckWuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Listeners are set on every bind because a recycled row may now show another
                    // order, and position is the row being drawn. The pay screen gets the order's
                    // total, ids, day, zzw, goods list and type "2". After that the host context
                    // is cast to MyOderForGoodsActivity and finished, so the fragment must live in
                    // that activity or the cast throws.
                    Intent intent1=new Intent(getContext(), ChoosePayStyleActivity.class);
                    intent1.putExtra("total",list_order.get(position).getAll_price());
                    intent1.putExtra("addr_id",list_order.get(position).getAddr_id());
                    intent1.putExtra("day",list_order.get(position).getDay());
                    intent1.putExtra("zzw",list_order.get(position).getZzw());
                    intent1.putExtra("id",list_order.get(position).getId());
                    intent1.putExtra("order_num",list_order.get(position).getOrder_num());
                    intent1.putExtra("list", (Serializable)list_order.get(position).getGoods());
                    intent1.putExtra("type","2");
                    startActivity(intent1);
                    ((MyOderForGoodsActivity)context).finish();
                }
            });
            viewHolder.tv_order_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showQuXiaoDialog(position);
                }
            });
            // The outer index is copied because the inner click handler's own position parameter
            // shadows it and means the goods index.
            final int  position_order= position;
            viewHolder.innerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent intent=new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("id",list_order.get(position_order).getGoods().get(position).getGoods_id());
                    startActivity(intent);
                }
            });
            // A new InnerAdapter on each bind ties the nested list to this row's order, so a
            // recycled row does not keep the previous order's goods.
            final InnerAdapter adapter=new InnerAdapter(getContext(),position);
            viewHolder.innerList.setAdapter(adapter);
            return convertView;
        }
    }
    /**
     * Lists the goods of one order, fixed at construction as position1. It reads list_order live,
     * so it shows whatever order sits at that index now.
     */
    private class InnerAdapter extends BaseAdapter {
        private final int position1;
        private Context context;
        public InnerAdapter(Context context,int position) {
            this.context = context;
            this.position1 = position;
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
            // Holder pattern again: each goods row's views are looked up once and kept in its tag.
            ViewHolder1 viewHolder1=null;
            if (convertView==null){
                viewHolder1=new ViewHolder1();
                convertView=LayoutInflater.from(context).inflate(R.layout.item_for_wait_receive_inner_list,null);
                viewHolder1.goodsPic=(ImageView)convertView.findViewById(R.id.goods_pic);
                viewHolder1.tvGoodsName=(TextView)convertView.findViewById(R.id.goods_name);
                viewHolder1.tvNewPrice=(TextView)convertView.findViewById(R.id.tv_new_price);
                viewHolder1.tvOldPrice=(TextView)convertView.findViewById(R.id.tv_old_price);
                viewHolder1.tvCount=(TextView)convertView.findViewById(R.id.tv_count);
                convertView.setTag(viewHolder1);
            } else{
                viewHolder1 = (ViewHolder1) convertView.getTag();
            }
            viewHolder1.tvGoodsName.setText(list_order.get(position1).getGoods().get(position).getTitle());
            // Shows the price per unit; for example, price "12.5" and unit "kg" give ¥12.5/kg.
            viewHolder1.tvNewPrice.setText("¥"+list_order.get(position1).getGoods().get(position).getPrice()+"/" +list_order.get(position1).getGoods().get(position).getUnit());
            // Strings are compared, not amounts, so "10" and "10.00" count as different and the
            // cost price is shown.
            if (!list_order.get(position1).getGoods().get(position).getPrice().equals(list_order.get(position1).getGoods().get(position).getCost_price())){
                viewHolder1.tvOldPrice.setText("¥"+list_order.get(position1).getGoods().get(position).getCost_price()+"/" +list_order.get(position1).getGoods().get(position).getUnit());
            }else {
                viewHolder1.tvOldPrice.setVisibility(View.GONE);
            }
            viewHolder1.tvCount.setText("×"+list_order.get(position1).getGoods().get(position).getNum());
            // The cover path is appended to the server address from HttpUrl to form the image URL
            // that Glide loads into the row.
            String path_pic=new HttpUrl().getIp()+list_order.get(position1).getGoods().get(position).getCover();
            Glide.with(context).load(path_pic).into(viewHolder1.goodsPic);
            // Sets the paint flags to strike-through only, so the cost price reads as crossed out.
            viewHolder1.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
            return convertView;
        }
    }

    /**
     * Caches the views of one goods row, stored in that row's tag.
     */
    class ViewHolder1 {
        ImageView goodsPic;
        TextView tvGoodsName;
        TextView tvNewPrice;
        TextView tvOldPrice;
        TextView tvCount;

    }
    /**
     * Caches the views of one order row, including its nested goods list.
     */
    public class ViewHolder {
        ListView innerList;
        TextView tvOderNumber;
        TextView tvStatue;
        TextView tvJieSuan;
        TextView tvCheckWuliu;
        TextView tv_order_delete;

    }
}

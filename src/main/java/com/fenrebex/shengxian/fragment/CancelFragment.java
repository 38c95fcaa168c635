/*
 * Shows the user's orders that the server returns for status 4, one page at a time, each order row
 * holding its own list of goods. The views are built in onCreateView, and onActivityCreated then
 * starts the first request and attaches the listeners. Every request appends parsed orders to
 * list_order, which both adapters read directly. The fields page, have_data and is_first are
 * shared by the scroll, refresh, delete and refund paths to decide which page to request and
 * whether more loading is allowed. Pull-to-refresh, deletion and refund all clear list_order and
 * reload from page 0.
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
import com.fenrebex.shengxian.activity.GoodsDetailActivity;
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
 * The adapter is created only after the first successful load. Until then, the pull-to-refresh and
 * delete paths must tolerate a null adapter.
 */
public class CancelFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    private PullToRefreshLayout pullToRefreshLayout;
    private View headerView;
    private TextView tvHint;
    private GifDrawable gd;
    private MyAdapter adapter;
    /**
     * Page index sent as "p". It starts at 0, is raised by one for each scroll load, and is
     * lowered again when that load comes back empty or fails.
     */
    private int page=0;
    /**
     * The most recently received page. It is kept only so the success handler can check its length
     * after parsing.
     */
    private JSONArray list_ary;
    /**
     * The accumulated orders across all loaded pages. MyAdapter and InnerAdapter index into it, so
     * clearing it must be followed by notifyDataSetChanged.
     */
    private List<Order> list_order=new ArrayList<>();
    /**
     * True until the first page with code "1" arrives. That reply creates the adapter instead of
     * notifying it, so it never goes through the empty-page check.
     */
    private boolean is_first=true;
    /**
     * Gate for scroll loading. It is set false when a scroll load starts, so repeated scroll
     * events cannot send duplicate requests, and it is set true again when a page with rows
     * arrives, a refresh finishes, or a delete or refund succeeds.
     */
    private boolean have_data=true;
    /**
     * When true, an empty page is not treated as the end of the list.
     */
    private boolean is_delete=false;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views must exist before onActivityCreated, because loadData and setListener both use
        // listView and pullToRefreshLayout.
        initView(inflater);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading dialog opened here is dismissed at the start of each loadData callback.
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        loadData();
        setListener();
    }

    private void loadData() {
        // Runs before app.uuid is read for the request parameters.
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("p",page);
        // The fixed status parameter makes the server return only the orders this list shows.
        params.put("status",4);
        MyHttpClient.get("Order/order", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    // Codes "0" and "1" are the only ones handled; any other code leaves the list
                    // as it is.
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(getContext(), "获取订单失败0");
                        pullToRefreshLayout.setRefreshing(false);
                    } else if ("1".equals(code)) {
                        list_ary = response.getJSONArray("list");
                        setOrderData(list_ary);
                        // Later pages reuse the adapter created here, which already reads
                        // list_order, so a notify is enough to show the appended rows.
                        if (is_first){
                            setAdapter();
                            is_first=false;
                        }else {
                            // Worked example: page is 2 and a scroll raises it to 3. An empty
                            // reply sets page back to 2 and leaves have_data false, so the scroll
                            // listener stops requesting until a refresh or a delete resets the
                            // flag.
                            if (list_ary.length()==0&&!is_delete){
                                page--;
                                have_data=false;
                            }else {
                                have_data=true;
                            }
                            adapter.notifyDataSetChanged();
                        }
                        pullToRefreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                pullToRefreshLayout.setRefreshing(false);
                T.showShort(getContext(), "联网失败");
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                pullToRefreshLayout.setRefreshing(false);
                // A failed scroll load gives its page back, so the next scroll asks for it again.
                if (!have_data){
                    page--;
                    have_data=true;
                }
                T.showShort(getContext(), "获取订单失败1");
            }
        });
    }

    /**
     * Appends one Order per JSON entry to list_order without clearing it, so callers must clear
     * the list before reloading page 0. An entry missing any required string field is skipped
     * whole, because getString throws and the catch is outside the inner loop; an entry without a
     * "goods" array is shown with no goods.
     */
    private void setOrderData(JSONArray jsonArray) {
        // Each entry is parsed into a fresh Order before anything is added, so a throw partway
        // through drops only that entry.
        for (int i=0;i<jsonArray.length();i++){
            try {
                Order goods=new Order();
                goods.setId(jsonArray.optJSONObject(i).getString("id"));
                goods.setOrder_num(jsonArray.optJSONObject(i).getString("order_num"));
                goods.setWl_status(jsonArray.optJSONObject(i).getString("wl_status"));
                goods.setAll_price(jsonArray.optJSONObject(i).getString("all_price"));
                goods.setAll_pieces(jsonArray.optJSONObject(i).getString("all_pieces"));
                JSONArray goodsArray=jsonArray.optJSONObject(i).optJSONArray("goods");
                if (goodsArray==null) goodsArray=new JSONArray();
                List<OrderGoods> orderGoodsList=new ArrayList<>();
                // Goods are parsed with the same required fields as the order, so one incomplete
                // goods entry drops its whole order.
                for (int j=0;j<goodsArray.length();j++){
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
                // Reached only once every field of the order and all of its goods have parsed.
                list_order.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setAdapter() {
        // The adapter holds no copy of the data; it reads list_order on each call.
        adapter=new MyAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void initView(LayoutInflater inflater) {
        // Inflated without a parent, so the layout's root layout parameters are not applied here.
        rootView = inflater.inflate(R.layout.fragment_for_cancel, null);
        listView = (ListView) rootView.findViewById(R.id.lv_wait_deal_list);
        //下拉刷新控件
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh4);
        // Must run after pullToRefreshLayout is assigned. It installs the header on that widget
        // and fills gd and tvHint, which the refresh listener uses.
        createRefreshView();
    }
    private void setListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on any scroll state change while the last row is visible. For example,
                // with 10 orders the load starts when position 9 is on screen and have_data is
                // still true.
                if (view.getLastVisiblePosition() == view.getCount() - 1&&have_data) {
                    have_data=false;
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
                // Starts the header GIF that onFinish later resets and stops.
                gd.start();
                // Row clicks are blocked while the list is emptied and reloaded, and onFinish
                // enables them again.
                listView.setEnabled(false);
                // The list must be cleared before page 0 is reloaded, because setOrderData only
                // appends.
                list_order.clear();
                // The adapter is still null if no page has loaded successfully yet.
                if (adapter!=null) adapter.notifyDataSetChanged();
                page=0;
                loadData();
            }

            //下拉过程中下拉距离发生改变
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF", "onDragDistanceChange");
                // At zero percent the header text is reset and the GIF paused, so the next pull
                // starts from the initial state.
                if (percent == 0) {
                    tvHint.setText("鲜儿正在拼命加载中，呼啦啦....");
                    gd.pause();
                }
            }

            //结束刷新时的回调事件
            @Override
            public void onFinish() {
                Log.i("QGF", "onFinish");
                tvHint.setText("刷新完成");
                gd.reset();
                gd.stop();
                Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                listView.setEnabled(true);
                // Re-enables scroll loading even if an earlier empty page had turned it off.
                have_data=true;
            }
        });

        pullToRefreshLayout.setFinishRefreshToPauseDuration(500);
    }


    //创建下拉刷新的headerview
    private View createRefreshView() {
        // The widget returns the inflated header, and the hint text and GIF are looked up inside
        // it.
        headerView = pullToRefreshLayout.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        // The cast requires the GifImageView in layout_head to carry a GifDrawable as its
        // drawable.
        gd = (GifDrawable) gif.getDrawable();
        // Caps how many times the GIF repeats after start() is called.
        gd.setLoopCount(10);
        return headerView;
    }

    /*
    删除订单接口
     */
    private void delOrder(String id) {
        // Only the order id is sent; no user id goes with the delete request.
        RequestParams params = new RequestParams();
        params.put("id", id);
        MyHttpClient.get("Order/delOrder", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(getContext(), "删除订单失败");
                    } else if ("1".equals(code)) {
                        // The whole list is reloaded from page 0 instead of removing one row, so
                        // list indices match the server again. The adapter exists here because the
                        // dialog can only be opened from a list row.
                        list_order.clear();
                        adapter.notifyDataSetChanged();
                        page=0;
                        have_data=true;
                        loadData();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(getContext(), "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                T.showShort(getContext(), "联网失败");
            }
        });
    }

    /*
    退款接口
     */
    private void Refund(String id) {
        // Uses the same request and reload pattern as delOrder, against the refund endpoint.
        RequestParams params = new RequestParams();
        params.put("id", id);
        MyHttpClient.get("Order/refund", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(getContext(), "确认收货失败");
                    } else if ("1".equals(code)) {
                        // On success the list and paging state are reset and page 0 is fetched
                        // again.
                        list_order.clear();
                        adapter.notifyDataSetChanged();
                        page=0;
                        have_data=true;
                        loadData();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(getContext(), "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                T.showShort(getContext(), "联网失败");
            }
        });
    }

    //确认删除对话框
    private void showDeleteDialog(final int position) {
        // The order id is read from list_order when confirm is pressed, not when the dialog opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog picDialog = builder.create();
        // The window content is set after show(), which replaces the default layout the dialog
        // installs on its first show.
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        View v = View.inflate(getContext(), R.layout.dialog_wolf_test, null);
        picDialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // The dialog is 90 percent of the display width; for example, a 1080 px wide display gives
        // 972.
        lParams.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(lParams);
        window.setContentView(v);
        ((TextView) v.findViewById(R.id.tv_dialog_content)).setText("确认删除这个订单么，删除了可就在列表中看不到了哦......");
        ((TextView) v.findViewById(R.id.tv_dialog_no)).setText("不删了");
        ((TextView) v.findViewById(R.id.tv_dialog_yes)).setText("心已定");
        // The cancel and confirm buttons share their ids with the refund dialog, because both
        // inflate dialog_wolf_test and only the texts differ.
        RelativeLayout button = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
        RelativeLayout button2 = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delOrder(list_order.get(position).getId());
                picDialog.dismiss();
            }
        });
    }
    //退款对话框
    private void showTuiKuanDialog(final int position) {
        // Built the same way as showDeleteDialog, but confirming calls Refund for the order at
        // position.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        View v = View.inflate(getContext(), R.layout.dialog_wolf_test, null);
        picDialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(lParams);
        window.setContentView(v);
        ((TextView) v.findViewById(R.id.tv_dialog_content)).setText("亲，请再次确认是否收到退款，否则财物两空的哦～");
        ((TextView) v.findViewById(R.id.tv_dialog_no)).setText("还没有诶");
        ((TextView) v.findViewById(R.id.tv_dialog_yes)).setText("收到了耶");
        RelativeLayout button = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
        RelativeLayout button2 = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Refund(list_order.get(position).getId());
                picDialog.dismiss();
            }
        });
    }

    /**
     * Caches the views of one order row, so a recycled row skips findViewById.
     */
    public  class ViewHolder{
        ListView innerList;
        TextView tvOderNumber;
        TextView tvStatue;
        TextView tvJieSuan;
        TextView tvCheckWuliu;
        TextView tvOrderDelete;
    }
    /**
     * Binds one order row per entry in list_order, each row with its own nested goods list.
     */
    private class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter( Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list_order.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index rather than the Order; callers look up list_order themselves.
            return  position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_cancel_list, null);
                viewHolder.innerList= (ListView) convertView.findViewById(R.id.my_order_inner_list);
                viewHolder.tvOderNumber= (TextView) convertView.findViewById(R.id.tv_order_number);
                viewHolder.tvStatue= (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.tvJieSuan= (TextView) convertView.findViewById(R.id.tv_jiesuan);
                viewHolder.tvCheckWuliu= (TextView) convertView.findViewById(R.id.tv_check_wuliu);
                viewHolder.tvOrderDelete= (TextView) convertView.findViewById(R.id.tv_order_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvOderNumber.setText(list_order.get(position).getOrder_num());
            String wl_status=list_order.get(position).getWl_status();
            viewHolder.tvJieSuan.setText("共"+list_order.get(position).getAll_pieces()+"件商品 合计：￥"+list_order.get(position).getAll_price());
            // Only wl_status "6" shows the waiting text with no delete action; every other value
            // shows the delete action.
            if ("6".equals(wl_status)){
                viewHolder.tvStatue.setText("退款中");
                viewHolder.tvCheckWuliu.setVisibility(View.VISIBLE);
                viewHolder.tvCheckWuliu.setText("等待退款");
                viewHolder.tvOrderDelete.setVisibility(View.GONE);
            }else {
                viewHolder.tvStatue.setText("退款成功");
                viewHolder.tvCheckWuliu.setVisibility(View.GONE);
                viewHolder.tvOrderDelete.setVisibility(View.VISIBLE);
                // The listener is attached again on each bind, so a recycled row opens the dialog
                // for its current position, not a stale one.
                viewHolder.tvOrderDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(position);
                    }
                });
            }
            // A final copy of the row index is kept because the click callback's own position
            // parameter, the goods index, hides the outer one.
            final int position_order=position;
            viewHolder.innerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent=new Intent(getActivity(),GoodsDetailActivity.class);
                    // The clicked goods' id is passed to the detail screen as the extra "id".
                    intent.putExtra("id",list_order.get(position_order).getGoods().get(position).getGoods_id());
                    startActivity(intent);
                }
            });

            // A new InnerAdapter is created on every bind and tied to this row's order index, so a
            // recycled row never shows another order's goods.
            InnerAdapter adapter=new InnerAdapter(getContext(),position);
            viewHolder.innerList.setAdapter(adapter);
            return convertView;
        }
    }
    /**
     * Lists the goods of one order, chosen by position1, reading them from list_order on each
     * call.
     */
    private class InnerAdapter extends BaseAdapter {

        private Context context;
        private final int  position1;

        public InnerAdapter( Context context,int  position1) {
            this.context = context;
            this.position1=position1;
        }

        @Override
        public int getCount() {
            // This count follows list_order at call time, so it relies on list_order still holding
            // an order at position1.
            return list_order.get(position1).getGoods().size();
        }

        @Override
        public Object getItem(int position) {
            return  position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 viewHolder1;
            if (convertView == null) {
                viewHolder1 = new ViewHolder1();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_wait_receive_inner_list, null);
                viewHolder1.goodsPic= (ImageView) convertView.findViewById(R.id.goods_pic);
                viewHolder1.tvGoodsName= (TextView) convertView.findViewById(R.id.goods_name);
                viewHolder1.tvNewPrice= (TextView) convertView.findViewById(R.id.tv_new_price);
                viewHolder1.tvOldPrice= (TextView) convertView.findViewById(R.id.tv_old_price);
                viewHolder1.tvCount= (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(viewHolder1);
            } else {
                viewHolder1 = (ViewHolder1) convertView.getTag();
            }
            viewHolder1.tvGoodsName.setText(list_order.get(position1).getGoods().get(position).getTitle());
            viewHolder1.tvNewPrice.setText("¥"+ list_order.get(position1).getGoods().get(position).getPrice()+"/"+list_order.get(position1).getGoods().get(position).getUnit());
            // Prices are compared as strings. For example, price "8", cost_price "10" and unit
            // "box" show "¥8/box" with "¥10/box" struck through; equal strings hide the old price.
            if (! list_order.get(position1).getGoods().get(position).getPrice().equals(list_order.get(position1).getGoods().get(position).getCost_price())){
                viewHolder1.tvOldPrice.setVisibility(View.VISIBLE);
                viewHolder1.tvOldPrice.setText("¥"+list_order.get(position1).getGoods().get(position).getCost_price()+"/"+ list_order.get(position1).getGoods().get(position).getUnit());

            }else {
                viewHolder1.tvOldPrice.setVisibility(View.GONE);
            }
            viewHolder1.tvCount.setText("×"+list_order.get(position1).getGoods().get(position).getNum());
            // The cover path from the server is appended to the host prefix from HttpUrl to form
            // the image URL that Glide loads.
            String path_pic=new HttpUrl().getIp()+list_order.get(position1).getGoods().get(position).getCover();
            Glide.with(context).load(path_pic).into(viewHolder1.goodsPic);
            // The strike-through is applied on every bind, so recycled rows keep it whether or not
            // the old price is visible.
            viewHolder1.tvOldPrice.getPaint()
                    .setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
            return convertView;
        }
    }
    /**
     * Caches the views of one goods row inside an order.
     */
    class ViewHolder1 {
        ImageView goodsPic;
        TextView tvGoodsName;
        TextView tvNewPrice;
        TextView tvOldPrice;
        TextView tvCount;
    }
}

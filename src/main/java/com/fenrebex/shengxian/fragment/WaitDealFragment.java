/*
 * Shows the signed-in user's orders with status 1 as a paged list, each row holding its own nested
 * list of goods. loadData asks the server for the current page and appends the parsed orders to
 * list_order, which both adapters read directly. A scroll to the last row asks for the next page,
 * a pull-to-refresh clears the list and starts again from page 0, and a confirmed cancel posts the
 * order id and then reloads from page 0. The fields page, have_data and is_first are shared by
 * these paths and decide which page is asked for and whether another load may start.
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
import com.fenrebex.shengxian.activity.OrderDeitalActivity;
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
 * Views are built in onCreateView and the listeners are set in onActivityCreated, so the header
 * drawable and hint text exist before any refresh callback uses them.
 */
public class WaitDealFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    /**
     * Zero-based page index sent as "p"; it goes up by one for each scroll load and goes back to 0
     * on refresh or cancel.
     */
    private int page = 0;
    /**
     * Grows as pages arrive and is emptied only by refresh or a successful cancel, so row
     * positions index it directly.
     */
    private List<Order> list_order = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * True until the first successful reply, which creates the adapter instead of notifying it.
     */
    private boolean is_first = true;
    private TextView tvHint;
    private GifDrawable gd;
    private JSONArray list_ary;
    /**
     * Gate for scroll loading: it is cleared before a scroll request is sent, so further scroll
     * events send nothing until a reply, refresh finish or cancel sets it back to true.
     */
    private boolean have_data = true;
    private boolean is_delete = false;
    private View headerView;
    private PullToRefreshLayout pullToRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView sets rootView, so it must run before the return.
        initView(inflater);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading dialog is closed by DismissDialong in every reply handler of loadData.
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        loadData();
        setListener();
    }

    private void loadData() {
        // Runs before app.uuid is read for the "uid" parameter.
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("p", page);
        params.put("status", 1);
        // Asks for orders with status 1 on the current page; the reply is read from its "code"
        // string.
        MyHttpClient.get("Order/order", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    // Code "0" is a server-side failure; the list is left as it was and only the
                    // refresh spinner is stopped.
                    if ("0".equals(code)) {
                        T.showShort(getContext(), "获取订单失败0");
                        pullToRefreshLayout.setRefreshing(false);
                    } else if ("1".equals(code)) {
                        list_ary = response.getJSONArray("list");
                        setOrderData(list_ary);
                        // The first reply builds the adapter; later replies only notify it,
                        // because setOrderData has already appended to the list the adapter reads.
                        if (is_first) {
                            setAdapter();
                            is_first = false;
                        } else {
                            // An empty later page means the end was reached. Example: a scroll at
                            // page 0 raises page to 1; if that page has no rows, page goes back to
                            // 0 and have_data stays false, so more scrolling sends no request.
                            if (list_ary.length() == 0 && !is_delete) {
                                page--;
                                have_data = false;
                            }else {
                                have_data = true;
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
                // Unlike the string-body failure below, this path does not step page back.
                DismissDialong();
                pullToRefreshLayout.setRefreshing(false);
                T.showShort(getContext(), "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                pullToRefreshLayout.setRefreshing(false);
                // A failed scroll load gives its page back, so the next scroll asks for it again.
                if (!have_data) {
                    page--;
                    have_data = true;
                }
                T.showShort(getContext(), "获取订单失败1");
            }

        });



    }


    /**
     * Each order is parsed in its own try, so a missing field drops only that order and the loop
     * goes on with the next one. Any missing field in one of its goods also drops the whole order,
     * because getString throws from inside the inner loop.
     */
    private void setOrderData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Order goods = new Order();
                goods.setId(jsonArray.optJSONObject(i).getString("id"));
                goods.setOrder_num(jsonArray.optJSONObject(i).getString("order_num"));
                goods.setWl_status(jsonArray.optJSONObject(i).getString("wl_status"));
                goods.setAll_price(jsonArray.optJSONObject(i).getString("all_price"));
                goods.setAll_pieces(jsonArray.optJSONObject(i).getString("all_pieces"));
                // optJSONArray yields null when "goods" is absent; the order is then shown with
                // no goods.
                JSONArray goodsArray = jsonArray.optJSONObject(i).optJSONArray("goods");
                if (goodsArray == null) goodsArray = new JSONArray();
                List<OrderGoods> orderGoodsList = new ArrayList<>();
                for (int j = 0; j < goodsArray.length(); j++) {
                    OrderGoods good = new OrderGoods();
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
                // Appends rather than replaces, which is how successive pages pile up in one list.
                list_order.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    private void setAdapter() {
        // MyAdapter keeps no copy of the data; its count is the size of list_order at each call.
        adapter = new MyAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void initView(LayoutInflater inflater) {
        // Inflated with no parent, so the fragment container does not attach it here; onCreateView
        // returns it.
        rootView = inflater.inflate(R.layout.fragment_for_wait_deal, null);
        listView = (ListView) rootView.findViewById(R.id.lv_wait_deal_list);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh4);
        // Binds the refresh header and fills tvHint and gd, which the refresh listener uses later.
        createRefreshView();
    }

    private void setListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll-state change. Example: with 10 rows, seeing row 9 while
                // have_data is true clears have_data, raises page and loads once; the cleared flag
                // stops repeat requests while that one is pending.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)&&have_data) {
                    have_data = false;
                    page++;
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getContext(), OrderDeitalActivity.class);
                // Row index i maps straight onto list_order, because the list view has no header
                // rows; the pull header belongs to the refresh layout.
                intent.putExtra("id", list_order.get(i).getId());
                getActivity().startActivity(intent);
            }
        });
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh() {
                Log.i("QGF", "onRefresh");
                gd.start();
                // The list stays disabled from here until onFinish, so rows are not tapped while
                // the list is empty.
                listView.setEnabled(false);
                // The list is cleared and the adapter notified before the reload, so the first
                // page replaces the old rows instead of adding to them.
                list_order.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                page = 0;
                loadData();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF", "onDragDistanceChange");
                // percent 0 means the header is fully hidden again, so the hint text is reset and
                // the animation paused for the next pull.
                if (percent == 0) {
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
                // Scroll loading is allowed again after a refresh, even if an earlier scroll had
                // reached the end.
                have_data = true;
            }
        });
        pullToRefreshLayout.setFinishRefreshToPauseDuration(500);
    }

    private View createRefreshView() {
        headerView = pullToRefreshLayout.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        // The header's GifImageView is expected to hold a GifDrawable, which this cast needs.
        gd = (GifDrawable) gif.getDrawable();
        // Limits the animation to ten runs of the GIF.
        gd.setLoopCount(10);
        return headerView;
    }


    private class MyAdapter extends BaseAdapter {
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
            // Returns the position, not the Order; callers read list_order themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates its views once and keeps them in a ViewHolder tag; a reused row
            // takes them from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_wait_deal, null);
                viewHolder.innerList = (ListView) convertView.findViewById(R.id.my_wait_deal_list);
                viewHolder.tvOderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
                viewHolder.tvStatue = (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.tvJieSuan = (TextView) convertView.findViewById(R.id.tv_jiesuan);
                viewHolder.tvCheckWuliu = (TextView) convertView.findViewById(R.id.tv_check_wuliu);
                viewHolder.tv_order_delete = (TextView) convertView.findViewById(R.id.tv_order_delete);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvOderNumber.setText("订单号：" + list_order.get(position).getOrder_num());
            String wl_statue = list_order.get(position).getWl_status();
            // Every row shows the same status text, whatever wl_status holds, and the delete
            // action stays hidden.
            viewHolder.tvStatue.setText("待发货");
            viewHolder.tv_order_delete.setVisibility(View.GONE);
            // Summary line built from the order's piece count and total price, for example "共3件商品
            // 合计：￥25.00".
            viewHolder.tvJieSuan.setText("共" + list_order.get(position).getAll_pieces() + "件商品" + " 合计：￥" + list_order.get(position).getAll_price());
            viewHolder.tvCheckWuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click opens the cancel confirmation for this row's order index, not an
                    // order id.
                    showQuXiaoDialog(position);
                }
            });
            // Kept because the inner click listener's own position parameter shadows the outer
            // one; this copy picks the order, the inner one picks the goods item.
            final int position_order = position;
            viewHolder.innerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("id", list_order.get(position_order).getGoods().get(position).getGoods_id());
                    startActivity(intent);
                }
            });

            // A fresh InnerAdapter is set on each bind, so a reused row never shows a previous
            // order's goods.
            InnerAdapter adapter = new InnerAdapter(getContext(), position);
            viewHolder.innerList.setAdapter(adapter);
            return convertView;
        }
    }

    /**
     * Holds one order row's views so that reused rows skip findViewById.
     */
    public class ViewHolder {
        ListView innerList;
        TextView tvOderNumber;
        TextView tvStatue;
        TextView tvJieSuan;
        TextView tvCheckWuliu;
        TextView tv_order_delete;
    }

    /**
     * 内部的ListView的Adapter
     */
    private class InnerAdapter extends BaseAdapter {
        private Context context;
        /**
         * Index of the outer order whose goods this adapter shows; every value is read live from
         * list_order at that index.
         */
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
            if (convertView == null) {
                viewHolder1 = new ViewHolder1();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_wait_receive_inner_list, null);
                viewHolder1.goodsPic = (ImageView) convertView.findViewById(R.id.goods_pic);
                viewHolder1.tvGoodsName = (TextView) convertView.findViewById(R.id.goods_name);
                viewHolder1.tvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
                viewHolder1.tvOldPrice = (TextView) convertView.findViewById(R.id.tv_old_price);
                viewHolder1.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(viewHolder1);
            } else {
                viewHolder1 = (ViewHolder1) convertView.getTag();
            }
            viewHolder1.tvGoodsName.setText(list_order.get(position1).getGoods().get(position).getTitle());
            viewHolder1.tvNewPrice.setText("¥" + list_order.get(position1).getGoods().get(position).getPrice() + "/" + list_order.get(position1).getGoods().get(position).getUnit());
            // The struck-out old price is hidden when the price equals the cost price; otherwise
            // it is shown with the same unit, for example "¥12/斤".
            if (list_order.get(position1).getGoods().get(position).getPrice().equals(list_order.get(position1).getGoods().get(position).getCost_price())) {
                viewHolder1.tvOldPrice.setVisibility(View.GONE);
            } else {
                viewHolder1.tvOldPrice.setText("¥" + list_order.get(position1).getGoods().get(position).getCost_price() + "/" + list_order.get(position1).getGoods().get(position).getUnit());
            }

            viewHolder1.tvCount.setText("×" + list_order.get(position1).getGoods().get(position).getNum());
            // The image address is the HttpUrl host string joined directly with the cover path
            // from the server.
            String path_pic = new HttpUrl().getIp() + list_order.get(position1).getGoods().get(position).getCover();
            Glide.with(context).load(path_pic).into(viewHolder1.goodsPic);
            // Draws the old price with a line through it.
            viewHolder1.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            return convertView;
        }
    }

    /**
     * Holds one goods row's views inside the nested list.
     */
    class ViewHolder1 {
        ImageView goodsPic;
        TextView tvGoodsName;
        TextView tvNewPrice;
        TextView tvOldPrice;
        TextView tvCount;
    }

    private void showQuXiaoDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog is shown before its window is changed, and the window's content is replaced
        // with the custom layout.
        final AlertDialog picDialog = builder.create();
        picDialog.show();

        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);// 此处可以设置dialog显示的位置
        window.setBackgroundDrawableResource(android.R.color.transparent);

        View v = View.inflate(getContext(), R.layout.dialog_wolf_test, null);
        picDialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // The width is 90 percent of the display width, for example 1080 px gives 972 px; the int
        // cast drops any fraction.
        lParams.width = (int) (display.getWidth() * 0.9); // 设置宽度
        window.setAttributes(lParams);
        window.setContentView(v);

        //设置提示文案
        TextView content = (TextView) v.findViewById(R.id.tv_dialog_content);
        content.setText("主人，你真的确定不要这个宝贝了么？～(｡•ˇ‸ˇ•｡)");
        TextView tv_no = (TextView) v.findViewById(R.id.tv_dialog_no);
        tv_no.setText("不,点错了");
        TextView tv_yes = (TextView) v.findViewById(R.id.tv_dialog_yes);
        tv_yes.setText("对，不想要");

        RelativeLayout button = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        // The cancel area only closes the dialog and sends nothing.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });

        RelativeLayout button2 = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is looked up by this position when cancelOrder runs, so the index must
                // still match list_order at that moment.
                cancelOrder(position);
                picDialog.dismiss();
            }
        });
    }

    private void cancelOrder(int position) {
        RequestParams params = new RequestParams();
        // Sends only the order id; the server decides whether the cancel succeeds.
        params.put("id", list_order.get(position).getId());
        MyHttpClient.post("Order/cancelOrder", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    // A "0" code only shows a toast and leaves the list as it was.
                    if ("0".equals(code)) {
                        Toast.makeText(getContext(), "取消订单失败0", Toast.LENGTH_SHORT).show();
                    } else if ("1".equals(code)) {
                        Toast.makeText(getContext(), "取消订单成功", Toast.LENGTH_LONG).show();
                        // On success the whole list is reloaded from page 0 with scrolling
                        // enabled, so the cancelled order disappears without removing rows
                        // locally.
                        list_order.clear();
                        adapter.notifyDataSetChanged();
                        have_data = true;
                        page = 0;
                        loadData();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Network failures leave the list and paging state as they were.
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
}

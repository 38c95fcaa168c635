/*
 * Lists the user's orders page by page in a pull-to-refresh ListView, where each order row holds a
 * second ListView of its goods and offers actions chosen by the order's wl_status and status
 * strings. All loading goes through loadData, which asks Order/order for page number page with
 * app.uuid and appends each parsed Order to the shared list_order. Both adapters read list_order
 * directly by index. onResume, pull-to-refresh and a successful cancel, delete or refund each
 * clear the list, reset page to 0 and reload. Reaching the last row on a scroll-state change asks
 * for the next page. createRefreshView must run inside initView so tvHint and gd exist before any
 * refresh callback uses them.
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
import com.fenrebex.shengxian.activity.EvaluateActivity;
import com.fenrebex.shengxian.activity.GoodsDetailActivity;
import com.fenrebex.shengxian.activity.KanWuLiuActivity;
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

/**
 * The fragment owns list_order and the paging counters, and the adapters and dialogs are inner
 * classes so they read and change that state directly. A row position in the outer list is also
 * the index of its Order in list_order.
 */
public class AllOderFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    private PullToRefreshLayout pullToRefreshLayout;
    private MyAdapter adapter;
    private View headerView;
    private TextView tvHint;
    /**
     * GIF drawable taken from the refresh header in createRefreshView. It is started on refresh,
     * paused when the drag percent returns to 0, and reset and stopped when the refresh finishes.
     */
    private GifDrawable gd;
    /**
     * JSON list from the latest Order/order reply. Its length is checked after parsing to decide
     * whether the page was empty.
     */
    private JSONArray list_ary;
    /**
     * Zero-based page number sent as p. Scroll paging raises it by one. It is lowered again when a
     * later page comes back empty, or when a page request fails in the string-failure callback.
     */
    private int page = 0;
    /**
     * Every loaded order across pages, in display order. MyAdapter rows and each InnerAdapter
     * index into it. Each clear or append here is followed by notifyDataSetChanged so the ListView
     * does not keep positions that no longer exist.
     */
    private List<Order> list_order = new ArrayList<>();
    /**
     * True until the first successful load, which builds and attaches MyAdapter; later loads only
     * notify it. adapter is null before that load, which is why onResume and onRefresh check for
     * null before notifying.
     */
    private boolean is_first = true;
    /**
     * Gate for scroll paging. It is cleared before a page request so repeated scroll-state events
     * cannot fire the same page twice, and set back on a non-empty page, on refresh finish, on a
     * failed page request or after cancel/refund.
     */
    private boolean have_data = true;
    /**
     * Set once a delete succeeds. While it is true, an empty reply no longer steps page back or
     * closes the paging gate, so an empty reload at page 0 leaves page at 0.
     */
    private boolean is_delete = false;

    /**
     * Only inflates the views and the refresh header here. Listeners are attached later in
     * onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(inflater);
        return rootView;
    }

    /**
     * Runs after onCreateView, so every view that setListener touches already exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener();
    }

    /**
     * Reloads from page 0 each time the fragment resumes, so coming back from the payment,
     * evaluation or detail screens shows statuses fetched again. The list is cleared and notified
     * before the request, so no row points past the emptied list while the reply is pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        list_order.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        page = 0;
        // Reopens scroll paging in case an earlier empty page had closed it.
        have_data = true;
        loadData();
    }

    /**
     * Requests order page page and appends whatever it returns. It never clears list_order itself,
     * so a caller that wants a fresh list must clear it and set page to 0 first. The reply's code
     * field picks the branch: '1' parses and shows list, and '0' reports failure.
     */
    private void loadData() {
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("p", page);
        MyHttpClient.get("Order/order", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The dialog shown in onResume is dismissed before the code is read, so it closes
                // on every successful reply whatever the code.
                DismissDialong();
                String code = null;
                try {
                    // If code is absent, getString throws. The catch below then ends the handler
                    // with no change to the list or the refresh indicator.
                    code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(getContext(), "获取订单失败0");
                        // Code '0' stops the refresh indicator but leaves page and have_data as
                        // they were.
                        pullToRefreshLayout.setRefreshing(false);
                    } else if ("1".equals(code)) {
                        // list is required. If it is missing, getJSONArray throws and nothing is
                        // appended.
                        list_ary = response.getJSONArray("list");
                        Log.i("WOLF", "list_ary:" + list_ary.toString());
                        // Parsing runs before the first-load check, so the first MyAdapter is
                        // built over a list_order that is already filled.
                        setOrderData(list_ary);
                        if (is_first) {
                            setAdapter();
                            is_first = false;
                        } else {
                            // An empty scroll page means the last page was passed. page steps back
                            // to the last page that had rows, and the gate stays closed. Example:
                            // pages 0 and 1 had orders and a scroll asks for page 2. Page 2 is
                            // empty, so page returns to 1 and have_data stays false until a
                            // resume, finished refresh, cancel or refund reopens it.
                            if (list_ary.length() == 0 && !is_delete) {
                                page--;
                                have_data = false;
                            } else {
                                adapter.notifyDataSetChanged();
                                have_data = true;
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Stops the refresh indicator after both a first load and a later one.
                        pullToRefreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                }
            }

            // Failure whose error body came as JSON. It dismisses the dialog and stops the
            // indicator, and page and have_data are left untouched here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                pullToRefreshLayout.setRefreshing(false);
                T.showShort(getContext(), "联网失败");
            }

            // Failure whose body came as a string.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                pullToRefreshLayout.setRefreshing(false);
                // A failed scroll load gives its page back, so the next scroll asks for it again.
                if (!have_data) {
                    // have_data is false here only while a scroll request is pending or after an
                    // empty page. A refresh that fails while the gate is open therefore leaves
                    // page alone.
                    page--;
                    have_data = true;
                }
                T.showShort(getContext(), "联网失败");
            }
        });
    }

    /**
     * Turns each JSON order into an Order with its OrderGoods and appends it to list_order. Each
     * order has its own try, so an order missing a required field is skipped with a stack trace
     * and the rest still load. A good missing a field also skips its whole order, because the
     * inner loop shares that try.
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
                goods.setStatus(jsonArray.optJSONObject(i).getString("status"));
                JSONArray goodsArray = jsonArray.optJSONObject(i).optJSONArray("goods");
                // A missing or non-array goods field counts as no goods, so the order still
                // appears with an empty inner list.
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
                    good.setIs_pj(goodsArray.optJSONObject(j).getString("is_pj"));
                    orderGoodsList.add(good);
                }
                goods.setGoods(orderGoodsList);
                list_order.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds MyAdapter once; later loads reuse it. MyAdapter reads list_order on each call, so no
     * data is handed to it here.
     */
    private void setAdapter() {
        adapter = new MyAdapter(getContext());
        listView.setAdapter(adapter);
    }

    /**
     * Inflates the layout without a parent and finds the list and refresh layout. It then installs
     * the refresh header so tvHint and gd are set before setListener's callbacks can run.
     */
    private void initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_for_all_order, null);
        listView = (ListView) rootView.findViewById(R.id.lv_all_order_list);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh4);
        createRefreshView();
    }

    /**
     * Wires up scroll paging, pull-to-refresh and taps on order rows.
     */
    private void setListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Runs on scroll state changes, not on every scroll frame. It asks for the next page
            // when the last row is visible. have_data is cleared before loadData so further state
            // changes at the bottom cannot request the same page again before the reply. Example:
            // with 10 rows, a last visible position of 9 equals getCount() - 1, so page goes from
            // 0 to 1 and one request is sent. With no rows both sides are -1, so the check passes
            // then too.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (have_data) {
                        have_data = false;
                        page++;
                        loadData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {

            // Starts the header GIF, blocks touches on the list and reloads from page 0. have_data
            // is left as it is here; onFinish reopens paging.
            @Override
            public void onRefresh() {
                Log.i("QGF", "onRefresh");
                gd.start();
                // Stays disabled until onFinish enables the list again.
                listView.setEnabled(false);
                list_order.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                page = 0;
                loadData();
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF", "onDragDistanceChange");
                if (percent == 0) {
                    tvHint.setText("鲜儿正在拼命加载中，呼啦啦....");
                    gd.pause();
                }
            }

            @Override
            public void onFinish() {
                Log.i("QGF", "onFinish");
                tvHint.setText("刷新完成");
                // reset is followed by stop, so the GIF ends up stopped rather than playing again
                // from its start.
                gd.reset();
                gd.stop();
                Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                listView.setEnabled(true);
                have_data = true;

            }
        });
        // 设置回弹的时间
        pullToRefreshLayout.setFinishRefreshToPauseDuration(500);
        // Only orders with wl_status '0' open the detail screen with their id; taps on other rows
        // do nothing. i is used directly as the list_order index, which matches as long as the
        // ListView has no header views.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String wl_status = list_order.get(i).getWl_status();
                if ("0".equals(wl_status)) {
                    Intent intent = new Intent(getContext(), OrderDeitalActivity.class);
                    intent.putExtra("id", list_order.get(i).getId());
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Cached views of one goods row in the inner list, kept as that row's tag.
     */
    class ViewHolder1 {
        ImageView goodsPic;
        TextView tvGoodsName, tvNewPrice, tvOldPrice, tvCount, tv_check_wuliu;
    }

    /**
     * Adapter for the goods of one order, fixed when it is built by that order's index into
     * list_order. It reads the order again on every call, so the index must still point at the
     * same order while the outer row shows it.
     */
    private class InnerAdapter extends BaseAdapter {
        private Context context;
        private final int position1;

        public InnerAdapter(Context context, int position) {
            this.context = context;
            position1 = position;
        }

        @Override
        public int getCount() {
            // The count is the goods size of that order, so an order parsed without goods gives an
            // empty inner list.
            return list_order.get(position1).getGoods().size();
        }

        @Override
        public Object getItem(int position) {
            return list_order.get(position1).getGoods().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one good: its title and price per unit, a struck-through cost price only when it
         * differs from the price, the quantity and the cover image. For orders with wl_status '4'
         * it also shows an evaluation label.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder1 viewHolder1;
            if (convertView == null) {
                viewHolder1 = new ViewHolder1();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_wait_receive_inner_list_pinjia, null);
                viewHolder1.goodsPic = (ImageView) convertView.findViewById(R.id.goods_pic);
                viewHolder1.tvGoodsName = (TextView) convertView.findViewById(R.id.goods_name);
                viewHolder1.tvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);
                viewHolder1.tvOldPrice = (TextView) convertView.findViewById(R.id.tv_old_price);
                viewHolder1.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                viewHolder1.tv_check_wuliu = (TextView) convertView.findViewById(R.id.tv_check_wuliu);
                convertView.setTag(viewHolder1);
            } else {
                viewHolder1 = (ViewHolder1) convertView.getTag();
            }
            viewHolder1.tvGoodsName.setText(list_order.get(position1).getGoods().get(position).getTitle());
            viewHolder1.tvNewPrice.setText("¥" + list_order.get(position1).getGoods().get(position).getPrice() + "/" + list_order.get(position1).getGoods().get(position).getUnit());
            // Price and cost price are compared with equals on the stored values. Example: price
            // '3.5', cost_price '4' and unit 'kg' give '¥3.5/kg' and a struck '¥4/kg'. Equal
            // values hide the old price.
            if (!list_order.get(position1).getGoods().get(position).getPrice().equals(list_order.get(position1).getGoods().get(position).getCost_price()))
                viewHolder1.tvOldPrice.setText("¥" + list_order.get(position1).getGoods().get(position).getCost_price() + "/" + list_order.get(position1).getGoods().get(position).getUnit());
            else
                viewHolder1.tvOldPrice.setVisibility(View.GONE);
            viewHolder1.tvCount.setText("×" + list_order.get(position1).getGoods().get(position).getNum());
            // The cover value is appended to the host from HttpUrl, so it has to be a path
            // relative to that host.
            String path_pic = new HttpUrl().getIp() + list_order.get(position1).getGoods().get(position).getCover();
            Glide.with(context).load(path_pic).into(viewHolder1.goodsPic);
            // The strike-through flag is set on every bind, whether the old price is shown or
            // hidden.
            viewHolder1.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The label appears only for wl_status '4'. is_pj '0' offers to evaluate and '1' marks
            // the good as already evaluated.
            if ("4".equals(list_order.get(position1).getWl_status())) {
                viewHolder1.tv_check_wuliu.setVisibility(View.VISIBLE);
                if ("0".equals(list_order.get(position1).getGoods().get(position).getIs_pj())) {
                    viewHolder1.tv_check_wuliu.setText("我要评价");
                } else if ("1".equals(list_order.get(position1).getGoods().get(position).getIs_pj())) {
                    viewHolder1.tv_check_wuliu.setText("已评价");
                }
            } else {
                viewHolder1.tv_check_wuliu.setVisibility(View.GONE);
            }
            // The listener is bound again on every bind, so a recycled row acts on its current
            // good. A tap opens the evaluation screen with the order and goods ids only when is_pj
            // is '0'.
            viewHolder1.tv_check_wuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("0".equals(list_order.get(position1).getGoods().get(position).getIs_pj())) {
                        Intent intent = new Intent(getActivity(), EvaluateActivity.class);
                        intent.putExtra("order_id", list_order.get(position1).getId());
                        intent.putExtra("goods_id", list_order.get(position1).getGoods().get(position).getGoods_id());
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Outer adapter with one row per entry in list_order. Each row has a status line, up to two
     * action buttons chosen by wl_status, a summary line and a nested goods list.
     */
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
            // Returns the position itself, not the Order. Code in this class reads list_order by
            // index instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Sets the order number, then picks the status text and the action buttons from wl_status;
         * wl_status '0' is split further by status. Listeners capture position, so a tap acts on
         * list_order at the index the row had when it was bound.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_all_order_list, null);
                viewHolder.innerList = (ListView) convertView.findViewById(R.id.my_order_inner_list);
                viewHolder.tvOderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
                viewHolder.tvStatue = (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.tvJieSuan = (TextView) convertView.findViewById(R.id.tv_jiesuan);
                viewHolder.tvOrderDelete = (TextView) convertView.findViewById(R.id.tv_order_delete);
                viewHolder.tvCheckWuliu = (TextView) convertView.findViewById(R.id.tv_check_wuliu);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvOderNumber.setText(list_order.get(position).getOrder_num());
            String wl_status = list_order.get(position).getWl_status();
            // For wl_status '0', status '0' shows the pay state with a pay button and a second
            // button. Any other status shows the waiting-for-shipment text with cancel as the only
            // action.
            if ("0".equals(wl_status)) {
                if ("0".equals(list_order.get(position).getStatus())) {
                    viewHolder.tvStatue.setText("待支付");
                    viewHolder.tvOrderDelete.setVisibility(View.VISIBLE);
                    viewHolder.tvOrderDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showQuXiaoDialog(position);
                        }
                    });
                    viewHolder.tvCheckWuliu.setVisibility(View.VISIBLE);
                    viewHolder.tvCheckWuliu.setText("去支付");
                    viewHolder.tvCheckWuliu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), ChoosePayStyleActivity.class);
                            intent.putExtra("total", list_order.get(position).getAll_price());
                            intent.putExtra("addr_id", list_order.get(position).getAddr_id());
                            intent.putExtra("day", list_order.get(position).getDay());
                            intent.putExtra("zzw", list_order.get(position).getZzw());
                            intent.putExtra("id", list_order.get(position).getId());
                            intent.putExtra("order_num", list_order.get(position).getOrder_num());
                            // The goods list is cast to Serializable for the extra. The list and
                            // every OrderGoods in it must therefore be serializable when the
                            // intent is sent.
                            intent.putExtra("list", (Serializable) list_order.get(position).getGoods());
                            intent.putExtra("type", "2");
                            startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.tvStatue.setText("待发货");
                    viewHolder.tvOrderDelete.setVisibility(View.GONE);
                    viewHolder.tvCheckWuliu.setVisibility(View.VISIBLE);
                    viewHolder.tvCheckWuliu.setText("取消订单");
                    viewHolder.tvCheckWuliu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showQuXiaoDialog(position);
                        }
                    });
                }

            } else if ("1".equals(wl_status)) {
                viewHolder.tvStatue.setText("配送中");
                viewHolder.tvCheckWuliu.setVisibility(View.VISIBLE);
                viewHolder.tvCheckWuliu.setText("查看物流");
                viewHolder.tvOrderDelete.setVisibility(View.GONE);
                viewHolder.tvCheckWuliu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), KanWuLiuActivity.class);
                        intent.putExtra("order_id", list_order.get(position).getId());
                        startActivity(intent);
                    }
                });
            } else if ("2".equals(wl_status)) {
                viewHolder.tvStatue.setText("配送中");
                viewHolder.tvCheckWuliu.setVisibility(View.VISIBLE);
                viewHolder.tvCheckWuliu.setText("查看物流");
                viewHolder.tvOrderDelete.setVisibility(View.GONE);
                viewHolder.tvCheckWuliu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), KanWuLiuActivity.class);
                        intent.putExtra("order_id", list_order.get(position).getId());
                        startActivity(intent);
                    }
                });
            } else if ("3".equals(wl_status)) {
                viewHolder.tvStatue.setText("已送达");
                viewHolder.tvCheckWuliu.setVisibility(View.VISIBLE);
                viewHolder.tvCheckWuliu.setText("查看物流");
                viewHolder.tvOrderDelete.setVisibility(View.GONE);
                viewHolder.tvCheckWuliu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), KanWuLiuActivity.class);
                        intent.putExtra("order_id", list_order.get(position).getId());
                        startActivity(intent);
                    }
                });
            } else if ("4".equals(wl_status)) {
                viewHolder.tvStatue.setText("待评价");
                viewHolder.tvCheckWuliu.setVisibility(View.GONE);
                viewHolder.tvOrderDelete.setVisibility(View.VISIBLE);
                viewHolder.tvOrderDelete.setText("删除订单");
            } else if ("5".equals(wl_status)) {
                viewHolder.tvStatue.setText("交易成功");
                viewHolder.tvCheckWuliu.setVisibility(View.GONE);
                viewHolder.tvOrderDelete.setVisibility(View.VISIBLE);
                viewHolder.tvOrderDelete.setText("删除订单");
            } else if ("6".equals(wl_status)) {
                viewHolder.tvStatue.setText("退款中");
                viewHolder.tvCheckWuliu.setVisibility(View.VISIBLE);
                viewHolder.tvOrderDelete.setVisibility(View.GONE);
                viewHolder.tvCheckWuliu.setText("收到退款");
                viewHolder.tvCheckWuliu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTuiKuanDialog(position);
                    }
                });
            } else if ("7".equals(wl_status)) {
                viewHolder.tvStatue.setText("退款成功");
                viewHolder.tvCheckWuliu.setVisibility(View.GONE);
                viewHolder.tvOrderDelete.setVisibility(View.VISIBLE);
                viewHolder.tvOrderDelete.setText("删除订单");
            }
            // The summary is built from the server's piece count and total price; neither is
            // recomputed from the goods list.
            viewHolder.tvJieSuan.setText("共" + list_order.get(position).getAll_pieces() + "件商品 合计：￥" + list_order.get(position).getAll_price());
            // This listener is set for every row after the status chain, so it replaces any
            // listener set on tvOrderDelete above. Tapping it always opens the delete dialog for
            // this position.
            viewHolder.tvOrderDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(position);
                }
            });
            // position is copied into position_order because the inner click callback has its own
            // parameter named position, which hides the outer one.
            int position_order = position;
            // A new InnerAdapter is built on every bind, so a recycled row never keeps the goods
            // of the order it showed before.
            InnerAdapter adapter = new InnerAdapter(getContext(), position);
            viewHolder.innerList.setAdapter(adapter);
            viewHolder.innerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    // The tapped position indexes that order's goods, and position_order gives the
                    // order's index.
                    intent.putExtra("id", list_order.get(position_order).getGoods().get(position).getGoods_id());
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    /**
     * Cached views of one order row, kept as that row's tag.
     */
    public class ViewHolder {
        ListView innerList;
        TextView tvOderNumber, tvStatue, tvJieSuan, tvOrderDelete, tvCheckWuliu;
    }

    /**
     * Asks Order/delOrder to delete one order by id. On code '1' it reloads the whole list from
     * page 0 and sets is_delete, so an empty reload does not step page back below 0.
     */
    private void deleteOrder(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        MyHttpClient.get("Order/delOrder", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String code = null;
                try {
                    code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(getContext(), "删除订单失败0");
                    } else if ("1".equals(code)) {
                        T.showShort(getContext(), "删除订单成功");
                        is_delete = true;
                        list_order.clear();
                        adapter.notifyDataSetChanged();
                        page = 0;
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
        });
    }

    /**
     * Posts the order id to Order/cancelOrder. On code '1' it clears the list, reopens paging and
     * reloads from page 0, so the cancelled order's new status comes from the server rather than
     * from a local edit.
     */
    private void cancelOrder(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        MyHttpClient.post("Order/cancelOrder", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                String code = null;
                try {
                    code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        Toast.makeText(getContext(), "取消订单失败0", Toast.LENGTH_SHORT).show();
                    } else if ("1".equals(code)) {
                        Toast.makeText(getContext(), "取消订单成功", Toast.LENGTH_LONG).show();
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
     * Confirmation dialog for cancelling the order at position. Confirm calls cancelOrder and
     * closes the dialog; the other button only closes it. The id is read when confirm is tapped,
     * so position must still index the intended order at that moment.
     */
    private void showQuXiaoDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog picDialog = builder.create();
        // The dialog is shown before its window is changed, because AlertDialog installs its own
        // layout on first show, which would replace content set earlier.
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // With a transparent window background, only the inflated layout's own background is
        // drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        View v = View.inflate(getContext(), R.layout.dialog_wolf_test, null);
        picDialog.setCanceledOnTouchOutside(true);//在dialog外是否可以取消
        WindowManager windowManager = getActivity().getWindowManager();
        Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参值
        // Example: a display 1080 pixels wide gives a dialog 972 pixels wide. The int cast drops
        // any fraction.
        lp.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        window.setAttributes(lp);
        window.setContentView(v);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_dialog_content);
        tv_content.setText("主人，你真的确定不要这个宝贝了么？～(｡•ˇ‸ˇ•｡)");
        TextView tv_no = (TextView) v.findViewById(R.id.tv_dialog_no);
        tv_no.setText("不,点错了");
        TextView tv_yes = (TextView) v.findViewById(R.id.tv_dialog_yes);
        tv_yes.setText("对，不想要");
        // Taps are handled on dialog_delete_cancel and dialog_delete_confirm, not on the text
        // views that carry the button labels.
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
                cancelOrder(list_order.get(position).getId());
                picDialog.dismiss();
            }
        });
    }

    /**
     * Uses the same layout and sizing as the cancel dialog, with deletion texts. Confirm passes
     * the order's id to deleteOrder.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        View v = View.inflate(getContext(), R.layout.dialog_wolf_test, null);
        picDialog.setCanceledOnTouchOutside(true);//在dialog外是否可以取消
        WindowManager windowManager = getActivity().getWindowManager();
        Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参值
        lp.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        window.setAttributes(lp);
        window.setContentView(v);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_dialog_content);
        tv_content.setText("确认删除这个订单么，删除了可就在列表中看不到了哦......");
        TextView tv_no = (TextView) v.findViewById(R.id.tv_dialog_no);
        tv_no.setText("不删了");
        TextView tv_yes = (TextView) v.findViewById(R.id.tv_dialog_yes);
        tv_yes.setText("心已定");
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
                deleteOrder(list_order.get(position).getId());
                picDialog.dismiss();
            }
        });
    }

    /**
     * Uses the same layout and sizing again, asking the user to confirm that a refund has arrived.
     * Confirm passes the order's id to Refund.
     */
    private void showTuiKuanDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        View v = View.inflate(getContext(), R.layout.dialog_wolf_test, null);
        picDialog.setCanceledOnTouchOutside(true);//在dialog外是否可以取消
        WindowManager windowManager = getActivity().getWindowManager();
        Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参值
        lp.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        window.setAttributes(lp);
        window.setContentView(v);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_dialog_content);
        tv_content.setText("亲，请再次确认是否收到退款，否则财物两空的哦～");
        TextView tv_no = (TextView) v.findViewById(R.id.tv_dialog_no);
        tv_no.setText("还没有诶");
        TextView tv_yes = (TextView) v.findViewById(R.id.tv_dialog_yes);
        tv_yes.setText("收到了耶");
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
     * Sends the order id to Order/refund. On code '1' it clears the list, reopens paging and
     * reloads from page 0. Code '0' shows a failure message and leaves the list as it is.
     */
    private void Refund(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        MyHttpClient.get("Order/refund", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                String code = null;
                try {
                    code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(getContext(), "确认收货失败");
                    } else if ("1".equals(code)) {
                        list_order.clear();
                        adapter.notifyDataSetChanged();
                        page = 0;
                        have_data = true;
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

    /**
     * Installs layout_head as the refresh header and keeps its hint text and GIF drawable in
     * fields. The cast requires the GifImageView's drawable to be a GifDrawable. setLoopCount(10)
     * caps each started animation at ten loops.
     */
    private View createRefreshView() {
        headerView = pullToRefreshLayout.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        gd = (GifDrawable) gif.getDrawable();
        gd.setLoopCount(10);
        return headerView;
    }
}

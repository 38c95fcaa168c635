/*
 * Shows a paged list of orders requested from the Order/order endpoint with status 3, where each
 * order row holds a nested list of its goods. onResume clears the list, resets page to 0 and calls
 * loadData. Scrolling to the last row calls loadData for the next page, and pull-to-refresh calls
 * it again from page 0; the response handlers append parsed orders and roll page back when a
 * request fails. list_order is the one store read by MyAdapter and by every InnerAdapter, so each
 * change to it is followed by notifyDataSetChanged. Deleting an order goes through a confirmation
 * dialog and then delOrder, which reloads from page 0 when the server reports success.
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

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.EvaluateActivity;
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
 * Fragment that owns the order list, its pull-to-refresh header and the delete dialog.
 */
public class ReceivedFragment extends BaseFragment {

    private ListView listView;
    private TextView tvHint;
    private View headerView;
    private View rootView;
    private PullToRefreshLayout pullToRefreshLayout;
    private GifDrawable gd;
    /**
     * Raw array from the latest successful response, kept so loadData can tell whether that page
     * came back empty.
     */
    private JSONArray list_ary;
    /**
     * Zero-based page index sent as "p". It is incremented before a load-more request and
     * decremented when that request fails or comes back empty, so it tracks the last page that
     * actually loaded.
     */
    private int page = 0;
    private List<Order> list_order = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Stays true until the first response with code "1" creates the adapter; that response never
     * takes the empty-page branch.
     */
    private boolean is_first = true;
    /**
     * Gates the scroll-triggered load. It is cleared before a request so further scroll events
     * cannot start a duplicate, then set back by the handlers unless an empty page marked the end
     * of the data.
     */
    private boolean have_data = true;
    /**
     * When true, an empty page does not mark the end of the data in loadData.
     */
    private boolean is_delete = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must build rootView and the refresh header before anything else, because
        // setListener in onActivityCreated uses listView, gd and tvHint.
        initView(inflater);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from scratch, so coming back from another screen such as
        // EvaluateActivity shows the server's current list.
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        list_order.clear();
        // The adapter reads list_order directly, so it is notified right after the clear; adapter
        // is still null until the first successful load.
        if (adapter != null) adapter.notifyDataSetChanged();
        page = 0;
        have_data = true;
        loadData();

    }

    /**
     * Requests the page held in page and merges the result into list_order; every outcome ends the
     * refresh indicator except a code other than "0" or "1", or a JSON error, which leave it as it
     * is.
     */
    private void loadData() {
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("p", page);
        params.put("status", 3);
        MyHttpClient.get("Order/order", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    // Only "0" and "1" are handled; any other code changes neither the list nor
                    // page.
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(getContext(), "获取订单失败0");
                        // Rolls back the increment made by the scroll listener; for example, if
                        // page 2 fails, page returns to 1 and the next scroll asks for page 2
                        // again. At 0 it stays at 0.
                        if (page > 0) page--;
                        have_data = true;
                        pullToRefreshLayout.setRefreshing(false);
                    } else if ("1".equals(code)) {
                        list_ary = response.getJSONArray("list");
                        List<Order> newList = JSON.parseArray(list_ary.toString(), Order.class);

                        // Orders are appended, so pages accumulate; callers that want a fresh list
                        // clear list_order and set page to 0 beforehand.
                        list_order.addAll(newList);
                        if (is_first) {
                            setAdapter();
                            is_first = false;
                        } else if (list_ary.length() == 0 && !is_delete) {
                            page--;
                            have_data = false;
                        } else {
                            have_data = true;
                        }
                        // adapter is non-null here, because the first "1" response created it
                        // above.
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                // Same rollback as the code "0" path, so a failed load-more can be retried by
                // scrolling again.
                if (page > 0) page--;
                have_data = true;
                pullToRefreshLayout.setRefreshing(false);
                T.showShort(getContext(), "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                if (page > 0) page--;
                have_data = true;
                pullToRefreshLayout.setRefreshing(false);
                T.showShort(getContext(), "获取订单失败1");
            }
        });
    }

    private void setAdapter() {
        adapter = new MyAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void initView(LayoutInflater inflater) {
        // Inflated with no parent; the fragment container attaches rootView after onCreateView
        // returns.
        rootView = inflater.inflate(R.layout.fragment_for_received, null);
        listView = (ListView) rootView.findViewById(R.id.lv_wait_deal_list);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh4);
        // The refresh header has to exist here, since setListener later calls gd and tvHint
        // without null checks.
        createRefreshView();
    }

    private void setListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on any scroll-state change, including a stop, while the last row is on
                // screen; with five orders it triggers when position 4 is visible.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (have_data) {
                        // have_data is cleared before the request, so repeated state changes at
                        // the bottom cannot start a second load for the same page.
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
            @Override
            public void onRefresh() {
                Log.i("QGF", "onRefresh");
                gd.start();
                // The list is disabled while list_order is cleared and refilled, so rows cannot be
                // tapped against a changing list; onFinish enables it again.
                listView.setEnabled(false);
                list_order.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                // have_data is not reset here; onFinish sets it to true once the refresh
                // completes.
                page = 0;
                loadData();
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF", "onDragDistanceChange");
                // When the drag percentage returns to zero, the hint text is reset and the
                // animation is paused until the next refresh starts it.
                if (percent == 0.0f) {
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
                // Re-enables load-more even if an earlier empty page had disabled it.
                have_data = true;
            }
        });
        pullToRefreshLayout.setFinishRefreshToPauseDuration(500);
    }


    /**
     * Installs the refresh header and keeps its hint text and GIF drawable in fields for the
     * refresh callbacks. The cast requires the header's GifImageView to hold a GifDrawable.
     */
    private View createRefreshView() {
        headerView = pullToRefreshLayout.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        gd = (GifDrawable) gif.getDrawable();
        gd.setLoopCount(10);
        return headerView;
    }

    /**
     * Builds a custom confirmation dialog for the order at position; only the confirm button
     * triggers a deletion.
     */
    private void showDeleteDialog(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog picDialog = builder.create();
        // The dialog is shown before its window is customised, because AlertDialog installs its
        // own content when first shown and would replace a view set earlier.
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // 将window的背景色设为透明色
        window.setBackgroundDrawableResource(android.R.color.transparent);
        View v = View.inflate(getContext(), R.layout.dialog_wolf_test, null);
        // 设置点击空白处Dialog可取消
        picDialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // The width is 90% of the display's pixel width; for example, 1080 gives 972.
        lParams.width = (int) (display.getWidth() * 0.9); // 宽度为屏幕90%
        window.setAttributes(lParams);
        window.setContentView(v);
        TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
        tv_dialog_content.setText("确认删除这个订单么，删除了可就在列表中看不到了哦......");
        TextView tv_dialog_no = (TextView) v.findViewById(R.id.tv_dialog_no);
        tv_dialog_no.setText("不删了");
        TextView tv_dialog_yes = (TextView) v.findViewById(R.id.tv_dialog_yes);
        tv_dialog_yes.setText("心已定");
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
                // The order is looked up at click time through the position captured when the
                // dialog was built, and its id is passed to delOrder.
                delOrder(list_order.get(position).getId());
                picDialog.dismiss();
            }
        });
    }


    /**
     * Asks the server to delete order id; on code "1" it reloads the whole list from page 0, and
     * on code "0" or a network failure it only shows a message.
     */
    private void delOrder(String id) {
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
                        // The list is cleared and the adapter notified before the reload, so no
                        // row refers to the deleted order while the new pages arrive.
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
     * Outer adapter with one row per order; each row embeds an InnerAdapter for that order's
     * goods.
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
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one order row, reusing convertView and its ViewHolder tag when the list recycles a
         * row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_received_list, null);
                viewHolder.innerList = (ListView) convertView.findViewById(R.id.my_order_inner_list);
                viewHolder.tvOderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
                viewHolder.tvStatue = (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.tvJieSuan = (TextView) convertView.findViewById(R.id.tv_jiesuan);
                viewHolder.tvCheckWuliu = (TextView) convertView.findViewById(R.id.tv_check_wuliu);
                viewHolder.tvOrderDelete = (TextView) convertView.findViewById(R.id.tv_order_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A new InnerAdapter is attached on every bind, because a recycled row may previously
            // have shown a different order.
            InnerAdapter adapter = new InnerAdapter(getContext(), position);
            viewHolder.innerList.setAdapter(adapter);
            viewHolder.tvOderNumber.setText(list_order.get(position).getOrder_num());
            String wl_status = list_order.get(position).getWl_status();
            viewHolder.tvJieSuan.setText("共" + list_order.get(position).getAll_pieces() + "件商品 合计：￥" + list_order.get(position).getAll_price());
            // Both branches hide tvCheckWuliu and show the delete button. They differ in the
            // status text and in the click listener set on tvCheckWuliu.
            if ("5".equals(wl_status) ){
                viewHolder.tvStatue.setText("交易成功");
                viewHolder.tvCheckWuliu.setVisibility(View.GONE);
                viewHolder.tvOrderDelete.setVisibility(View.VISIBLE);
                // Listeners are set on every bind, because recycled views keep the listeners of
                // the order they showed before.
                viewHolder.tvOrderDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(position);
                    }
                });
            } else {
                viewHolder.tvStatue.setText("待评价");
                viewHolder.tvCheckWuliu.setVisibility(View.GONE);
                viewHolder.tvCheckWuliu.setText("我要评价");
                viewHolder.tvOrderDelete.setVisibility(View.VISIBLE);
                viewHolder.tvOrderDelete.setText("删除订单");
                viewHolder.tvOrderDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(position);
                    }
                });
                viewHolder.tvCheckWuliu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "跳转评价", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Kept in a separate name because the inner click callback's own position parameter
            // shadows this row's position.
            final int position_order = position;
            viewHolder.innerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    // position_order selects the order, and the inner click position selects the
                    // goods entry within it.
                    intent.putExtra("id", list_order.get(position_order).getGoods().get(position).getGoods_id());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the views of an order row so getView looks them up only when it inflates a new row.
     */
    public class ViewHolder {
        ListView innerList;
        TextView tvOderNumber, tvStatue, tvJieSuan, tvCheckWuliu,tvOrderDelete;

    }

    /**
     * Adapter for the goods of the order at index position1. It reads list_order on every call
     * instead of keeping a copy of the goods list.
     */
    private class InnerAdapter extends BaseAdapter {

        private Context context;
        private final int position1;

        public InnerAdapter(Context context, int position) {
            this.context = context;
            this.position1 = position;
        }

        @Override
        public int getCount() {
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Same inflate-or-reuse pattern as the outer adapter, using ViewHolder1 as the tag.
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
            // The old price is shown only when the price string differs from cost_price; equal
            // strings hide it.
            if (!list_order.get(position1).getGoods().get(position).getPrice().equals(list_order.get(position1).getGoods().get(position).getCost_price())) {
                viewHolder1.tvOldPrice.setText("¥" + list_order.get(position1).getGoods().get(position).getCost_price() + "/" + list_order.get(position1).getGoods().get(position).getUnit());
            } else {
                viewHolder1.tvOldPrice.setVisibility(View.GONE);
            }
            viewHolder1.tvCount.setText("×" + list_order.get(position1).getGoods().get(position).getNum());
            // The image URL is the HttpUrl getIp() value followed by the goods' cover path.
            String path_pic = new HttpUrl().getIp() + list_order.get(position1).getGoods().get(position).getCover();
            Glide.with(context).load(path_pic).into(viewHolder1.goodsPic);
            // 原价加删除线
            viewHolder1.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // For orders with wl_status "5" the per-goods button is hidden. Otherwise its label
            // follows is_pj, and any value other than "0" or "1" keeps the text from the layout or
            // from a recycled row.
            if ("5".equals(list_order.get(position1).getWl_status())) {
                viewHolder1.tv_check_wuliu.setVisibility(View.GONE);
            } else {
                viewHolder1.tv_check_wuliu.setVisibility(View.VISIBLE);
                if ("0".equals(list_order.get(position1).getGoods().get(position).getIs_pj())) {
                    viewHolder1.tv_check_wuliu.setText("我要评价");
                } else if ("1".equals(list_order.get(position1).getGoods().get(position).getIs_pj())) {
                    viewHolder1.tv_check_wuliu.setText("已评价");
                }
            }
            // The listener is always attached, but only is_pj "0" opens EvaluateActivity, passing
            // both the order id and the goods id.
            viewHolder1.tv_check_wuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * Caches the views of a goods row inside the nested list.
     */
    class ViewHolder1 {
        ImageView goodsPic;
        TextView tvGoodsName, tvNewPrice, tvOldPrice, tvCount, tv_check_wuliu;

    }

}

/*
 * Shows a paged list of flash-sale goods with a live countdown on each row, fetched from
 * Index/seckillList and sorted by whichever tab the host SecKillActivity reports. A load starts
 * 300 ms after the fragment becomes visible, or on pull-to-refresh; it clears the shared list and
 * resets page to 0. Scrolling to the last row requests the next page, guarded by have_data. Each
 * response is parsed into SeckKillGoods entries appended to list, which the adapter reads
 * directly. While resumed, a Timer ticks once a second into handler, which redraws the rows so
 * each countdown is recomputed. Rows also open a goods detail screen or post a one-item
 * add-to-cart request.
 */
package com.fenrebex.shengxian.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.activity.SecKillActivity;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.SeckKillGoods;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ZhongheFragment extends BaseFragment {
    private View rootView;
    private View headerView;
    private ListView listView;
    /**
     * Page index sent as "p". It starts at 0, is reset to 0 on every full reload, is raised by one
     * per scroll-to-end request, and is stepped back when a later page comes back empty.
     */
    private int page = 0;
    /**
     * One Timer for the fragment's lifetime: onResume schedules a fresh task on it, and onPause
     * cancels that task.
     */
    private Timer timer = new Timer();
    private TimerTask refreshTask;
    /**
     * Built without an explicit Looper, so it handles messages on the thread that created the
     * fragment. The timer thread only sends message 0 here, which keeps notifyDataSetChanged off
     * the timer thread; every tick redraws the visible rows and so recomputes their countdowns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    private MyAdapter adapter;
    private List<SeckKillGoods> list = new ArrayList<>();
    /**
     * True until the first successful response, which creates the adapter instead of notifying
     * one; after that, responses only notify the existing adapter.
     */
    private boolean is_first = true;
    /**
     * Scratch value shared between getView and getLeftTime: getView stores the row's sale time
     * here, in seconds, just before getLeftTime reads it.
     */
    private Long sec_time;
    /**
     * Full reload posted from setUserVisibleHint. It empties the list, reads which tab is current
     * (so the host must be a SecKillActivity), shows the loading dialog, restarts at page 0 and
     * binds the listeners again. Each setOn... call replaces the listener set on the earlier run.
     */
    public Runnable run = new Runnable() {
        @Override
        public void run() {
            list.clear();
            currentFrgmentId = ((SecKillActivity) getActivity()).getCurrentFragment();
            ShowDialong("鲜儿拼命加载中，呼啦啦...");
            page = 0;
            getItemData();
            setListener();
        }
    };
    private int currentFrgmentId;
    /**
     * Gate for scroll-to-end paging. It is cleared as soon as a page request starts, so repeated
     * scroll events cannot send duplicates. It is set again only by a non-empty later page or by a
     * finished pull-to-refresh.
     */
    private boolean have_data = true;
    private PullToRefreshLayout mPullToRefreshView;
    private TextView tvHint;
    private GifDrawable gd;
    private SeckKillGoods goods;

    //判断界面可见
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the visible transition triggers work. The 300 ms delay goes through handler, so the
        // reload runs on its thread.
        if (isVisibleToUser) {
            handler.postDelayed(run, 300);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(inflater);
        Log.i("FG", "onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("FG", "onActivityCreated");
    }

    /**
     * Requests one page for the current tab. The tab picks the sort key: 1 sends sales=2, 2 sends
     * visitor=2, 3 sends price=1, and any other value sends no sort key. For example, with tab 3
     * and page 2 the query carries city, price=1 and p=2.
     */
    private void getItemData() {
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("city", app.city);
        if (currentFrgmentId == 1) {
            params.put("sales", "2");
        } else if (currentFrgmentId == 2) {
            params.put("visitor", "2");
        } else if (currentFrgmentId == 3) {
            params.put("price", "1");
        }
        params.put("p", page);

        MyHttpClient.get("Index/seckillList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    // Code "0" ends the loading state and reports failure. Any code other than "0"
                    // or "1" leaves the dialog and refresh indicator as they are.
                    if ("0".equals(code)) {
                        DismissDialong();
                        mPullToRefreshView.setRefreshing(false);
                        T.showLong(getContext(), "获取商品失败0");
                    } else if ("1".equals(code)) {

                        DismissDialong();
                        JSONArray jsonArray = response.optJSONArray("list");

                        // Rows are appended before the branch below, so they are already in list
                        // when the adapter is created or notified.
                        updataContentData(jsonArray);
                        if (is_first) {
                            setAdapter();
                            is_first = false;
                        } else {
                            // An empty later page steps page back, so the next scroll-to-end asks
                            // for the same index again, and it keeps have_data false. For example,
                            // page 3 coming back empty leaves page at 2.
                            if (jsonArray.length() != 0) {
                                adapter.notifyDataSetChanged();
                                have_data = true;
                            } else {
                                page--;
                                have_data = false;
                            }
                        }
                        mPullToRefreshView.setRefreshing(false);
                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                mPullToRefreshView.setRefreshing(false);
                T.showShort(getContext(), "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // String-bodied failures are sent to the JSON failure handler with a null body, so
                // both paths dismiss the dialog and stop refreshing.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Appends one SeckKillGoods per array element. getString throws when a key is missing; that is
     * caught per element, so only that element is skipped and the loop goes on.
     */
    private void updataContentData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // The goods field is reassigned for every element, so it holds only the last one
                // parsed.
                goods = new SeckKillGoods();
                goods.setTitle(jsonArray.optJSONObject(i).getString("title"));
                goods.setPrice(jsonArray.optJSONObject(i).getString("price"));
                goods.setUnit(jsonArray.optJSONObject(i).getString("unit"));
                goods.setSeckill_price(jsonArray.optJSONObject(i).getString("seckill_price"));
                goods.setSeckill_time(jsonArray.optJSONObject(i).getString("seckill_time"));
                goods.setCover(jsonArray.optJSONObject(i).getString("cover"));
                goods.setId(jsonArray.optJSONObject(i).getString("id"));
                goods.setRepertory(jsonArray.optJSONObject(i).getString("repertory"));
                list.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called only on the first successful load; later loads reuse this adapter, which reads list
     * directly.
     */
    private void setAdapter() {
        adapter = new MyAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_for_seckill_zhonghe, null);
        listView = (ListView) rootView.findViewById(R.id.lv_zhonghe);
        mPullToRefreshView = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh3);
        createRefreshView();
    }

    /**
     * Installs layout_head as the pull-to-refresh header and keeps its hint text and GIF drawable
     * for the refresh callbacks. setLoopCount(10) caps how many times the animation repeats once
     * started.
     */
    private View createRefreshView() {
        headerView = mPullToRefreshView.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        gd = (GifDrawable) gif.getDrawable();
        gd.setLoopCount(10);
        return headerView;
    }

    private void setListener() {
        // The clicked position indexes list directly, so it must match what the adapter is
        // showing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                intent.putExtra("id", list.get(position).getId());
                startActivity(intent);
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到最后一项时加载下一页
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (have_data) {
                        have_data = false;
                        page++;
                        getItemData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {

            // Starts the header animation and disables the list so rows cannot be tapped while
            // list is empty. It then reloads from page 0 for the tab that is current now.
            @Override
            public void onRefresh() {
                Log.i("QGF", "onRefresh");
                gd.start();
                listView.setEnabled(false);
                list.clear();
                currentFrgmentId = ((SecKillActivity) getActivity()).getCurrentFragment();
                page = 0;
                getItemData();
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDragDistanceChange(float distance, float percent, float offset) {
                Log.i("QGF", "onDragDistanceChange");
                // At zero drag the header is back at rest, so the hint text is reset and the
                // animation paused.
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
                have_data = true;
            }
        });
        mPullToRefreshView.setFinishRefreshToPauseDuration(500);
    }


    private class MyAdapter extends BaseAdapter {
        private Context context;
        private long fakeTerminate;

        public MyAdapter(Context context) {
            this.context = context;
            // Two hours ahead of construction time, in milliseconds.
            fakeTerminate = System.currentTimeMillis() + 2 * 3600 * 1000;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position itself, not the goods entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // ViewHolder pattern: views are looked up once per inflated row and reused through the
            // tag. The strike-through on the old price is set only here, and recycled rows keep
            // it.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_seckill_zhonghe, null);
                viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                viewHolder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
                viewHolder.tvUnit = (TextView) convertView.findViewById(R.id.tv_danwei);
                viewHolder.tvTilte = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvDeadLine = (TextView) convertView.findViewById(R.id.tv_deadline_time);
                viewHolder.tvOldPrice = (TextView) convertView.findViewById(R.id.tv_old_price);
                viewHolder.tvNewPrice = (TextView) convertView.findViewById(R.id.tv_new_price);

                viewHolder.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvTilte.setText(list.get(position).getTitle());
            viewHolder.tvUnit.setText(list.get(position).getUnit());
            viewHolder.tvOldPrice.setText("¥" + list.get(position).getPrice());
            viewHolder.tvNewPrice.setText("¥" + list.get(position).getSeckill_price());
            // The cover path from the response is appended to the server base from HttpUrl to
            // build the image URL.
            String path_pic = new HttpUrl().getIp() + list.get(position).getCover();
            Glide.with(context).load(path_pic).into(viewHolder.iv1);
            // The sale time is parsed as a number of seconds; getLeftTime depends on this field
            // being set just before the call.
            sec_time = Long.valueOf(list.get(position).getSeckill_time());

            String leftTIme = getLeftTime();
            viewHolder.tvDeadLine.setText(leftTIme);
            // The listener is set again on every bind, so a recycled row captures its current
            // position. A repertory of "0" shows the sold-out dialog; any other value adds one
            // unit of that goods id to the cart.
            viewHolder.iv2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ("0".equals(list.get(position).getRepertory())) {
                        showHintDialog();
                    } else {
                        addCart(list.get(position).getId());
                    }
                }
            });
            return convertView;
        }

        private String getLeftTime() {
            long now = System.currentTimeMillis();
            // The sale time is compared with the clock in seconds. For example, a sale time of
            // now/1000 + 3725 gives a difference of 3725, shown as 01:02:05; a difference of zero
            // or less shows the ended text.
            long difference = sec_time - (now / 1000);
            Log.i("WOLF", "sec_time" + sec_time);
            Log.i("WOLF", "now_time" + now);
            Log.i("WOLF", "diff_time" + difference);
            String timeStr = "";
            if (difference <= 0) {
                timeStr = "已结束";
            } else {
                timeStr = secToTime((int) difference);
            }
            return timeStr;

        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, each padded to two digits. For 125:
     * minute=2, second=5, giving "00:02:05". For 3725: minute=62, hour=1, minute=2,
     * second=3725-3600-120=5, giving "01:02:05". Zero or less returns the two-part "00:00".
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero (7 becomes "07"). Values of ten or more, and negative
     * values, are printed as they are.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    public class ViewHolder {
        ImageView iv1;
        TextView tvUnit;
        TextView tvTilte;
        TextView tvDeadLine;
        TextView tvOldPrice;
        TextView tvNewPrice;
        ImageView iv2;
    }

    private void showHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog is shown before its window is customised; its content view is then replaced
        // with the custom layout.
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View v = View.inflate(getContext(), R.layout.dialog_wolf_test, null);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        picDialog.setCanceledOnTouchOutside(false);
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Ninety percent of the display width; on a 1080 px wide display this gives 972 px.
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        window.setAttributes(p);
        window.setContentView(v);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_dialog_content);
        tv_content.setText("亲，该商品已售罄，我们已提醒商家会尽快上货");
        TextView tv_confirm = (TextView) v.findViewById(R.id.tv_dialog_yes);
        tv_confirm.setText("知道了");
        RelativeLayout button1 = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        // The cancel button is hidden, so the confirm button, which only dismisses, is the single
        // way out; touching outside does not close the dialog.
        button1.setVisibility(View.GONE);
        RelativeLayout button2 = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
    }

    /**
     * Posts one unit of the given goods id for app.uuid, after UuidUtil.getLoginInfo has been
     * called. On code "1", chartNumber reached through MainActivity.m is increased by one and
     * passed to modifyChartNumber.
     */
    private void addCart(String id) {
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("goods_id", id);
        params.put("goods_num", 1);
        MyHttpClient.post("Shop/addCart", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(getContext(), "添加商品失败0");
                    } else if ("1".equals(code)) {
                        T.showShort(getContext(), "加入购物车成功");
                        MainActivity.m.chartNumber++;
                        MainActivity.m.modifyChartNumber(MainActivity.m.chartNumber);
                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                T.showShort(getContext(), "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(getContext(), "添加商品失败1");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task on each resume starts after one second and then repeats every second, sending
        // message 0 so the handler redraws the countdowns.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        timer.schedule(refreshTask, 1000, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止倒计时刷新，避免多次 onResume 后任务叠加
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        // Removes cancelled tasks from the timer's queue; the timer itself stays usable for the
        // next onResume.
        timer.purge();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

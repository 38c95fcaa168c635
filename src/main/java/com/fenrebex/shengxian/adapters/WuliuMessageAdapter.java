/*
 * Shows logistics messages as swipeable rows. Each item layout is wrapped in a SliderView and
 * filled with the goods title, message content, a month-day time and the goods cover. Its delete
 * holder sends the message id to Buyer/delLogisticsMsg. When the server answers code "1", that
 * message is removed from the list passed to the constructor, which the caller shares, and the
 * adapter is notified. list2 serves only as scratch space during that removal.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.WuLiu;
import com.fenrebex.shengxian.widget.SliderView;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流
 */

public class WuliuMessageAdapter extends BaseAdapter {
    private Context context;
    private final List<WuLiu> list;
    /**
     * Scratch buffer for rebuilding list after a delete; it is cleared at the end of each
     * successful delete, so it starts empty the next time.
     */
    private List<WuLiu> list2 = new ArrayList<WuLiu>();

    public WuliuMessageAdapter(Context context, List<WuLiu> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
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

        // Recycled views are SliderViews created below, so the cast holds for any convertView this
        // adapter produced.
        SliderView slideView = (SliderView) convertView;
        ViewHolder holder;
        if (slideView == null) {
            View itemView = View.inflate(context, R.layout.item_for_wuliu_message,
                    null);
            slideView = new SliderView(context);
            slideView.setContentView(itemView);

            holder = new ViewHolder(slideView);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }

        holder.msg.setText(list.get(position).getGoods_title());
        holder.title.setText(list.get(position).getContent());
        // Time arrives as seconds in a string; appending "000" turns it into milliseconds, e.g.
        // "1700" becomes 1700000, before getTime2 formats it. A non-numeric time throws
        // NumberFormatException.
        holder.time.setText(getTime2(Long.parseLong(list.get(position).getTime() + "000")));
        String path_pic = new HttpUrl().getIp() + list.get(position).getGoods_cover();
        Glide.with(context)
                .load(path_pic)
                .into(holder.icon);
        // Called on every bind, for new and recycled rows alike.
        slideView.shrink();

        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was last bound; deleteRequest reads the
                // message object at once, so the later removal does not depend on that index.
                deleteRequest(position);
            }
        });
        return slideView;
    }

    private void deleteRequest(int position) {
        // The message is held by reference and removed by identity after success, so the right
        // item is found even if positions shift while the request is pending.
        final WuLiu msg = list.get(position);
        RequestParams params = new RequestParams();
        params.put("id", list.get(position).getId());
        MyHttpClient.get("Buyer/delLogisticsMsg", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    } else if ("1".equals(code)) {
                        //然后删除list中点的那条数据，再通知更新
                        for (int i = 0; i < list.size(); i++) {
                            // Copies every item except the deleted one: for [a, b, c], deleting b
                            // leaves list2 as [a, c].
                            if (list.get(i) != msg) {//去除要删除的那条数据
                                list2.add(list.get(i));
                            }
                        }
                        // list is cleared and refilled in place because it is final and is the
                        // caller's own list.
                        list.clear();
                        //再把处理好的list2添加到要显示的那个list中去
                        for (int i = 0; i < list2.size(); i++) {
                            list.add(list2.get(i));
                        }
                        notifyDataSetChanged();
                        // list2 is emptied only after the copy back, ready for the next delete.
                        list2.clear();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getTime1(Long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = new Date(time);
        String t1 = format.format(d1);
        Log.e("msg", t1);
        return t1;
    }

    /**
     * Formats milliseconds in the default time zone as MM-dd HH:mm, so the year is dropped, and
     * logs the result.
     */
    private String getTime2(Long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        Date d1 = new Date(time);
        String t1 = format.format(d1);
        Log.e("msg", t1);
        return t1;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView title, msg, time;
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_message_pic);
            title = (TextView) view.findViewById(R.id.tv_message_title);
            msg = (TextView) view.findViewById(R.id.tv_message_content);
            time = (TextView) view.findViewById(R.id.tv_message_time);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }
}

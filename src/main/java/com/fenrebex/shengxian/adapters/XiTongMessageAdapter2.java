/*
 * Shows system messages as swipeable rows. Each item layout is wrapped in a SliderView and filled
 * with the message content and a month-day time. Its delete holder sends the message id to
 * Buyer/delSystemMsg. A reply with code "1" removes that message from the caller's list by object
 * identity, using list2 as a scratch copy, and then notifies the adapter. Code "0" shows a failure
 * toast, and a failed request shows a network toast.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.XiTongMessage;
import com.fenrebex.shengxian.widget.SliderView;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */

public class XiTongMessageAdapter2 extends BaseAdapter {
    private Context context;
    private final List<XiTongMessage> list;
    /**
     * Scratch list for rebuilding list during a delete; it is emptied after every successful
     * delete.
     */
    private List<XiTongMessage> list2 = new ArrayList<XiTongMessage>();

    public XiTongMessageAdapter2(Context context, List<XiTongMessage> list) {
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
        // convertView is either null or a SliderView this adapter built, so the cast holds.
        SliderView slideView = (SliderView) convertView;
        ViewHolder holder;
        if (slideView == null) {
            View itemView = View.inflate(context, R.layout.item_for_xitong_message, null);
            slideView = new SliderView(context);
            slideView.setContentView(itemView);

            holder = new ViewHolder(slideView);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        Log.i("WOLF","content:"+list.get(position).getContent());
        holder.title.setText(list.get(position).getContent());
        // Appending "000" converts the seconds string to milliseconds, e.g. "60" becomes 60000,
        // and getTime2 then formats it.
        holder.time.setText(getTime2(Long.parseLong(list.get(position).getTime() + "000")));
        // Called on each bind, whether the row is new or recycled.
        slideView.shrink();

        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is the one captured when this row was last bound.
                deleteRequest(position);
            }
        });
        return slideView;
    }

    private void deleteRequest(int position) {
        // Holding the object lets the success handler remove it by identity even if list indexes
        // change before the reply arrives.
        final XiTongMessage msg = list.get(position);
        RequestParams params = new RequestParams();
        params.put("id", list.get(position).getId());
        MyHttpClient.get("Buyer/delSystemMsg", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    } else if ("1".equals(code)) {
                        //然后删除list中点的那条数据，再通知更新
                        for (int i = 0; i < list.size(); i++) {
                            // Keeps every item that is not the same object as msg; an equal but
                            // distinct object is kept.
                            if (list.get(i) != msg) {//去除要删除的那条数据
                                list2.add(list.get(i));
                            }
                        }
                        // Cleared and refilled in place because list is final and is the caller's
                        // list.
                        list.clear();
                        //再把处理好的list2添加到要显示的那个list中去
                        for (int i = 0; i < list2.size(); i++) {
                            list.add(list2.get(i));
                        }
                        // Notified before list2 is cleared; list already holds its own references,
                        // so clearing list2 does not change what is shown.
                        notifyDataSetChanged();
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
     * Uses the default time zone and the pattern MM-dd HH:mm, so the year is not shown.
     */
    private String getTime2(Long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        Date d1 = new Date(time);
        String t1 = format.format(d1);
        Log.e("msg", t1);
        return t1;
    }

    /**
     * Holds only the title and time views plus the delete holder, each found by id through the
     * SliderView.
     */
    class ViewHolder {
         public TextView title,time;
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tv_message_title);
            time = (TextView) view.findViewById(R.id.tv_message_time);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }
}

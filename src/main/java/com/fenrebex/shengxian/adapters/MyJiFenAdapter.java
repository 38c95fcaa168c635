/*
 * Shows a list of JiFeng records, one row per entry, with a title, a year-month-day date, a score
 * and an image fetched with Glide from the server prefix plus the image path. Rows are recycled
 * through a ViewHolder stored as the view's tag, and every field is rebound on each call.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.JiFeng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyJiFenAdapter  extends BaseAdapter{
    private Context context;
    private final List<JiFeng> list;

    public MyJiFenAdapter(Context context, List<JiFeng> list) {
        this.context=context;
        this.list=list;
    }
    @Override
    public int getCount() {
        // The list must be non-null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the JiFeng entry, so callers of getItem receive an
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(context, R.layout.item_for_duihuan_jilu_two_list,null);
            holder.ivPic1=(ImageView) convertView.findViewById(R.id.iv_pic__1);
            holder.tvMessageTitle=(TextView) convertView.findViewById(R.id.tv___1);
            holder.tvMessageTime=(TextView) convertView.findViewById(R.id.tv___2);
            holder.tvJfenNumver=(TextView) convertView.findViewById(R.id.tv___3);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        holder.tvMessageTitle.setText(list.get(position).getTitle());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // getTime is passed directly to Date, so it is taken as milliseconds since the epoch.
        Date date = new Date(list.get(position).getTime());
        holder.tvMessageTime.setText(dateFormat.format(date));
        // The score is handed to setText as returned by getScore.
        holder.tvJfenNumver.setText(list.get(position).getScore());
        // The image path is appended to the server prefix with no separator added.
        String path_pic = new HttpUrl().getIp() + list.get(position).getImg();
        Glide.with(context).load(path_pic).into(holder.ivPic1);
        return convertView;
    }
    class ViewHolder{
        public ImageView ivPic1;
        public TextView tvJfenNumver,tvMessageTime,tvMessageTitle;
    }
}

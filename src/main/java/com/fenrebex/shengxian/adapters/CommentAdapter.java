/*
 * List adapter for product reviews. Each row shows the reviewer's picture, loaded from the server
 * address plus its relative path, along with name, score, time and text. Rows are recycled through
 * a ViewHolder kept in the view's tag, so each row looks up its child views only once.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrebex.auxiliary.Utils.DateUtils;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.GoodsEvaluate;
import com.fenrebex.shengxian.bean.HttpUrl;

import java.util.List;

/** 商品评价: reviewer picture and name, score, time (seconds) and text. */
public class CommentAdapter extends BaseAdapter {
    private Context context;
    private final List<GoodsEvaluate> list;

    public CommentAdapter(Context context, List<GoodsEvaluate> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag. Only newly inflated rows create
        // one.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_comment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GoodsEvaluate evaluate = list.get(position);
        // The picture path is relative and is joined to the server address, as other images are.
        Glide.with(context).load(new HttpUrl().getIp() + evaluate.getPic()).into(holder.pic);
        holder.name.setText(evaluate.getUsername());
        holder.score.setText("评分：" + evaluate.getScore());
        // Appending "000" turns a seconds timestamp into milliseconds as text, so "1500000000"
        // becomes "1500000000000". A time that is not numeric throws NumberFormatException.
        holder.time.setText(DateUtils.translateDate(Long.valueOf(evaluate.getTime() + "000")));
        holder.content.setText(evaluate.getContent());
        return convertView;
    }

    /**
     * Holds the five child views of item_comment so they are found once per inflated row.
     */
    class ViewHolder {
        ImageView pic;
        TextView name, score, time, content;

        ViewHolder(View view) {
            pic = (ImageView) view.findViewById(R.id.iv_comment_pic);
            name = (TextView) view.findViewById(R.id.tv_comment_name);
            score = (TextView) view.findViewById(R.id.tv_comment_score);
            time = (TextView) view.findViewById(R.id.tv_comment_time);
            content = (TextView) view.findViewById(R.id.tv_comment_content);
        }
    }
}

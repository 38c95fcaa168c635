/*
 * Binds AssetRecord entries to list rows through a ViewHolder stored in each row's tag. Each row
 * shows two bitmaps, a formatted time, the amount and a title. Status "1" marks a refund, shown in
 * red with a refund title; any other status is shown in grey as a purchase. timeStamp2Date turns
 * the record's seconds string into date text and is static, so it can be used without an adapter.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.AssetRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BalanceAdapter extends BaseAdapter{

    private Context context;
    private final List<AssetRecord> list;

    public BalanceAdapter(Context context,List<AssetRecord> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the AssetRecord.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created only on inflate; the line after this block reads it back from the
        // tag for both new and recycled rows.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_for_my_balance,
                    null);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv_input_money);
            viewHolder.iv2 = (ImageView) convertView.findViewById(R.id.iv2_input_money);
            viewHolder.tvTilte = (TextView) convertView.findViewById(R.id.tv_tilte);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.iv1.setImageBitmap(list.get(position).getBitmap());
        // Passing null as the format selects the default pattern yyyy-MM-dd HH:mm:ss.
        String dateTime = timeStamp2Date(list.get(position).getTime(),null);

        viewHolder.tvTime.setText(dateTime);
        viewHolder.iv2.setImageBitmap(list.get(position).getBitmap2());
        viewHolder.tvPrice.setText("¥"+ list.get(position).getMoney());
        // Any status other than "1", including null, falls into the grey purchase branch.
        if ("1".equals(list.get(position).getStatus())) {
            viewHolder.tvPrice.setTextColor(Color.RED);
            viewHolder.tvTilte.setText("收到退款¥"+ list.get(position).getMoney());
        }else{
            viewHolder.tvPrice.setTextColor(Color.GRAY);
            viewHolder.tvTilte.setText("购物消费"+ list.get(position).getMoney());
        }

        return convertView;
    }

    class ViewHolder {
        ImageView iv1;//图标
        ImageView iv2;//转账
        TextView tvTilte;//类型
        TextView tvTime;//操作时间
        TextView tvPrice;//价格

    }

    /**
     * 时间戳转换成字符窜
     */
    public static String timeStamp2Date(String seconds, String format) {
        // Null, empty or the literal text "null" all yield an empty string, so a record without a
        // time shows a blank time.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appends "000" to the text to turn seconds into milliseconds, so "1500000000" becomes
        // 1500000000000 ms. The result is formatted in the device's default time zone. A
        // non-numeric string makes Long.valueOf throw NumberFormatException.
        String times= sdf.format(new Date(Long.valueOf(seconds + "000")));
        return times;
    }
}

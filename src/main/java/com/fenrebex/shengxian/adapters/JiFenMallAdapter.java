/*
 * Fills a list with exactly ten rows in one of two modes, chosen by the title passed in: "积分兑换" or
 * "我的积分券". Each mode inflates its own row layout and caches that layout's views in the shared
 * ViewHolder. No item data is bound, so rows show whatever their layouts define. Only the "积分兑换"
 * rows wire a button, and that button opens a dialog whose window is sized from a
 * JiFenMallActivity context.
 */
package com.fenrebex.shengxian.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.JiFenMallActivity;

/**
 * 积分商城和积分券
 */
public class JiFenMallAdapter extends BaseAdapter{
    private Context context;
    /**
     * Fixed for the adapter's lifetime. That keeps every recycled row built from the same layout,
     * so the tag cast in getView matches the holder type.
     */
    private String title;

    public JiFenMallAdapter(Context context,String title) {
        this.context=context;
        this.title=title;
    }
    @Override
    public int getCount() {
        // Always ten rows, whatever the mode.
        return 10;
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
        // Two holder variables are kept, and the title decides which one is set. Only holder, used
        // for "积分兑换", is checked later, so button wiring happens for that mode alone.
        ViewHolder holder=null;
        ViewHolder holder1=null;

        if(convertView==null){
            if(title.equals("积分兑换")){
                 holder=new ViewHolder();
                 convertView=View.inflate(context, R.layout.item_for_jifen_duihuan,null);
                 holder.ivDuiHhuanImg= (ImageView) convertView.findViewById(R.id.iv_duihuan_img);
                 holder.tvContent= (TextView) convertView.findViewById(R.id.tv_duihuan_content);
                 holder.tvNeedJiFen= (TextView) convertView.findViewById(R.id.tv_needJiFen);
                 holder.bt_duihuan= (Button) convertView.findViewById(R.id.bt_duihuan);
                 convertView.setTag(holder);
             }
            if(title.equals("我的积分券")){
                holder1=new ViewHolder();
               convertView=View.inflate(context, R.layout.item_for_dui_huan_quan,null);
                holder1.ivDuiHhuanImg= (ImageView) convertView.findViewById(R.id.iv_duihuan_img);
                holder1.tvQuanMa= (TextView) convertView.findViewById(R.id.tv_quan_ma);
                holder1.tvQuanName= (TextView) convertView.findViewById(R.id.tv_quan_name);
                holder1.tvDeadline= (TextView) convertView.findViewById(R.id.tv_deadline);
                convertView.setTag(holder1);
             }
        }else{
            switch (title) {
                case "积分兑换":
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case "我的积分券":
                    holder1 = (ViewHolder) convertView.getTag();
                    break;
            }
        }

        // Rows in "我的积分券" mode leave holder null and so get no click handling.
        if(holder!=null){
            holder.bt_duihuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDuiHuanDialog();

                }
            });
        }
        return convertView;
    }
    /**
     * Follows the same show-then-restyle steps as a centred, transparent dialog at 90% of the
     * display width. Unlike a non-cancelable dialog, this one closes on an outside touch. Only the
     * layout is set, with no views read or listeners added.
     */
    private void showDuiHuanDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog picDialog= builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        //设置显示居中
        window.setGravity(Gravity.CENTER);
        View v = View.inflate(context, R.layout.dialog_jifen_duihuan, null);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        picDialog.setCanceledOnTouchOutside(true);
        // Casting the context means the adapter must be built with a JiFenMallActivity for this
        // dialog to open.
        WindowManager windowManager = ((JiFenMallActivity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.width = (int) (display.getWidth() * 0.9); // 设置dialog宽度为屏幕的0.9
        window.setAttributes(lParams);
        window.setContentView(v);



    }
    /**
     * One holder type serves both layouts. "积分兑换" rows fill the image, content, needed-points and
     * button fields, while "我的积分券" rows fill the image and the three coupon text fields.
     */
    class ViewHolder{
        public ImageView ivDuiHhuanImg;
        public TextView tvContent,tvNeedJiFen;
        public Button bt_duihuan;
        public TextView tvQuanName,tvQuanMa,tvDeadline;
    }
}

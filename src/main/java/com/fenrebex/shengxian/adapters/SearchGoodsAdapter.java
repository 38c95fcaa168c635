/*
 * Shows search results in two columns: even positions inflate the left item layout and odd
 * positions the right one, and each row shows the title, price, unit and cover of the Goods at
 * that index. The cover image is loaded by Glide from the HttpUrl host plus the cover path.
 * Tapping a row's add icon reloads login info and sends a user with an empty uuid to
 * LoginActivity. Otherwise it shows a sold-out dialog when repertory is "0", or posts a one-item
 * cart request whose success raises the cart count held on MainActivity.m. showHintDialog requires
 * the context to be a MainActivity.
 */
package com.fenrebex.shengxian.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.LoginActivity;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.Goods;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no copy of the goods; every bind and click reads the list passed in, so changes to that
 * list appear once the adapter is notified.
 */
public class SearchGoodsAdapter extends BaseAdapter {


    private Context context;
    private final List<Goods> list;


    public SearchGoodsAdapter(Context context, List<Goods> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the Goods object, so getItem gives back an Integer equal
        // to position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // One holder variable per view type; only the one matching type is set in a call, and the
        // other stays null.
        ViewHolder holder = null, holder2 = null;
        // Type is 0 or 1 from getItemViewType, and getViewTypeCount returns 2, so ListView only
        // hands back a recycled view built for the same type and the tag cast below gets a holder
        // for the matching layout.
        int type = getItemViewType(position);
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            switch (type) {
                case 0:
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.item_for_search_goods_left, null);
                    holder.iv = (ImageView) convertView.findViewById(R.id.iv_search_goods_pic);
                    holder.tvTilte = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                    holder.tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
                    holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
                    convertView.setTag(holder);
                    break;
                case 1:
                    holder2 = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.item_for_search_goods_right, null);
                    holder2.iv = (ImageView) convertView.findViewById(R.id.iv_search_goods_pic2);
                    holder2.tvTilte = (TextView) convertView.findViewById(R.id.tv_name2);
                    holder2.tvPrice = (TextView) convertView.findViewById(R.id.tv_price2);
                    holder2.tvUnit = (TextView) convertView.findViewById(R.id.tv_unit2);
                    holder2.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add2);
                    convertView.setTag(holder2);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case 1:
                    holder2 = (ViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 0:
                holder.tvTilte.setText(list.get(position).getTitle());
                // Price is shown after the ¥ sign, e.g. a price of "12.5" is displayed as ¥12.5.
                holder.tvPrice.setText("\u00a5" + list.get(position).getPrice());
                holder.tvUnit.setText(list.get(position).getUnit());
                // The cover path is appended to the base address from HttpUrl.getIp(), so
                // getCover() must return a path relative to that host.
                String path_pic = new HttpUrl().getIp() + list.get(position).getCover();
                Glide.with(context)
                        .load(path_pic)
                        .into(holder.iv);
                //给+号设置点击事件，先判断用户是否登录，如果登录
                //根据商品库存的值，如果==0，提示该商品已售罄，否则就走加入购物车
                holder.ivAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login info is reloaded on each tap so app.uuid is current before the
                        // check; an empty uuid opens LoginActivity and nothing is added.
                        UuidUtil.getLoginInfo(context);
                        if ("".equals(app.uuid)) {//跳转到登录页面
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            // Repertory is compared as the string "0"; any other value, including
                            // null, goes on to addCart.
                            if ("0".equals(list.get(position).getRepertory())) {
                                showHintDialog();
                            } else {
                                addCart(position);
                            }

                        }
                    }
                });
                break;
            case 1:
                holder2.tvTilte.setText(list.get(position).getTitle());
                holder2.tvPrice.setText("\u00a5" + list.get(position).getPrice());
                holder2.tvUnit.setText(list.get(position).getUnit());
                String path_pic2 = new HttpUrl().getIp() + list.get(position).getCover();
                Glide.with(context)
                        .load(path_pic2)
                        .into(holder2.iv);
                // Same logic as the left column; position is captured as final, and the listener
                // is set again on every bind so a recycled view acts on its current position.
                holder2.ivAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UuidUtil.getLoginInfo(context);
                        if ("".equals(app.uuid)) {//跳转到登录页面
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            if ("0".equals(list.get(position).getRepertory())) {
                                showHintDialog();
                            } else {
                                addCart(position);
                            }

                        }
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * 添加购物车
     *
     * @param position 商品在列表中的位置
     */
    private void addCart(int position) {
        // Login info is reloaded here as well because the uid parameter is read straight from
        // app.uuid.
        UuidUtil.getLoginInfo(context);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("goods_id", list.get(position).getId());
        // Each tap adds exactly one unit of the goods.
        params.put("goods_num", 1);
        MyHttpClient.post("Shop/addCart", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    // Code "1" is success and "0" failure; any other code shows nothing, and a
                    // missing code throws JSONException, which is caught without a message.
                    if ("0".equals(code)) {
                        T.showShort(context, "添加商品失败0");
                    } else if ("1".equals(code)) {
                        T.showShort(context, "加入购物车成功");
                        //通知主页面，购物车数量更改  增加1
                        MainActivity.m.chartNumber = MainActivity.m.chartNumber + 1;
                        // The count on MainActivity.m goes up by one per successful add and the
                        // new value is passed to modifyChartNumber; it is not reread from the
                        // server.
                        MainActivity.m.modifyChartNumber(MainActivity.m.chartNumber);
                    }
                } catch (JSONException e) {
                }
            }

            // Called when the request fails and the error body parses as JSON.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
            }

            // Called when the failed response body is plain text rather than JSON.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(context, "添加商品失败1");
            }
        });
    }

    // 一个代表左侧，一个代表右侧
    @Override
    public int getItemViewType(int position) {
        // Alternates by parity: positions 0, 2, 4 return 0 for the left layout, and positions 1,
        // 3, 5 return 1 for the right.
        int p = 0;
        if (position % 2 == 0) {
            p = 0;
        }
        if (position % 2 == 1) {
            p = 1;
        }
        return p;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to be below this count; here the
        // types are 0 and 1.
        return 2;
    }

    //添加商品的时候，如果商品的库存为零，就显示已售罄的提示框
    private void showHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog picDialog = builder.create();
        // The dialog is shown before its window is customised, and the custom layout then replaces
        // the window's content.
        picDialog.show();

        Window window2 = picDialog.getWindow();// 拿到Dialog的Window
        window2.setGravity(Gravity.CENTER);// 设置Dialog的位置
        final View v = View.inflate(context, R.layout.dialog_wolf_test, null);
        window2.setBackgroundDrawableResource(android.R.color.transparent);// 解决黑色背景
        // A tap outside the dialog does not close it.
        picDialog.setCanceledOnTouchOutside(false);
        // The cast requires context to be a MainActivity, whose default display width sizes the
        // dialog.
        WindowManager m2 = ((MainActivity) context).getWindowManager();
        Display d2 = m2.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p2 = window2.getAttributes(); // 获取对话框当前的参数值
        // Width is 90 percent of the display width, truncated to int: a display 1080 pixels wide
        // gives 972.
        p2.width = (int) (d2.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        window2.setAttributes(p2);
        //content
        window2.setContentView(v);


        //dialog_content
        ((TextView) v.findViewById(R.id.tv_dialog_content)).setText("亲，该商品已售罄，我们已提醒商家会尽快上货");
        //dialog_yes
        ((TextView) v.findViewById(R.id.tv_dialog_yes)).setText("知道了");

        //cancel
        RelativeLayout ll_dialog_cancel = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        // The cancel area is hidden, leaving only the confirm area, which dismisses the dialog.
        ll_dialog_cancel.setVisibility(View.GONE);
        //confirm
        RelativeLayout button2 = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
    }


    /**
     * Caches one row's views for either layout; the ids differ per layout, but the same holder
     * shape serves both.
     */
    class ViewHolder {
        ImageView iv;
        TextView tvTilte;
        TextView tvPrice;
        TextView tvUnit;
        ImageView ivAdd;
    }
}

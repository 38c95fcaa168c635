/*
 * Shows the shopping cart. Each Shop row has a checkbox, a picture, a price, a unit and a quantity
 * with increase and decrease buttons. Selection lives in the static list_isSelected, one map per
 * item with keys "code" (checked) and "num" (count), which initDate fills in list order from the
 * constructor. The Shop objects carry the same code and count, and updateSum reads the Shop
 * objects to write the total of checked items into priceTv. Quantity changes go to the server
 * through Shop/editNum. On success the row, both stores and MainActivity's cart counter are
 * updated, so the context must be a MainActivity.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.Shop;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartListAdapter extends BaseAdapter {
    private final List<Shop> list;
    /**
     * Static, so all instances share it. Each constructor replaces it with a fresh list, and
     * setIsSelected can swap it. Index i belongs to list item i.
     */
    private static List<Map<String, Object>> list_isSelected;
    private Context context;
    /**
     * Static and reassigned on every getView, so it always points at the holder of the row bound
     * most recently; getHolderNumber returns that row's count view.
     */
    private static ViewHolder holder = null;
    /**
     * External view that receives the total of the checked items; it is not the per-row price
     * view.
     */
    private final TextView priceTv;
    private double sum = 0;
    /**
     * True while no decrease request is pending. A decrease click clears it. It is set back when
     * the response has code 0 or 1, or when the request fails.
     */
    private boolean dec_flag = true;

    public ChartListAdapter(Context context, List<Shop> list, TextView priceTv) {
        this.context = context;
        this.list = list;
        this.priceTv = priceTv;
        list_isSelected = new ArrayList<Map<String, Object>>();
        // Must run after list is assigned, since it builds one map per list item.
        initDate();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.chart_list_item, null);
            holder.checkIv = (CheckBox) convertView.findViewById(R.id.checkIv);
            holder.picIv = (ImageView) convertView.findViewById(R.id.picIv);
            holder.increaseIv = (ImageView) convertView.findViewById(R.id.increaseIv);
            holder.decreaseIv = (ImageView) convertView.findViewById(R.id.decreaseIv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.priceTv = (TextView) convertView.findViewById(R.id.priceTv);
            holder.numberTv = (TextView) convertView.findViewById(R.id.numberTv);
            holder.uniTv = (TextView) convertView.findViewById(R.id.uniTv);
            holder.uni2Tv = (TextView) convertView.findViewById(R.id.uni2Tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every getView, so text, checkbox and listeners always match the current
        // position.
        setData(holder, position);
        return convertView;
    }

    /**
     * Sends type 2 to Shop/editNum. On code 1 the server's new num replaces the count in both the
     * map and the Shop. The total is recomputed only if the row is checked, and MainActivity's
     * cart count drops by one.
     */
    private void decGoodsNum(String id,final int position,final ViewHolder finalHolder1){
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("type", 2);// 1增加商品 2减少商品

        MyHttpClient.post("Shop/editNum", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A missing "code" or "num" key throws JSONException, which the catch below
                    // ends with no further action.
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(context, "减少商品失败0");
                        dec_flag = true;
                    } else if ("1".equals(code)) {
                        String num = response.getString("num").toString();
                        Log.i("WOLF", "减后：" + num);
                        // For 500g goods the view shows grams, so a num of "3" is shown as 1500.
                        // The text is rewritten only when the shown value meets the same threshold
                        // the click handler checked.
                        if("500g".equals(list.get(position).getUnit())){
                            if(Integer.parseInt(finalHolder1.numberTv.getText().toString()) >= 1000){
                                finalHolder1.numberTv.setText(String.valueOf(Integer.parseInt(num) * 500));
                            }
                        }else{
                            if(Integer.parseInt(finalHolder1.numberTv.getText().toString()) >= 2){
                                finalHolder1.numberTv.setText(String.valueOf(Integer.parseInt(num)));
                            }
                        }

                        list_isSelected.get(position).put("num", num);
                        list.get(position).setGoods_num(num);
                        // The map value is always a Boolean, put there by initDate and the
                        // checkbox listener, so the cast holds.
                        if ((Boolean)list_isSelected.get(position).get("code") == true) {
                            updateSum();
                        }
                        MainActivity m = (MainActivity) context;
                        m.chartNumber--;
                        m.modifyChartNumber(m.chartNumber);
                        dec_flag = true;
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
                dec_flag = true;
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(context, "减少商品失败1");
                dec_flag = true;
            }

        });
    }


    /**
     * Sums price times quantity over checked items. For 500g goods the stored num counts
     * half-kilo units, the unit the price is for; a non-numeric price or count throws.
     */
    private void updateSum(){
        double now_sum = 0;
        for (int i =0; i < list.size(); i++){
            if (list.get(i).isCode()) {
                int now_num = Integer.parseInt(list.get(i).getGoods_num());
                now_sum += (Double.parseDouble(list.get(i).getPrice()) * now_num);
            }
        }
        priceTv.setText(String.valueOf(now_sum));
    }

    /**
     * Sends type 1 to Shop/editNum. On code 1 it shows the new count (num×500 for 500g goods),
     * stores it in the map and the Shop, and always recomputes the total. Because updateSum adds
     * only checked items, an unchecked row leaves the total unchanged. MainActivity's cart count
     * then goes up by one.
     */
    private void addGoodsNum(String id,final int position,final ViewHolder finalHolder){
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("type", 1);// 1增加商品 2减少商品


        MyHttpClient.post("Shop/editNum", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(context, "增加商品失败0");
                    } else if ("1".equals(code)) {
                        String num = response.getString("num").toString();

                        if("500g".equals(list.get(position).getUnit())){
                            finalHolder.numberTv.setText(String.valueOf(Integer.parseInt(num) * 500));
                        }else{
                            finalHolder.numberTv.setText(String.valueOf(Integer.parseInt(num)));
                        }

                        list_isSelected.get(position).put("num", num);
                        list.get(position).setGoods_num(num);
                        // This loop only logs each entry's checked state and count; it changes
                        // nothing.
                        for (int i = 0; i <list_isSelected.size(); i++) {
                            if ((Boolean)list_isSelected.get(i).get("code") == true) {
                                Log.i("WOLF", "true");
                            } else {
                                Log.i("WOLF", "false");
                            }
                            Log.i("WOLF", (String) list_isSelected.get(i).get("num"));
                        }
                        updateSum();
                        Log.i("WOLF0",list_isSelected.toString());

                        MainActivity m = (MainActivity) context;
                        m.chartNumber++;
                        Log.i("WOLF1", list_isSelected.toString());
                        m.modifyChartNumber(m.chartNumber);
                        dec_flag = true;
                        Log.i("WOLF",list_isSelected.toString());
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                T.showShort(context, "增加商品失败1");
            }

        });
    }

    /**
     * Fills the row from list item position. The image URL is the HttpUrl address prefix joined
     * with the item's cover path.
     */
    private void setData(final ViewHolder holder, final int position) {
        holder.nameTv.setText(list.get(position).getTitle());
        holder.priceTv.setText(list.get(position).getPrice());
        holder.uniTv.setText(list.get(position).getUnit());
        String path_pic = new HttpUrl().getIp() + list.get(position).getCover();
        Glide.with(context).load(path_pic).into(holder.picIv);


        // For 500g goods the count is shown in grams with the unit label "g", so goods_num "2"
        // displays 1000. Other goods show the raw count and their own unit. A non-numeric
        // goods_num throws NumberFormatException here.
        if("500g".equals(list.get(position).getUnit())){
            holder.uni2Tv.setText("g");
            holder.numberTv.setText(String.valueOf(Integer.parseInt(list.get(position).getGoods_num()) * 500));
        }else{
            holder.uni2Tv.setText(list.get(position).getUnit());
            holder.numberTv.setText(list.get(position).getGoods_num());
        }


                // Reads the checked state by position, so initDate must have filled one map per
                // list item before binding. The recycled view's old listener is dropped first,
                // so restoring the state does not change the row it was bound to before.
                holder.checkIv.setOnCheckedChangeListener(null);
                holder.checkIv.setChecked(
                        (Boolean) getIsSelected().get
                                (position).get("code"));

                holder.checkIv.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                // Both branches update the map and the Shop. updateSum reads only
                                // Shop.isCode, so the Shop flag is what drives the total.
                                if (isChecked) {
                                    list_isSelected.get(position)
                                            .put("code", true);
                                    list.get(position).setCode(true);
                                    updateSum();
                                } else {
                                    list_isSelected.get(position)
                                            .put("code", false);
                                    list.get(position).setCode(false);
                                    updateSum();
                                }
                                Log.i("WOLF", list_isSelected.toString());
                            }
                        });

                // Each tap sends its own request; unlike decrease, it is not gated by dec_flag.
                holder.increaseIv.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                        addGoodsNum(list.get(position).getId(), position, holder);
                            }
                        });

                holder.decreaseIv.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A tap while a decrease is pending does nothing, so at most one
                                // decrease request is in flight across all rows.
                                if(dec_flag){
                                    dec_flag = false;
                                    if("500g".equals(list.get(position).getUnit())){
                                        // Requires at least two units so the count cannot go below
                                        // one. If the check fails, no request is sent and the guard
                                        // is released again.
                                        if(Integer.parseInt(holder.numberTv.getText().toString()) >= 1000){
                                            Log.i("WOLF","500g减");
                                            decGoodsNum(list.get(position).getId(), position, holder);
                                        }else{
                                            dec_flag = true;
                                        }
                                    }else{
                                        // Plain goods need a shown count of at least 2, so a row
                                        // showing 1 sends nothing and releases the guard.
                                        if(Integer.parseInt(holder.numberTv.getText().toString()) >= 2){
                                            Log.i("WOLF","普通减");
                                            decGoodsNum(list.get(position).getId(), position, holder);
                                        }else{
                                            dec_flag = true;
                                        }
                                    }
                                }


                            }
                        });
    }

    /**
     * Caches the row's child views; one instance is stored in each row's tag.
     */
    class ViewHolder {
        public CheckBox checkIv;
        public ImageView picIv;
        public ImageView increaseIv;
        public ImageView decreaseIv;
        public TextView nameTv;
        public TextView priceTv;
        public TextView numberTv;
        public TextView uniTv;
        public TextView uni2Tv;
    }

    /**
     * Returns the shared list itself, so changes through it affect every instance's rows.
     */
    public static List<Map<String, Object>> getIsSelected() {
        return list_isSelected;
    }

    public static TextView getHolderNumber() {
        return holder.numberTv;
    }

    /**
     * Replaces the shared selection list. getView indexes the new list by position, so it needs
     * one map per list item in the same order.
     */
    public static void setIsSelected(
            List<Map<String, Object>> list_isSelected) {
        ChartListAdapter.list_isSelected = list_isSelected;
    }

    /**
     * Appends one map per item with "code" false and "num" taken from goods_num, so every row
     * starts unchecked in the map. It appends rather than clears, which is why it runs on the
     * freshly created list in the constructor.
     */
    private void initDate() {
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("code", false);
            map.put("num", list.get(i).getGoods_num());
            list_isSelected.add(map);
        }

    }

}

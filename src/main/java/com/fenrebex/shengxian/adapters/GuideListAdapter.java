/*
 * Binds a list of Goods to rows that show the title, a ¥-prefixed price, the unit and a cover
 * image loaded with Glide from the server prefix plus the goods' cover path. Each row's cart icon
 * reloads login info and branches three ways. An empty app.uuid opens LoginActivity, a repertory
 * of "0" opens a sold-out hint dialog, and any other repertory posts the goods id to Shop/addCart.
 * On a reply code of "1" the hosting MainActivity's chartNumber is incremented and passed back to
 * modifyChartNumber. The dialog and cart-count paths cast the context to MainActivity, so they
 * work only when the adapter is hosted there.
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

public class GuideListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is used directly. A null list makes getCount report zero rows, so the list
     * view never asks getView for a position.
     */
    private final List<Goods> list_content;

    public GuideListAdapter(Context context, List<Goods> list_content) {
        super();
        this.context = context;
        this.list_content = list_content;
    }

    @Override
    public int getCount() {
        return (list_content == null) ? 0 : list_content.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Goods object itself, while getItemId returns the bare position.
        return list_content.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means a new row, so the layout is inflated and its child views are
        // looked up once and cached in a ViewHolder stored as the tag. A recycled row takes its
        // holder back from that tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_for_guide_list_detail, null);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
            viewHolder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
            viewHolder.tvTilte = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvWeight = (TextView) convertView.findViewById(R.id.tv_weight);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call, because a recycled row still shows the values of
        // whichever position it displayed before.
        viewHolder.tvTilte.setText(list_content.get(position).getTitle());
        viewHolder.tvPrice.setText("¥" + list_content.get(position).getPrice());
        viewHolder.tvWeight.setText(list_content.get(position).getUnit());

        // The prefix and the cover path are joined with no separator added, so one of the two must
        // supply the slash.
        String path_pic = new HttpUrl().getIp() + list_content.get(position).getCover();
        Glide.with(context).load(path_pic).into(viewHolder.iv1);
        // A new listener replaces the row's previous one on every bind, so the captured final
        // position always matches the goods the row currently shows.
        viewHolder.iv3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reloads the stored login info into app.uuid before the check, so a login made
                // since the list was built is seen here.
                UuidUtil.getLoginInfo(context);
                if ("".equals(app.uuid)) {
                    //未登录
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    // Repertory is compared as a string. Only exactly "0" counts as sold out, and
                    // any other value, including null, goes on to addCart.
                    if ("0".equals(list_content.get(position).getRepertory())) {
                        showHintDialog();
                    } else {
                        //添加到购物车
                        addCart(list_content.get(position).getId());
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * The dialog is shown first and its window restyled afterwards. It is centred, its background
     * made transparent, its width set to 90% of the display (a 1080-pixel-wide display gives 972),
     * and the builder's content replaced by the hint layout.
     */
    private void showHintDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        //设置显示居中
        window.setGravity(Gravity.CENTER);
        View v = View.inflate(context, R.layout.dialog_wolf_test, null);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Touching outside does not close it, so the confirm button is the only way out.
        picDialog.setCanceledOnTouchOutside(false);
        WindowManager windowManager = ((MainActivity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.width = (int) (display.getWidth() * 0.9); // 设置dialog宽度为屏幕的0.9
        window.setAttributes(lParams);
        window.setContentView(v);
        TextView tvContent = (TextView) v.findViewById(R.id.tv_dialog_content);
        TextView tvYes = (TextView) v.findViewById(R.id.tv_dialog_yes);
        tvContent.setText("亲，该商品已售罄，我们已提醒商家会尽快上货");
        tvYes.setText("知道了");
        RelativeLayout delCanelBt = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        // Hides the cancel button so the dialog offers a single acknowledgement.
        delCanelBt.setVisibility(View.GONE);
        RelativeLayout delConfirmBt = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
        delConfirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After dismissing, the MainActivity's quickGuideFragment is told to run
                // updateChecked.
                picDialog.dismiss();
                ((MainActivity) context).quickGuideFragment.updateChecked();
            }
        });
    }

    class ViewHolder {
        ImageView iv1, iv3;
        TextView tvTilte;
        TextView tvWeight;
        TextView tvPrice;
    }

    /**
     * Adds exactly one unit of the goods for the current user. Login info is reloaded so that the
     * uid sent is the latest stored one.
     */
    private void addCart(String id) {
        UuidUtil.getLoginInfo(context);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("goods_id", id);
        params.put("goods_num", 1);
        MyHttpClient.post("Shop/addCart", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The reply's code is read as a string. "0" shows a failure toast, "1" bumps
                    // the activity's cart counter, and any other code does nothing. A missing code
                    // throws a JSONException, which is caught with no message shown.
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(context, "添加商品失败0");
                    } else if ("1".equals(code)) {
                        ((MainActivity) context).chartNumber++;
                        ((MainActivity) context).modifyChartNumber(((MainActivity) context).chartNumber);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, org.json.JSONObject errorResponse) {
                // This overload runs when the failed reply parses as JSON.
                Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, java.lang.Throwable throwable) {
                // This overload runs when the failed reply is plain text, and it shows a different
                // failure toast from the JSON case.
                T.showShort(context, "添加商品失败1");
            }
        });
    }
}

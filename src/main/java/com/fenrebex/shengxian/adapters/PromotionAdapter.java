/*
 * Shows the front page's promotion rows, one per category in a JSON array that has more than three
 * goods, and handles taps on them. getCount builds the index list of those categories, and getView
 * and every click listener read it, so getCount must run before them. Each row shows goods 0 as a
 * banner and goods 1 to 3 as item slots. Tapping an item or the banner opens its detail page.
 * Tapping an add icon checks login and stock, posts the item to the cart and starts a drop
 * animation through the front page fragment. Tapping the category header switches MainActivity to
 * the quick guide tab.
 */
package com.fenrebex.shengxian.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.GoodsDetailActivity;
import com.fenrebex.shengxian.activity.LoginActivity;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.fragment.FrontPageFragment;
import com.fenrebex.shengxian.fragment.QuickGuideFragment;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionAdapter extends BaseAdapter {
    /**
     * Categories, each an object with a "name" and a "goods" array; rows and listeners all read
     * from this same array.
     */
    private final JSONArray jsonArray;
    /**
     * Container that getCount hides when no category qualifies and shows otherwise.
     */
    private final RelativeLayout rl_jingxuan;
    private Context context;
    /**
     * Scratch URL reused for every image load here and in the add-to-cart callback, so it holds
     * only the most recent value.
     */
    private String path_pic;
    /**
     * Maps a row position to a category index in jsonArray. It is null until the first getCount
     * call and is rebuilt on each call.
     */
    List<Integer> list=null;
    /**
     * The context must be a MainActivity, or the cast in the constructor throws
     * ClassCastException.
     */
    private MainActivity mainActivity;
    public PromotionAdapter(Context context, JSONArray jsonArray, RelativeLayout rl_jingxuan) {
        this.context=context;
        this.jsonArray=jsonArray;
        this.rl_jingxuan=rl_jingxuan;
        mainActivity = (MainActivity) context;

    }

        /**
         * Rebuilds list with the index of each category whose goods array holds at least four
         * entries, which are the banner plus three items. For example, goods lengths [5, 3, 4]
         * give list [0, 2] and a count of 2. A category without a "goods" array throws, is logged
         * and is skipped.
         */
        @Override
    public int getCount() {
        list=new ArrayList<>();
        for (int i=0;i<jsonArray.length();i++){
            try {
                if (jsonArray.getJSONObject(i).getJSONArray("goods").length()>3){
                    list.add(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (list.size()==0){
            rl_jingxuan.setVisibility(View.GONE);
        }else {
            rl_jingxuan.setVisibility(View.VISIBLE);
        }

        return list.size();
    }

    /**
     * Returns the position itself, not the category data; callers needing data must go through
     * list.
     */
    @Override
    public Object getItem(int position) {
        return  position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Binds row position to category jsonArray[list.get(position)], reusing convertView and its
     * ViewHolder when the list recycles a row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(context, R.layout.front_page_promotion_item,null);
            holder.typeNameTv = (TextView) convertView.findViewById(R.id.typeNameTv);
            holder.typeLayout = (RelativeLayout) convertView.findViewById(R.id.typeLayout);
            holder.item1NameTv = (TextView) convertView.findViewById(R.id.item1NameTv);
            holder.item2NameTv = (TextView) convertView.findViewById(R.id.item2NameTv);
            holder.item3NameTv = (TextView) convertView.findViewById(R.id.item3NameTv);
            holder.item1KgTv = (TextView) convertView.findViewById(R.id.item1KgTv);
            holder.item2KgTv = (TextView) convertView.findViewById(R.id.item2KgTv);
            holder.item3KgTv = (TextView) convertView.findViewById(R.id.item3KgTv);
            holder.item1PriceTv = (TextView) convertView.findViewById(R.id.item1PriceTv);
            holder.item2PriceTv = (TextView) convertView.findViewById(R.id.item2PriceTv);
            holder.item3PriceTv = (TextView) convertView.findViewById(R.id.item3PriceTv);
            holder.bannerIv = (ImageView) convertView.findViewById(R.id.bannerIv);
            holder.item1PicIv = (ImageView) convertView.findViewById(R.id.item1PicIv);
            holder.item2PicIv = (ImageView) convertView.findViewById(R.id.item2PicIv);
            holder.item3PicIv = (ImageView) convertView.findViewById(R.id.item3PicIv);
            holder.item1AddIv = (ImageView) convertView.findViewById(R.id.item1AddIv);
            holder.item2AddIv = (ImageView) convertView.findViewById(R.id.item2AddIv);
            holder.item3AddIv = (ImageView) convertView.findViewById(R.id.item3AddIv);
            holder.item1Layout = (LinearLayout) convertView.findViewById(R.id.item1Layout);
            holder.item2Layout = (LinearLayout) convertView.findViewById(R.id.item2Layout);
            holder.item3Layout = (LinearLayout) convertView.findViewById(R.id.item3Layout);

            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }

        // 复用的视图也要绑定当前位置
        holder.item1Layout.setOnClickListener(new SwitchListener(position));
        holder.item2Layout.setOnClickListener(new SwitchListener(position));
        holder.item3Layout.setOnClickListener(new SwitchListener(position));
        holder.bannerIv.setOnClickListener(new SwitchListener(position));

        // The last argument is the index into the goods array, matching the slot's displayed item,
        // so slot 1 adds goods[1].
        holder.item1AddIv.setOnClickListener(new Add2ChartListener(position, holder.item1PicIv,1));

        holder.item2AddIv.setOnClickListener(new Add2ChartListener(position, holder.item2PicIv,2));

        holder.item3AddIv.setOnClickListener(new Add2ChartListener(position, holder.item3PicIv,3));
        try {
            // Each getString throws on a missing key, which skips the remaining assignments in
            // this block, so those views keep whatever a recycled row last showed.
            holder.typeNameTv.setText(jsonArray.optJSONObject(list.get(position)).getString("name"));
            holder.item1NameTv.setText(jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(1).getString("title"));
            holder.item2NameTv.setText(jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(2).getString("title"));
            holder.item3NameTv.setText(jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(3).getString("title"));
            holder.item1KgTv.setText(jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(1).getString("unit"));
            holder.item2KgTv.setText(jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(2).getString("unit"));
            holder.item3KgTv.setText(jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(3).getString("unit"));
            holder.item1PriceTv.setText("¥"+jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(1).getString("price"));
            holder.item2PriceTv.setText("¥"+jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(2).getString("price"));
            holder.item3PriceTv.setText("¥"+jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(3).getString("price"));

            // Image URLs are the server address from HttpUrl plus each good's "cover" path;
            // goods[0] feeds the banner and goods 1 to 3 feed the item slots.
            path_pic=new HttpUrl().getIp()+jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(0).getString("cover");
            Glide.with(context).load(path_pic).into(holder.bannerIv);
            path_pic=new HttpUrl().getIp()+jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(1).getString("cover");
            Glide.with(context).load(path_pic).into(holder.item1PicIv);
            path_pic=new HttpUrl().getIp()+jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(2).getString("cover");
            Glide.with(context).load(path_pic).into(holder.item2PicIv);
            path_pic=new HttpUrl().getIp()+jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(3).getString("cover");
            Glide.with(context).load(path_pic).into(holder.item3PicIv);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A header tap selects tab child 1, deselects child 0 and swaps fragment 0 for fragment 1
        // in MainActivity.
        holder.typeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.tabHost.getChildAt(1).setSelected(true);
                mainActivity.tabHost.getChildAt(0).setSelected(false);
                // 快速导航
                mainActivity.switchContent(mainActivity.fragmentList.get(0),
                        mainActivity.fragmentList.get(1));
                final QuickGuideFragment f = (QuickGuideFragment) mainActivity.fragmentList
                        .get(1);
                // After 500 ms the quick guide is told the raw jsonArray index of this category,
                // not the row position.
                mainActivity.tabHost.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        f.initChooseType(list.get(position));
                    }
                }, 500);
            }
        });
        return convertView;
    }


    /**
     * 提示商品已售罄
     */
    private void showHintDialog() {
        // Builds and shows a one-button dialog. Its window is centred on a transparent background
        // and sized to 90% of the display width, so 1080 px gives 972. Touching outside does not
        // close it; only the confirm button dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog2 = builder.create();
        dialog2.show();
        final Window window = dialog2.getWindow();
        window.setGravity(Gravity.CENTER);
// 设置内容
        View v = View.inflate(context, R.layout.dialog_wolf_test, null);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog2.setCanceledOnTouchOutside(false);
        WindowManager windowManager = ((MainActivity)context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        WindowManager.LayoutParams lParams = window.getAttributes();

        lParams.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(lParams);
        window.setContentView(v);
        TextView yesTv = (TextView) v.findViewById(R.id.tv_dialog_yes);
        TextView contentTv = (TextView) v.findViewById(R.id.tv_dialog_content);
        contentTv.setText("亲，该商品已售罄，我们已提醒商家会尽快上货");
        yesTv.setText("知道了");
        RelativeLayout button1 = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        // The cancel area is hidden so confirm is the only way out.
        button1.setVisibility(View.GONE);
// 确定
        RelativeLayout button2 = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog2.dismiss();

            }
        });

    }
    /**
     * Holds the lookups for one inflated row and is stored as the row view's tag, so recycled rows
     * skip findViewById.
     */
    class ViewHolder{
        public TextView typeNameTv;
        public RelativeLayout typeLayout;
        public TextView item1NameTv;
        public TextView item2NameTv;
        public TextView item3NameTv;
        public TextView  item1KgTv;
        public  TextView  item2KgTv;
        public TextView  item3KgTv;
        public TextView item1PriceTv;
        public  TextView  item2PriceTv;
        public  TextView  item3PriceTv;
        public ImageView  bannerIv;
        public ImageView  item1PicIv;
        public ImageView item2PicIv;
        public ImageView item3PicIv;
        public ImageView item1AddIv;
        public ImageView item2AddIv;
        public ImageView item3AddIv;
        public  LinearLayout item1Layout;
        public  LinearLayout item2Layout;
        public  LinearLayout item3Layout;
    }
    /**
     * Click handler for an add icon. position is the row, view is the slot's picture used as the
     * animation start, and i is the goods index, from 1 to 3.
     */
    private class Add2ChartListener implements View.OnClickListener {
        private int position;
        private View view;
        private  int i;
        private  String goods_id;

        public Add2ChartListener(int position, View view,int i) {
            this.position = position;
            this.view = view;
            this.i=i;
        }

        /**
         * Sends the user to login when no uuid is stored. A good whose "repertory" is "0" gets the
         * sold-out dialog. Otherwise the good's id is posted to the cart and the drop animation
         * starts.
         */
        @Override
        public void onClick(View v) {
            // Repeats the constructor's cast of the same context.
            mainActivity = (MainActivity) context;
            final FrontPageFragment f = (FrontPageFragment) mainActivity.fragmentList.get(0);
//                    生成要飞起来的商品图
            ImageView iv = new ImageView(context);
            // Refreshes app.uuid from stored login info before it is tested.
            UuidUtil.getLoginInfo(context);
            if ("".equals(app.uuid)) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            } else {
                try {
                    // A missing "repertory" key throws here and ends the tap with only a logged
                    // trace.
                    String repertory=jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(i).getString("repertory");
                    if ("0".equals(repertory)){
                        showHintDialog();
                    }else {
                        if (jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").length()>=3){
                            try {

                                goods_id = jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(i).getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // addCart gets the category's jsonArray index, not the row position,
                            // because its callback indexes jsonArray directly.
                            addCart(goods_id,list.get(position),i,iv);
                            // The animation starts at once with the empty flying image; addCart
                            // loads the cover into it only after the server reports success.
                            f.dropAnim(view, iv);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * On message 100, logs and has the quick guide fragment choose type 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                Log.i("WOLF", "666");
                ((MainActivity) context).quickGuideFragment.initChooseType(0);

            }
        }
    };
    //添加购物车
    private  void addCart(String goods_id, final int position, final int i, final ImageView iv){
        // Posts uid, goods_id and a quantity of 1 to "Shop/addCart". On code "1" it loads the
        // good's cover into iv and increments the cart count shown by MainActivity. Code "0" shows
        // a failure toast; any other code does nothing.
        UuidUtil.getLoginInfo(context);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("goods_id", goods_id);
        params.put("goods_num", 1);
        // The handler runs later, when the server responds, so position and i are captured as
        // final parameters rather than read from adapter state.
        MyHttpClient.post("Shop/addCart", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            String code = response.getString("code").toString();
                            if ("0".equals(code)){
                                T.showShort(context,"添加商品失败0");
                            }else if ("1".equals(code)){
                                // position here is already a jsonArray index, for example 2 for
                                // the second qualifying category in the [0, 2] case.
                                path_pic=new HttpUrl().getIp()+jsonArray.optJSONObject(position).optJSONArray("goods").optJSONObject(i).getString("cover");
                                Glide.with(context).load(path_pic).into(iv);
                                // The counter is kept on MainActivity and pushed back to it so the
                                // cart badge shows the new total.
                                mainActivity.chartNumber ++;
                                mainActivity.modifyChartNumber(mainActivity.chartNumber);
                            }
                        } catch (JSONException e){
                        }

                    }

                    // Called when the request fails and the error body parses as JSON.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT)
                                .show();
                    }

                    // Called when the request fails and the body is plain text or unparseable, so
                    // the user sees a different message.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        T.showShort(context,"添加商品失败1");
                    }
                });
    }

    /**
     * One click handler shared by the three item slots and the banner. It tells them apart by view
     * id, so it must only be attached to those four views.
     */
    private class SwitchListener implements View.OnClickListener {

        private int position;
        public SwitchListener(int position) {
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            // item1Layout, item2Layout and item3Layout open goods 1, 2 and 3, and bannerIv opens
            // goods 0. Each passes the good's "id" to GoodsDetailActivity under the extra "id". A
            // missing "id" is logged and no page opens.
            switch (v.getId()) {

                case R.id.item1Layout:
                    if (jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").length()>=3) {
                        try {
                            String goods_id = jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(1).getString("id");
                            Intent intent = new Intent(context,
                                    GoodsDetailActivity.class);
                            intent.putExtra("id", goods_id);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case R.id.item2Layout:
                    if (jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").length()>=3) {
                        try {
                            String    goods_id = jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(2).getString("id");
                            Intent intent = new Intent(context,
                                    GoodsDetailActivity.class);
                            intent.putExtra("id", goods_id);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.item3Layout:
                    if (jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").length()>=3) {
                        try {
                            String  goods_id = jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(3).getString("id");
                            Intent intent = new Intent(context,
                                    GoodsDetailActivity.class);
                            intent.putExtra("id", goods_id);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The banner maps to goods[0], the same entry whose cover getView loads into
                // bannerIv.
                case R.id.bannerIv:
                    if (jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").length()>=3) {
                        try {
                            String  goods_id = jsonArray.optJSONObject(list.get(position)).optJSONArray("goods").optJSONObject(0).getString("id");
                            Intent intent = new Intent(context,
                                    GoodsDetailActivity.class);
                            intent.putExtra("id", goods_id);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

    }
}

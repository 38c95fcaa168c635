/*
 * Shows the user's shopping cart: getItemData posts to "Shop/shopList", rebuilds list from the
 * reply and ChartListBaseAdapter renders it, while the same reply fills the delivery address
 * block. Each Shop's isCode flag marks it as checked; Sumnum turns the checked items into the
 * displayed total and BalanceSumnum into the total that is submitted. The delivery time dialog
 * sets day and eat, and the address comes from the reply, from MyAddressActivity's result, or from
 * a recheck via "Shop/is_addr". Checkout copies the checked items into list_check, posts them to
 * "Shop/payCart" and on success opens ChoosePayStyleActivity. The flags is_first, isUpdate,
 * is_del_item and next_is_first decide how each shopList reply moves page and updates the cart
 * badge on MainActivity.
 */
package com.fenrebex.shengxian.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.ChoosePayStyleActivity;
import com.fenrebex.shengxian.activity.GoodsDetailActivity;
import com.fenrebex.shengxian.activity.MainActivity;
import com.fenrebex.shengxian.activity.MyAddressActivity;
import com.fenrebex.shengxian.activity.MyOderForGoodsActivity;
import com.fenrebex.shengxian.adapters.ChartListAdapter;
import com.fenrebex.shengxian.adapters.ChartListBaseAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.Shop;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.MyListView;
import com.fenrebex.shengxian.widget.PullToRefreshLayout;
import com.fenrebex.shengxian.widget.SmartScrollView;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The fragment is its own click listener: setListener registers it for the address row, the time
 * row and the checkout button, and onClick dispatches on the view id.
 */
public class ChartFragment extends BaseFragment {

    private static final int RESULT_NO = 7;
    /**
     * Request code given to startActivityForResult when MyAddressActivity is opened;
     * onActivityResult handles only this code.
     */
    private static final int REQUEST_ADDRESS = 0;
    private RelativeLayout adress;
    private RelativeLayout TimeLayout;
    private TextView chargeTv;
    private TextView priceTv;
    public TextView choose_tv;
    private TextView choose_tv2;
    private TextView time;
    /**
     * Changing this box fires the listener in setListener, which sets or clears every item's
     * check. updateData's setChecked(false) therefore also unchecks all items, but only when the
     * box was checked, since otherwise no change event fires.
     */
    private CheckBox checkAllCb; /**全选*/
    private CheckBox cb;
    private ChartListAdapter chartAdapter;
    private ChartListBaseAdapter chartListBaseAdapter;
    private View headerView;
    private MyListView itemListView;
    /**
     * Holds the "list" object of the latest successful shopList reply, from which both the cart
     * array and the address are read.
     */
    private JSONObject jsonObj;
    private MainActivity mainActivity;
    /**
     * Sent as "p" in shopList requests. It is reset to 0 by updateData and after a delete, and
     * stepped back by one on failed or empty replies; nothing here increments it.
     */
    private int page = 0;
    private List<Shop> list = new ArrayList<>(); /**显示在界面上的购物车的list*/
    /**
     * Filled only when checkout passes its checks. It is cleared when the fragment resumes with
     * isChartBack set and after an order is created, and it is passed to ChoosePayStyleActivity as
     * a Serializable extra.
     */
    private List<Shop> list_check = new ArrayList<>(); /**选中要结算的商品的list*/
    /**
     * Stays true until the first code "1" reply, which creates the adapters. Until then
     * chartListBaseAdapter is null, so the code "0" branch guards with a null check.
     */
    private boolean is_first = true;
    /**
     * Set by confirmDelete before it reloads, so the reply zeroes the total when the cart comes
     * back empty and failure paths leave page alone.
     */
    private boolean is_del_item = false;
    /**
     * Set by updateData, so the next reply copies the server's cart count into MainActivity's
     * badge.
     */
    private boolean isUpdate = false;
    private boolean next_is_first = true;
    private List<Map<String, Object>> mapList = new ArrayList<>();
    /**
     * Public and static so other screens can raise them; onResume acts on each flag once and
     * resets it.
     */
    public static boolean afterLogout, isChartBack = false;
    /**
     * Id of the chosen delivery address, sent to "Shop/is_addr" and "Shop/payCart". It is null
     * until an address is set and again after logout.
     */
    private String addr_id;
    public LinearLayout ll1;
    public TextView name, address, tel;
    /**
     * When true and the checked total is non-zero, a 3.00 service fee is shown by Sumnum and added
     * by BalanceSumnum.
     */
    private boolean extra_money = false;
    private boolean have_data = true;
    private TextView tvHint;
    private GifDrawable gd;
    private SmartScrollView scrollView;
    private PullToRefreshLayout pullToRefreshLayout;
    private boolean have_wifi=true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other host makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // initView inflates a fresh layout and looks up every view, so it runs each time the
            // view is created.
            initView(inflater);
            return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading dialog opened here is closed by DismissDialong in getItemData's success and
        // failure callbacks.
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        getItemData();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the cart drops the old checkout selection and reloads from page 0.
        if (isChartBack)
        {
            list_check.clear();
            updateData();
            isChartBack = false;
        }
        // Hiding ll1 also stops updateAddress from calling checkAddress with the cleared addr_id.
        if (afterLogout) {
            name.setText("");
            tel.setText("");
            address.setText("");
            ll1.setVisibility(View.GONE);
            addr_id = null;
            afterLogout = false;
        }
    }


    /**
     * Resets paging and the shown total, then reloads. isUpdate makes the reply refresh the cart
     * badge and makes failure paths leave page unchanged.
     */
    public void updateData() {
        next_is_first = true;
        isUpdate = true;
        checkAllCb.setChecked(false);
        page = 0;
        priceTv.setText("0.00");
        getItemData();

    }

    /**
     * Posts the user id and current page to "Shop/shopList". Each reply replaces list rather than
     * appending to it, then updates the address, the badge and the refresh indicator according to
     * the flags.
     */
    public void getItemData() {
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("p", page);
        MyHttpClient.post("Shop/shopList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                // list is emptied on every successful reply, including code "0", so a failed fetch
                // leaves the cart shown as empty once the adapter is notified.
                list.clear();
                Log.i("WOLF",  response.toString());
                try {
                    // Only "0" and "1" are handled; any other code leaves list cleared without
                    // notifying the adapter.
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(getContext(), "获取商品失败0");
                        pullToRefreshLayout.setRefreshing(false);
                        if (chartListBaseAdapter != null) chartListBaseAdapter.notifyDataSetChanged();
                        // The non-short-circuit | gives the same result as || here: a delete or
                        // update reload only clears its flags, while any other failed fetch steps
                        // page back by one.
                        if (is_del_item | isUpdate) {
                            is_del_item = false;
                            isUpdate = false;
                        } else {
                            page -= 1;
                        }
                    } else if ("1".equals(code)) {
                        String chart_num = response.getString("cart_num").toString();
                        jsonObj = response.optJSONObject("list");
                        JSONArray cartArray = jsonObj.optJSONArray("shopcart");
                            setShopData(cartArray);
                       JSONObject addrObj= jsonObj.optJSONObject("addr");
                        // An empty id means the server has no saved address, so the fields already
                        // shown are kept.
                        if(!"".equals(addrObj.getString("id")))
                        {
                            Log.i("WOLF", "test1");
                            name.setText(addrObj.getString("people"));
                            tel.setText(addrObj.getString("tel"));
                            address.setText(addrObj.getString("address"));
                            ll1.setVisibility(View.VISIBLE);
                            choose_tv.setText("修改");
                            addr_id=addrObj.getString("id");
                        }
                        MainActivity m = (MainActivity) getActivity();
                        // setAdapter has to run on the first success because chartListBaseAdapter
                        // is used unguarded at the end of this branch. The badge takes the
                        // server's count, so cart_num "5" makes chartNumber 5.
                        if (is_first) {
                            Log.i("WOLF", "test2");
                            setAdapter();
                            is_first = false;
                            m.chartNumber = (Integer.parseInt(chart_num));
                            m.modifyChartNumber(m.chartNumber);
                        }

                        // An empty page steps page back once, so the next request asks for the
                        // same page again. next_is_first stops a second empty reply from stepping
                        // back further. An empty reply after a delete also clears the view and
                        // zeroes the total.
                        if (cartArray.length() == 0) {
                            if (next_is_first) {
                                page -= 1;
                                next_is_first = false;
                            }
                            // After a delete that left the cart empty, the view is cleared, the
                            // total shows "0.00" and the badge takes the server's count.
                            if (is_del_item) {
                                list.clear();
                                chartListBaseAdapter.notifyDataSetChanged();
                                DecimalFormat df = new DecimalFormat("######0.00");
                                priceTv.setText(df.format(0));
                                is_del_item = false;
                                m.chartNumber = (Integer.parseInt(chart_num));
                                m.modifyChartNumber(m.chartNumber);
                            }
                        } else {
                            next_is_first = true;
                            is_del_item = false;
                        }

                        // Only the reply to updateData copies the server's cart count into the
                        // badge; other replies keep the count maintained by confirmDelete.
                        if (isUpdate) {
                            m.chartNumber = (Integer.parseInt(chart_num));
                            m.modifyChartNumber(m.chartNumber);
                            isUpdate=false;
                        }
                            pullToRefreshLayout.setRefreshing(false);
                            chartListBaseAdapter.notifyDataSetChanged();
                            // Rechecks the shown address with the server, but only if the address
                            // block is visible.
                            updateAddress();
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                // A failed request follows the same page rule as a code "0" reply: reloads only
                // clear their flags, and other requests step page back.
                have_wifi=false;
                pullToRefreshLayout.setRefreshing(false);
                if (is_del_item | isUpdate) {
                    is_del_item = false;
                    isUpdate = false;
                } else {
                    page -= 1;
                }
                T.showShort(getContext(),"联网失败");
            }
        });

    }


    /**
     * Builds one unchecked Shop per array element. An element missing any of the fields throws
     * inside the loop, so only that element is skipped and the rest are still added.
     */
    private void setShopData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Shop goods = new Shop();
                goods.setTitle(jsonArray.optJSONObject(i).getString("title"));
                goods.setPrice(jsonArray.optJSONObject(i).getString("price"));
                goods.setUnit(jsonArray.optJSONObject(i).getString("unit"));
                goods.setGoods_id(jsonArray.optJSONObject(i).getString("goods_id"));
                goods.setId(jsonArray.optJSONObject(i).getString("id"));
                goods.setCover(jsonArray.optJSONObject(i).getString("cover"));
                goods.setGoods_num(jsonArray.optJSONObject(i).getString("goods_num"));
                goods.setCode(false);
                list.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }}}



    @TargetApi(Build.VERSION_CODES.M)
    private void setListener() {
        adress.setOnClickListener(this);
        TimeLayout.setOnClickListener(this);
        chargeTv.setOnClickListener(this);
        // Both scroll callbacks are empty, so reaching the top or bottom of the scroll view does
        // nothing.
        scrollView.setScanScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
            }

            @Override
            public void onScrolledToTop() {
            }
        });
        // A long press opens the delete confirmation for that row, and returning true stops the
        // same press from also counting as a click.
        itemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showHintDialog(position);
                return true;
            }
        });

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes list directly, and the tap opens the goods detail page
                // by goods_id, not by cart row id.
                String goods_id = list.get(position).getGoods_id();
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("id", goods_id);
                startActivity(intent);
            }
        });

        // Both branches set the same flag on every item, redraw the rows and recompute the total,
        // so toggling on an empty cart just shows "0.00".
        checkAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < list.size(); i++)
                        list.get(i).setCode(true);
                    chartListBaseAdapter.notifyDataSetChanged();
                    Sumnum();
                } else {
                    for (int i = 0; i < list.size(); i++)
                        list.get(i).setCode(false);
                    chartListBaseAdapter.notifyDataSetChanged();
                    Sumnum();
                }
            }
        });
    }

    /**
     * Returns the select-all box itself; callers that change it trigger the listener registered in
     * setListener.
     */
    public CheckBox GetChecked()
    {
        return checkAllCb;
    }

    /**
     * Shows the delete confirmation. setContentView is called after show() so that it replaces the
     * layout AlertDialog installs when it is first shown.
     */
    private void showHintDialog(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        //设置图层窗口背景
        final View v = View.inflate(getContext(), R.layout.dialog_wolf_test, null);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //设置点击屏幕不可取消
        picDialog.setCanceledOnTouchOutside(false);
        //设置图层窗口大小和居中
        WindowManager wm = getActivity().getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams l = window.getAttributes();
        // For a display 1080 px wide the dialog becomes 972 px wide.
        l.width = (int) (d.getWidth()*0.9);//宽度设置为屏幕宽度的0.9
        window.setAttributes(l);//设置dialog的布局参数
        window.setContentView(v);
        RelativeLayout button = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
        RelativeLayout button2 = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the row at the position captured when the long press happened.
                confirmDelete(position);
                picDialog.dismiss();
            }
        });
    }

    /**
     * Sums goods_num × price over the checked items and writes it to priceTv. For example, checked
     * items 3 × 2.50 and 1 × 4.00 give 11.50, shown as "11.50". price must parse as a double and
     * goods_num as an int, otherwise a NumberFormatException escapes.
     */
    public void Sumnum() {
        double num = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCode()) {
                double price = Double.parseDouble(list.get(i).getPrice());
                num += Integer.parseInt(list.get(i).getGoods_num()) * price;
            }
        }
        // The pattern always gives two decimals and at least one integer digit, so zero shows as
        // "0.00".
        DecimalFormat df = new DecimalFormat("######0.00");
        if (extra_money && num != 0) {
            priceTv.setText(df.format(num) + "+3.00(服务费)");
        } else {
            priceTv.setText(df.format(num));
    }
}
    /**
     * Sends the cart row id, not goods_id, to "Shop/delCart". On success the badge drops by that
     * row's quantity, for example from 7 to 5 for goods_num 2, and then the cart reloads from page
     * 0 with is_del_item set.
     */
    private void confirmDelete(final int position) {
        RequestParams params = new RequestParams();
        params.put("id", list.get(position).getId());
        MyHttpClient.post("Shop/delCart", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(getContext(), "获取商品失败0");
                        page -= 1;
                    } else if ("1".equals(code)) {
                        T.showShort(getContext(), "删除成功");
                        MainActivity m = (MainActivity) getActivity();
                        // The quantity is read from list before list.clear() below, and position
                        // must still refer to the same row.
                        m.chartNumber -=Integer.parseInt( list.get(position).getGoods_num());
                        m.modifyChartNumber(m.chartNumber);
                         is_del_item = true;
                        list.clear();
                        // Reloading from page 0 lets the reply's empty-cart branch zero the total
                        // when the last item was deleted.
                        page = 0;
                        getItemData();

                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                page -= 1;
                T.showShort(getContext(),"联网失败");
            }
        });

    }


    /**
     * resultCode is not checked, so data must carry extras whenever MyAddressActivity returns
     * under REQUEST_ADDRESS. A "fragid" of "未选中" (not selected) keeps the current address and only
     * rechecks it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADDRESS:
                Bundle bundle = data.getExtras();
                if (!"未选中".equals(bundle.getString("fragid"))) {
                    name.setText(bundle.getString("name"));
                    tel.setText(bundle.getString("tel"));
                    address.setText(bundle.getString("address"));
                    ll1.setVisibility(View.VISIBLE);
                    choose_tv.setText("修改");
                    addr_id = bundle.getString("addr_id");
                } else {
                    updateAddress();
                }
        }
    }

    /**
     * A visible ll1 means an address is on screen, so only then is addr_id checked with the
     * server.
     */
    public void updateAddress() {
        if (ll1.getVisibility() == View.VISIBLE) {
            checkAddress();
        }
    }

    /**
     * Code "0" means the server rejects addr_id. The block is hidden and choose_tv gets back the
     * exact prompt text that onClick compares against, which blocks checkout until a new address
     * is picked.
     */
    private void checkAddress() {
        RequestParams params = new RequestParams();
        params.put("id", addr_id);
        MyHttpClient.post("Shop/is_addr", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i("WOLF", response.toString());
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        ll1.setVisibility(View.GONE);
                        choose_tv.setText("请选择收货地址");
                    } else if ("1".equals(code)) {
                        ll1.setVisibility(View.VISIBLE);
                        JSONObject jsonObj = response.getJSONObject("list");
                        name.setText(jsonObj.getString("people"));
                        tel.setText(jsonObj.getString("tel"));
                        address.setText(jsonObj.getString("address"));
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                T.showShort(getContext(),"联网失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.locationLayout:
                intent=new Intent(getContext(), MyAddressActivity.class);
                intent.putExtra("type","位置");
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.TimeLayout:
                showChooseTimeDialog();
                break;
            case R.id.chargeTv:
                if ("请选择收货地址".equals(choose_tv.getText().toString())) {
                    T.showShort(getContext(), "请选择收货地址");
                } else if ("请填写时间".equals(choose_tv2.getText().toString())) {
                    T.showShort(getContext(), "请填写时间");
                } else {
                    // list_check is rebuilt from the current checks on each attempt, so earlier
                    // attempts leave nothing behind. num counts the checked items, and zero blocks
                    // payCart.
                    list_check.clear();
                    int i, num = 0;
                    for (i = 0; i < list.size(); i++) {
                        if (list.get(i).isCode()) {
                            list_check.add(list.get(i));
                            num++;
                        }
                    } if (num == 0) {
                        T.showShort(getContext(), "请至少选择一件商品");
                    } else {
                        payCart();
                    }

                }
        }

    }


    /**
     * Same sum as Sumnum, but the fee is added to the number instead of the label. For example,
     * 11.50 with extra_money set returns "14.50". payCart calls it once for all_price and again
     * for the total extra, so both reflect list at the time of each call.
     */
    public String BalanceSumnum() {
        double num = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCode()) {
                double price = Double.parseDouble(list.get(i).getPrice());
                num += Integer.parseInt(list.get(i).getGoods_num()) * price;
            }
        }
        DecimalFormat df = new DecimalFormat("######0.00");
        if (extra_money && num != 0) {
            num += 3;
        }
        return df.format(num);
    }

    /**
     * day and eat hold the chosen spinner texts and stay null until the time dialog sets them;
     * payCart maps each to a numeric code.
     */
    private String day;
    private String eat;
    private Spinner spinner1;
    private Spinner spinner2;
    private ArrayAdapter<String> arr_adapter1;
    private ArrayAdapter<String> arr_adapter2;

    private List<String> data_list1;
    private List<String> data_list2;

    /**
     * Builds the delivery time dialog with a day spinner (today, tomorrow) and a meal spinner
     * (breakfast, lunch, dinner). The spinner selections become day and eat, and the commit button
     * writes the time label.
     */
    private void showChooseTimeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);

        //设置图层窗口背景
        window.setBackgroundDrawableResource(android.R.color.transparent);

        final View v = View.inflate(getContext(), R.layout.dialog_choose_time_distribution, null);

        spinner1 = (Spinner) v.findViewById(R.id.sp1);
        spinner2 = (Spinner) v.findViewById(R.id.sp2);
        Button commit = (Button) v.findViewById(R.id.dialog_commit);

        //数据
        data_list1 = new ArrayList<>();
        data_list1.add("今天");
        data_list1.add("明天");

        data_list2 = new ArrayList<>();
        data_list2.add("早餐");
        data_list2.add("午餐");
        data_list2.add("晚餐");

        //适配器
        arr_adapter1 = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, data_list1);
        arr_adapter2 = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, data_list2);

        //设置样式
        arr_adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arr_adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //加载适配器
        spinner1.setAdapter(arr_adapter1);
        spinner2.setAdapter(arr_adapter2);
        //设置点击屏幕可取消
        picDialog.setCanceledOnTouchOutside(true);
        //设置图层窗口大小和居中
        WindowManager wm = getActivity().getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = (int) (d.getWidth()*0.9);//宽度设置为屏幕宽度的0.9
        window.setAttributes(l);//设置dialog的布局参数
        window.setContentView(v);

        // Spinner reports its initial selection once laid out, so day normally becomes the first
        // entry even if the user never opens the list.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                day = data_list1.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i("WOLF", "没有选择");
            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 1 (lunch) leaves extra_money as it was, while any other meal clears it.
                // Sumnum then redraws the total with or without the fee.
                if(spinner2.getSelectedItemPosition()==1)
                {
                    eat = data_list2.get(1);
                }
                else {
                    eat = data_list2.get(spinner2.getSelectedItemPosition());
                    extra_money=false;
                }
                Sumnum();
                // For example, today with lunch gives "预计今天午餐时间段送达".
                time.setText("预计" + day + eat + "时间段送达");
                time.setVisibility(View.VISIBLE);
                // choose_tv2 is hidden and its text replaced, so the checkout check against
                // "请填写时间" no longer matches.
                choose_tv2.setVisibility(View.GONE);
                choose_tv2.setText("周杰伦");
                picDialog.dismiss();
            }
        });

    }

    /**
     * Reuses the delete dialog layout to ask about a 3 yuan peak-time service fee. Declining
     * dismisses it and resets the meal spinner to its first entry, while accepting only dismisses
     * it.
     */
    private void showMyDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        //设置图层窗口背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        final View v = View.inflate(getContext(), R.layout.dialog_wolf_test, null);

        //设置点击屏幕不可取消
        picDialog.setCanceledOnTouchOutside(false);
        //设置图层窗口大小和居中
        WindowManager wm = getActivity().getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = (int) (d.getWidth()*0.9);//宽度设置为屏幕宽度的0.9
        window.setAttributes(l);//设置dialog的布局参数
        window.setContentView(v);

        TextView t1 = (TextView)v.findViewById(R.id.tv_dialog_content);
        t1.setText("选择高峰时间收货是要另付3元的服务费的哦！");
        TextView t2 = (TextView)v.findViewById(R.id.tv_dialog_no);
        t2.setText("不,算了");
        TextView t3 = (TextView)v.findViewById(R.id.tv_dialog_yes);
        t3.setText("好，可以");
        RelativeLayout button = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
                spinner2.setSelection(0);
            }
        });
        RelativeLayout button2 = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                picDialog.dismiss();
            }
        });
    }

    /**
     * Both adapters wrap the same list instance, so changes to list appear after
     * notifyDataSetChanged. Only chartListBaseAdapter is attached to the list view, and only
     * ChartListAdapter is given priceTv.
     */
    private void setAdapter() {
        chartAdapter = new ChartListAdapter(getActivity(), list, priceTv);
        chartListBaseAdapter = new ChartListBaseAdapter(getActivity(), list);
        itemListView.setAdapter(chartListBaseAdapter);
        itemListView.setFocusable(false);
        scrollView.smoothScrollTo(0, 20);
    }

    private void initView(LayoutInflater inflater) {


            // rootView is inflated without a parent, and the later getView lookups find each
            // widget by id in it.
            rootView = inflater.inflate(R.layout.chart_fragment_layout, null);
            scrollView = (SmartScrollView) getView(R.id.scrollView_chart);
            itemListView = getView(R.id.itemListView);
            adress = getView(R.id.locationLayout);
            TimeLayout = getView(R.id.TimeLayout);
            chargeTv = getView(R.id.chargeTv);
            priceTv = getView(R.id.priceTv);
            checkAllCb = getView(R.id.checkAllCb);
            ll1 = getView(R.id.ll1);
            name = getView(R.id.name_tv);
            tel = getView(R.id.tel_tv);
            address = getView(R.id.address_tv);
            choose_tv = getView(R.id.choose_tv);
            choose_tv2 = getView(R.id.choose_tv2);
            time = getView(R.id.time_tv);

            pullToRefreshLayout = (PullToRefreshLayout)this.getView(R.id.pull_to_refresh4);
            // Must run before the refresh listener fires, because onRefresh, onDragDistanceChange
            // and onFinish use gd and tvHint from the header it creates.
            createRefreshView();
            pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListenerAdapter() {

                @Override
                public void onRefresh() {
                    Log.i("QGF","onRefresh");
                    gd.start();
                    itemListView.setEnabled(false);
                    updateData();
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onDragDistanceChange(float distance,float percent,float offset) {
                    Log.i("QGF","onDragDistanceChange");
                    // A percent of 0 means the drag is back at its start, so the hint is reset and
                    // the GIF paused.
                    if (percent == 0){
                        tvHint.setText("鲜儿正在拼命加载中，呼啦啦....");
                        gd.pause();
                    }
                }

                @Override
                public void onFinish(){
                    Log.i("QGF","onFinish");
                    tvHint.setText("刷新完成");
                    gd.reset();
                    gd.stop();
                    Toast.makeText(getContext(),"刷新成功",Toast.LENGTH_SHORT).show();
                    itemListView.setEnabled(true);
                    have_data = true;
                }
            });
            // After a refresh ends, the header stays for 500 ms before closing.
            pullToRefreshLayout.setFinishRefreshToPauseDuration(500);

    }
    /**
     * Installs layout_head as the pull-to-refresh header. The GIF's drawable must be a GifDrawable
     * for the cast to succeed, and it is set to loop 10 times.
     */
    private View createRefreshView() {
        headerView = pullToRefreshLayout.setRefreshView(R.layout.layout_head);
        tvHint = (TextView) headerView.findViewById(R.id.tv_hint);
        final GifImageView gif = (GifImageView) headerView.findViewById(R.id.gif);
        gd = (GifDrawable) gif.getDrawable();
        gd.setLoopCount(10);
        return headerView;
    }


    /**
     * Sends the checked items, total, user id and address to "Shop/payCart". "今天" (today) maps to
     * day 1 and anything else, including null, to 2. "早餐" (breakfast) maps to zzw 1, "晚餐" (dinner)
     * to 3, and anything else to 2. type is always 1.
     */
    private void payCart(){
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        UuidUtil.getLoginInfo(getContext());
        final RequestParams params = new RequestParams();
        params.put("all_price", BalanceSumnum());
        params.put("uid", app.uuid);
        params.put("addr_id", addr_id);
        if ("今天".equals(day))
            params.put("day", 1);
        else
            params.put("day", 2);
        if ("早餐".equals(eat))
            params.put("zzw",1);
        else if("晚餐".equals(eat))
            params.put("zzw",3);
        else
            params.put("zzw",2);
        params.put("type",1);
        JSONArray array = new JSONArray();
        // Each checked item becomes one JSON object with its cart id, goods id, cover, title,
        // price, unit and quantity. An item whose put throws is still added with the fields set
        // before the exception.
        for (int i = 0; i < list_check.size(); i ++)
        {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", list_check.get(i).getId());
                obj.put("goods_id",list_check.get(i).getGoods_id());
                obj.put("cover",list_check.get(i).getCover());
                obj.put("title",list_check.get(i).getTitle());
                obj.put("price",list_check.get(i).getPrice());
                obj.put("unit",list_check.get(i).getUnit());
                obj.put("num",list_check.get(i).getGoods_num());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        params.put("array", array);
        Log.i("WOLF", "params支付宝:" + params.toString());
        MyHttpClient.post("Shop/payCart",params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                Log.i("WOLF", "成功：" + response.toString());
                try {
                    String code = response.getString("code").toString();
                    Log.i("WOLF", "code:" + code);
                    // Code "0" shows a failure toast and opens MyOderForGoodsActivity with type
                    // "2". Code "1" opens ChoosePayStyleActivity with the order number, the order
                    // id and the same day and zzw codes as strings.
                    if ("0".equals(code)) {
                        T.showLong(getActivity(), "提交订单失败0");
                        Intent intent = new Intent(getActivity(), MyOderForGoodsActivity.class);
                        intent.putExtra("type", "2");
                        startActivity(intent);
                    } else if ("1".equals(code)) {
                        String order_num=response.getString("order_num");
                        String order_id=response.getString("order_id");
                        Intent intent=new Intent(getContext(), ChoosePayStyleActivity.class);
                        // The total is computed again from the current checks rather than reused
                        // from the request.
                        intent.putExtra("total",BalanceSumnum());
                        intent.putExtra("addr_id",addr_id);
                        if("今天".equals(day))
                            intent.putExtra("day", "1");
                        else
                            intent.putExtra("day", "2");
                        if("早餐".equals(eat))
                            intent.putExtra("zzw", "1");
                        else if("晚餐".equals(eat))
                            intent.putExtra("zzw","3");
                        else
                            intent.putExtra("zzw", "2");
                        intent.putExtra("list",(Serializable) list_check);
                        intent.putExtra("type","1");
                        intent.putExtra("order_num",order_num);
                        intent.putExtra("order_id",order_id);
                        startActivity(intent);
                        // list_check is cleared only after startActivity has been given the intent
                        // that carries it.
                        list_check.clear();
                    }
                    else if("2".equals(code)){
                        T.showLong(getContext(),"未设置密码");
                    }
                    else if("3".equals(code)){
                        T.showLong(getContext(),"余额不足，请先充值");
                    }
                    else if("4".equals(code)){

                    }
                    else if("5".equals(code)){
                        T.showLong(getActivity(), "库存不足");
                    }


                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(getActivity(),"联网失败");
            }
        });
    }

}

/*
 * Shows the signed-in user's saved delivery addresses, and optionally a second list of friends'
 * addresses, and hands a chosen address back to the calling screen. Every onResume runs
 * updateData, which posts to Buyer/myAddr and refills list; only after that succeeds does it chain
 * getFriendData for Shop/addrCart, which refills list_f. The "type" extra sets the mode: "地址管理"
 * hides the friend list, while "位置" lets a tap on a located address finish with RESULT_OK and
 * name, tel, address and addr_id extras. Deleting goes through showDeleteAddressDialog, then
 * confirmDelete, then a reload with isDelete set to 1. Leaving by back key or the rl_fanhui button
 * returns RESULT_NO.
 */
package com.fenrebex.shengxian.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.AddressAdapter;
import com.fenrebex.shengxian.adapters.FriendsAddressAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.Address;
import com.fenrebex.shengxian.bean.FriendAddress;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends NoBarBaseActivity {

    /**
     * Set to the running activity at the end of onCreate and never cleared in this class; being
     * public and static, it lets code outside this class reach the current screen.
     */
    public static MyAddressActivity instance = null;
    /**
     * Request code that onActivityResult reacts to; the result code sent with it is not checked.
     */
    private static final int RESULT_OK_WOLF = 5;
    private AddressAdapter adapter1;
    private FriendsAddressAdapter adapter2;
    private List<Address> list = new ArrayList<>();
    private List<FriendAddress> list_f = new ArrayList<>();
    private JSONArray addr_array, friend_addr_array;
    private JSONObject friend_addr_obj;
    /**
     * Stays 0 until a delete succeeds; from then on updateData keeps the existing adapter1 and
     * only notifies it instead of building a new one.
     */
    private int isDelete = 0;
    private TextView bar_title;
    private RelativeLayout addAddress;
    private ListView lvAddress, lvFriendsAddress;
    private TextView tvFriendAddress;
    private RelativeLayout rl_fanhui;
    /**
     * Result Intent shared by every exit path; each path builds a fresh one before setResult.
     */
    private Intent in;
    /**
     * Result code sent when the user leaves without picking an address.
     */
    private static final int RESULT_NO = 7;
    /**
     * Page sent as "p" to the friend-address request; nothing in this class changes it, so every
     * request asks for page 0.
     */
    private int page_f = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_adress);
        // Views must be looked up before setTitles and setListener, because both use them.
        initView();
        setTitles();
        setListener();
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so addresses added in AddAddressActivity (started without a
        // result) show up on return.
        updateData();
    }

    private void getFriendData() {
        UuidUtil.getLoginInfo(MyAddressActivity.this);
        RequestParams params = new RequestParams();
        // getLoginInfo runs first on each request, before app.uuid is read as the uid parameter.
        params.put("uid", app.uuid);
        params.put("p", page_f);

        MyHttpClient.get("Shop/addrCart", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        DismissDialong();
                        T.showShort(MyAddressActivity.this, "加载失败");
                    } else if ("1".equals(code)) {
                        DismissDialong();
                        // On code "1" the response holds a "list" object whose "friend" array is
                        // parsed into FriendAddress beans.
                        friend_addr_obj = response.getJSONObject("list");
                        friend_addr_array = friend_addr_obj.getJSONArray("friend");
                        // Clearing before addAll makes each load replace the friend list rather
                        // than append to it.
                        list_f.clear();
                        List<FriendAddress> newList = com.alibaba.fastjson.JSONArray.parseArray(
                                friend_addr_array.toString(), FriendAddress.class);
                        list_f.addAll(newList);
                        // A new FriendsAddressAdapter is built on every successful load, then
                        // notified.
                        setFriendAdapter();
                        adapter2.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                T.showShort(MyAddressActivity.this, "加载失败");
            }
        });
    }

    public void onBackPressed() {
        Log.i("WOLF", "Back");
        in = new Intent();
        in.putExtra("fragid", "未选中");
        setResult(RESULT_NO, in);
        super.onBackPressed();
    }

    private void updateData() {
        // The loading dialog is dismissed by whichever callback runs; getFriendData, chained from
        // here, dismisses it again.
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        UuidUtil.getLoginInfo(MyAddressActivity.this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);

        MyHttpClient.post("Buyer/myAddr", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        DismissDialong();
                        T.showShort(MyAddressActivity.this, "加载失败");
                    } else if ("1".equals(code)) {
                        DismissDialong();
                        addr_array = response.getJSONArray("list");
                        List<Address> newList = com.alibaba.fastjson.JSONArray.parseArray(
                                addr_array.toString(), Address.class);
                        list.clear();
                        list.addAll(newList);
                        // First loads build adapter1; after a delete (isDelete 1) the empty branch
                        // keeps the current adapter, which still wraps the same list object.
                        if (isDelete == 0) {
                            setAdapter();
                        } else if (isDelete == 1) {
                        }
                        adapter1.notifyDataSetChanged();
                        // The friend list is requested only after the user's own list has loaded
                        // with code "1".
                        getFriendData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(MyAddressActivity.this, "加载失败");
            }
        });
    }

    private void setTitles() {
        // Both checks read the same "type" extra; in "位置" mode the friend list stays visible and
        // only the title changes.
        if (getIntent().getStringExtra("type").equals("地址管理")) {
            bar_title.setText("收货地址管理");
            lvFriendsAddress.setVisibility(View.GONE);
            tvFriendAddress.setVisibility(View.GONE);
        }
        if (getIntent().getStringExtra("type").equals("位置")) {
            bar_title.setText("我的收货地址");
        }
    }

    private void initView() {
        addAddress = (RelativeLayout) findViewById(R.id.add_addresss);
        lvAddress = (ListView) findViewById(R.id.address_list);
        lvFriendsAddress = (ListView) findViewById(R.id.friends_address_list);
        tvFriendAddress = (TextView) findViewById(R.id.friends_address);
        rl_fanhui = (RelativeLayout) findViewById(R.id.rl_fanhui);
        bar_title = (TextView) findViewById(R.id.bar_title);
    }

    private void setAdapter() {
        adapter1 = new AddressAdapter(this, list);
        lvAddress.setAdapter(adapter1);
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps pick an address only in "位置" mode. An item whose getDingwei() is "1" is
                // returned; any other value, for example "0", shows a toast and the screen stays
                // open.
                if (getIntent().getStringExtra("type").equals("位置")) {
                    if ("1".equals(list.get(position).getDingwei())) {
                        in = new Intent();
                        in.putExtra("fragid", "地址");
                        in.putExtra("name", list.get(position).getPeople());
                        in.putExtra("tel", list.get(position).getTel());
                        in.putExtra("address", list.get(position).getAddress());
                        in.putExtra("addr_id", list.get(position).getId());
                        setResult(RESULT_OK, in);
                        finish();
                    } else {
                        T.showLong(MyAddressActivity.this, "地址未定位，请先定位地址");
                    }
                }
            }
        });

    }

    private void setFriendAdapter() {
        adapter2 = new FriendsAddressAdapter(this, list_f);
        lvFriendsAddress.setAdapter(adapter2);
    }

    /**
     * Public, so code outside this class can open it; position is an index into list. The dialog
     * uses a custom layout, is centred and is sized to 90% of the display width: on a
     * 1080-pixel-wide display, lParams.width becomes (int)(1080 * 0.9) = 972.
     */
    public void showDeleteAddressDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog picDialog = builder.create();
        // The dialog is shown first so that its window exists when gravity, background, width and
        // the custom content view are applied.
        picDialog.show();
        final Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        View v = View.inflate(this, R.layout.dialog_wolf_test, null);
        picDialog.setCanceledOnTouchOutside(true);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(lParams);

        window.setContentView(v);

        ((TextView) v.findViewById(R.id.tv_dialog_content)).setText("主人，你真的确定不要这个地址了么？～(｡•ˇ‸ˇ•｡)！");
        ((TextView) v.findViewById(R.id.tv_dialog_no)).setText("不,点错了");
        ((TextView) v.findViewById(R.id.tv_dialog_yes)).setText("对，不想要");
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
                // The request is sent before the dialog closes; its result arrives later in
                // confirmDelete's callbacks.
                confirmDelete(position);
                picDialog.dismiss();
            }
        });
    }

    private void confirmDelete(int position) {
        UuidUtil.getLoginInfo(MyAddressActivity.this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        // The address id is read from list at the tapped position when the user confirms.
        params.put("addr_id", list.get(position).getId());

        MyHttpClient.post("Buyer/delAddr", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        DismissDialong();
                        T.showShort(MyAddressActivity.this, "删除失败");
                    } else if ("1".equals(code)) {
                        DismissDialong();
                        T.showShort(MyAddressActivity.this, "删除成功");
                        // Marks that a delete happened so the reload reuses adapter1; updateData
                        // then replaces the list contents from the server.
                        isDelete = 1;
                        updateData();
                        adapter1.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(MyAddressActivity.this, "联网失败");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK_WOLF is handled. The list is emptied before the reload, so it stays empty
        // until Buyer/myAddr answers.
        switch (requestCode) {
            case RESULT_OK_WOLF:
                Log.i("WOLF", "result_ok");
                list.clear();
                updateData();
                break;
        }
    }

    private void setListener() {
        addAddress.setOnClickListener(this);
        rl_fanhui.setOnClickListener(this);
        lvFriendsAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Friend addresses are returned with the same extras and RESULT_OK as the user's
                // own, but only when isLocal accepts their latitude.
                if (isLocal(list_f.get(position).getLat())) {
                    in = new Intent();
                    in.putExtra("fragid", "地址");
                    in.putExtra("name", list_f.get(position).getPeople());
                    in.putExtra("tel", list_f.get(position).getTel());
                    in.putExtra("address", list_f.get(position).getAddress());
                    in.putExtra("addr_id", list_f.get(position).getId());
                    setResult(RESULT_OK, in);
                    finish();
                } else {
                    T.showLong(MyAddressActivity.this, "好友地址未定位，请使用其他地址");
                }
            }
        });
    }

    /**
     * Returns true when lat is non-empty and its first character is not '0': "31.23" gives true,
     * "0.0" gives false, "" gives false.
     */
    private boolean isLocal(String lat) {
        if (!"".equals(lat) && !"0".equals(lat.substring(0, 1))) {
            return true;
        } else
            return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_fanhui:
                in = new Intent();
                in.putExtra("fragid", "未选中");
                setResult(RESULT_NO, in);
                finish();
                break;
            case R.id.add_addresss:
                // Started without a result; the refresh comes from onResume when this screen
                // returns.
                startActivity(new Intent(MyAddressActivity.this, AddAddressActivity.class));
                break;
        }
    }
}

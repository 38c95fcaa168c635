/*
 * A form screen for adding a new delivery address or editing an existing one. onCreate reads the
 * address fields and the mode from the launching intent; flag "2" pre-fills the form and later
 * sends an edit request, and any other flag sends an add request. The city is not typed: tapping
 * the city row fetches a city list from the server into list and citys, then shows a picker dialog
 * that writes the choice into tv1. The default toggle is held in isDefault. commit checks the
 * fields, posts them, and closes the screen once the server answers code "1".
 */
package com.fenrebex.shengxian.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends NoBarBaseActivity {

    /**
     * Mode selector from the intent: "2" means edit, both in onCreate and in commit, while null or
     * any other value means add.
     */
    private String flag;
    private String people;
    private String tel;
    private String city;
    private String address;
    /**
     * Only the exact label "默认地址" marks the loaded address as default in setData; any other text,
     * or null, leaves isDefault at 2.
     */
    private String is_default;
    /**
     * Server id of the address being edited; only editAddress sends it.
     */
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_address);

        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        people = intent.getStringExtra("people");
        tel = intent.getStringExtra("tel");
        city = intent.getStringExtra("city");
        address = intent.getStringExtra("address");
        is_default = intent.getStringExtra("is_default");
        id = intent.getStringExtra("id");

        // initView must run before setData and setListener, because both use view fields that stay
        // null until findViewById fills them.
        initView();
        if ("2".equals(flag)) {
            setData();
        }
        setListener();
    }

    private void setData() {
        et1.setText(people);
        et2.setText(tel);
        tv1.setText(city);
        et4.setText(address);
        title.setText("编辑地址");
        // Setting isDefault to 1 here means an edit submitted without touching the toggle still
        // sends is_default "1".
        if ("默认地址".equals(is_default)) {
            img_defualt.setImageResource(R.mipmap.gouxuan);
            isDefault = 1;
        }
    }

    private ImageView ivFanhui;
    private TextView title;
    private LinearLayout llChooseCity;
    private Button quereng;
    private EditText et1;
    private EditText et2;
    private TextView tv1;
    private EditText et4;
    private ImageView img_defualt;
    private RelativeLayout rl1;
    private void initView() {
        ivFanhui = (ImageView) findViewById(R.id.iv_fanhui);
        title = (TextView) findViewById(R.id.add_or_edit_address_title);
        llChooseCity = (LinearLayout) findViewById(R.id.ll_choose_city);
        quereng = (Button) findViewById(R.id.add_addresss_quereng);
        et1 = (EditText) findViewById(R.id.add_addresss_et1);
        et2 = (EditText) findViewById(R.id.add_addresss_et2);
        tv1 = (TextView) findViewById(R.id.add_addresss_tv1);
        et4 = (EditText) findViewById(R.id.add_addresss_et4);
        img_defualt = (ImageView) findViewById(R.id.address_img_is_default);
        rl1 = (RelativeLayout) findViewById(R.id.add_addresss_rl1);

        // Each tap flips isDefault between 1 and 2 and swaps the icon with it, so the icon always
        // matches what commit sends. For example, starting at 2, one tap gives 1 and the checked
        // icon, and a second tap gives 2 again.
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDefault == 1){
                    isDefault = 2;
                    img_defualt.setImageResource(R.mipmap.tianxiedizhi_sheweimorendizhi2x);
                } else {
                    isDefault = 1;
                    img_defualt.setImageResource(R.mipmap.gouxuan);
                }
            }
        });
    }

    /**
     * The activity is the listener for these three views, and onClick dispatches on the view id;
     * the default-toggle row has its own listener in initView.
     */
    private void setListener() {
        ivFanhui.setOnClickListener(this);
        llChooseCity.setOnClickListener(this);
        quereng.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fanhui:
                finish();
                break;
            case R.id.add_addresss_quereng:
                commit();
                break;
            case R.id.ll_choose_city:
                getCity();
                break;
        }
    }

    /**
     * Filled by getCity just before showChooseCityDialog reads it; it stays null until a fetch
     * returns code "1".
     */
    private String[] citys;

    private void getCity() {

        UuidUtil.getLoginInfo(this);

        MyHttpClient.get("Buyer/city", null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Code "0" only shows a toast, code "1" fills the list and opens the picker,
                    // and any other code does nothing.
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showLong(AddAddressActivity.this, "获取城市列表失败");
                    } else if ("1".equals(code)){
                        JSONArray jsonArray = response.getJSONArray("list");
                        // The list is cleared before each fill so a repeat tap replaces the cities
                        // instead of appending to them: a second reply of 3 cities gives 3
                        // entries, not 6.
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String city = object.getString("city");
                            list.add(city);
                        }
                        // The picker takes a String array, so the list is copied into an array
                        // sized exactly to the reply.
                        citys = new String[list.size()];
                        list.toArray(citys);
                        showChooseCityDialog();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                T.showLong(AddAddressActivity.this, "获取城市列表失败");
            }
        });
    }

    private void commit() {
        // Checks run in order (contact, phone, city, detail address), and the first empty field
        // stops the submit, so only one error shows at a time. Only an exact empty string is
        // rejected, so text of only spaces passes.
        if ("".equals(et1.getText().toString())) {
            et1.requestFocus();
            et1.setError("联系人为空");
        } else if("".equals(et2.getText().toString())) {
            et2.requestFocus();
            et2.setError("联系方式为空");
        } else if("".equals(tv1.getText().toString())) {
            T.showShort(this, "请选择城市");
        } else if("".equals(et4.getText().toString())) {
            et4.requestFocus();
            et4.setError("详细地址为空");
        } else {
            // This progress dialog is dismissed in the callbacks on code "0", on code "1" and on
            // either failure.
            ShowDialong("鲜儿拼命加载中，呼啦啦...");
            UuidUtil.getLoginInfo(this);
            RequestParams params = new RequestParams();
            params.put("uid", app.uuid);
            params.put("people", et1.getText().toString());
            params.put("tel", et2.getText().toString());
            params.put("city", tv1.getText().toString());
            params.put("address", et4.getText().toString());
            // Sent as "1" (default) or "2" (not default), the two values the toggle keeps.
            params.put("is_default", String.valueOf(isDefault));

            // Both branches receive the same params; only the edit path adds the id before
            // posting.
            if ("2".equals(flag)) {
                editAddress(params);
            } else {
                addAddress(params);
            }
        }
    }

    private void editAddress(RequestParams params) {
        // The id is added only here, so an add request carries no id.
        params.put("id", id);

        MyHttpClient.post("Buyer/editAddr", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Code "1" dismisses the dialog, shows success and closes the screen; code "0"
                    // keeps the form open with its input so the user can submit again.
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        DismissDialong();
                        T.showShort(AddAddressActivity.this, "修改失败");
                    } else if ("1".equals(code)) {
                        DismissDialong();
                        T.showShort(AddAddressActivity.this, "修改成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(AddAddressActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                T.showShort(AddAddressActivity.this, "修改失败");
            }
        });
    }

    private void addAddress(RequestParams params) {

        // Same reply handling as editAddress, except that the toasts report adding instead of
        // editing.
        MyHttpClient.post("Buyer/addAddr", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        DismissDialong();
                        T.showShort(AddAddressActivity.this, "添加失败");
                    } else if ("1".equals(code)) {
                        DismissDialong();
                        T.showShort(AddAddressActivity.this, "添加成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(AddAddressActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DismissDialong();
                T.showShort(AddAddressActivity.this, "添加失败");
            }
        });
    }

    /**
     * 1 means default and 2 means not default. It starts at 2, so a new address is not default
     * unless the row is tapped.
     */
    private int isDefault = 2;

    /**
     * Holds the fetched city names and is reused and cleared on each fetch.
     */
    private List<String> list = new ArrayList<>();


    //先声明一个String数组，用来存放文字内容
    private static final String[] PLANETS =
            new String[] {"成都", "重庆", "西安", "北京", "上海", "广州", "大理" };

    /**
     * Builds a centered dialog holding a NumberPickerView filled from citys. Confirm writes the
     * shown city into tv1, which commit then checks and sends; cancel or a tap outside closes the
     * dialog without changing tv1.
     */
    private void showChooseCityDialog() {
        AlertDialog picDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        picDialog = builder.create();
        picDialog.show();
        // The window is taken after show(), and the custom layout is then set directly on it, in
        // place of the builder's empty content.
        Window window = picDialog.getWindow();
        // 居中显示
        window.setGravity(Gravity.CENTER);

        View v = View.inflate(this, R.layout.dialog_choose_city, null);
        final NumberPickerView picker = (NumberPickerView) v.findViewById(R.id.picker);
        //使用.refreshByNewDisplayedValues(citys)来填充数据，
        // 需要传入一个String的数组参数。
        picker.refreshByNewDisplayedValues(citys);
        // 设置点击屏幕Dialog消失
        picDialog.setCanceledOnTouchOutside(true);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // The dialog width is 80% of the screen width: a 1080 px wide display gives 864 px.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        window.setAttributes(p); // 设置生效
        window.setContentView(v);

        TextView tv_cancel = (TextView) v.findViewById(R.id.dialog_city_cancel);

        TextView tv_commit = (TextView) v.findViewById(R.id.dialog_city_commit);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text at the picker's current position, so the confirmed city is always
                // one of the entries in citys.
                String content= picker.getContentByCurrValue();
                tv1.setText(content);
                picDialog.dismiss();
            }
        });
    }
}

/*
 * Shows the user's friends sorted by pinyin, with a letter side bar for jumping, loaded page by
 * page from the server. getFriendsData posts the current page. Each returned entry goes through
 * getData, which uses getPingYin to derive a sort key and index letter. The merged data list is
 * then sorted with PinyinComparator and bound to a new SortAdapter. Scrolling to the last row
 * requests the next page. A long press opens a confirm dialog whose confirm button calls
 * delFriend, and a successful delete reloads from page 0. page and have_data are shared by these
 * paths: page is raised before a request and lowered when it fails or returns nothing.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.adapters.SortAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.PersonBean;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.PinyinComparator;
import com.fenrebex.shengxian.widget.SideBar;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 我的好友
 */
public class MyFriendActivity extends NoBarBaseActivity implements View.OnClickListener {

    private SideBar sidebar;
    private ListView listView;
    private TextView dialog;
    private RelativeLayout addFriends;
    private LinearLayout llBack;
    /**
     * Zero-based page sent as "p"; failures and empty pages decrement it to undo the increment
     * made before the request.
     */
    private int page = 0;
    private SortAdapter sortadapter;
    private JSONArray jsonArray;
    /**
     * All loaded friends, kept sorted by pinyin and handed to each new SortAdapter.
     */
    private List<PersonBean> data = new ArrayList<>();
    private boolean is_first = true;
    /**
     * Blocks scroll-triggered loading while a request is pending and after an empty page.
     */
    private boolean have_data = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend);
        // init must run before getFriendsData and setListener, since both use the views it looks
        // up.
        init();
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        getFriendsData();
        setListener();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setListener() {
        addFriends.setOnClickListener(this);
        llBack.setOnClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when the scroll state changes with the last row visible. Clearing
                // have_data first stops a repeat request for the next page until this one answers.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && have_data == true) {
                    have_data = false;
                    page++;
                    getFriendsData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                return false;
            }
        });
    }

    /**
     * Builds one PersonBean per friend object. getPingYin turns the name into pinyin, and its
     * first character, upper-cased, becomes the index letter if it is A to Z, otherwise "#".
     * Example: the username 张三 gives pinyin "zhangsan" and letter "Z", while a name starting with
     * a digit, such as "8bit", gives "#".
     */
    private List<PersonBean> getData(JSONArray data) {
        List<PersonBean> listarray = new ArrayList<PersonBean>();
        for (int i = 0; i < data.length(); i++) {
            String pinyin = null;        //接收汉语拼音
            try {
                // If reading username throws, pinyin stays null and the entry is filed under "#".
                pinyin = getPingYin(data.getJSONObject(i).getString("username"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 用户名为空时归入 "#"
            String Fpinyin = (pinyin == null || pinyin.isEmpty()) ? "" : pinyin.substring(0, 1).toUpperCase();
            PersonBean person = new PersonBean();
            // The three fields are read in order. A missing field skips the setters after it, but
            // the person is still added with whatever was set.
            try {
                person.setName(data.getJSONObject(i).getString("username"));
                person.setId(data.getJSONObject(i).getString("id"));
                person.setPic(data.getJSONObject(i).getString("pic"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            person.setPinYin(pinyin);
            if (Fpinyin.matches("[A-Z]")) {
                person.setFirstPinYin(Fpinyin);
            } else {
                person.setFirstPinYin("#");
            }
            listarray.add(person);
        }
        return listarray;
    }

    private void init() {
        sidebar = (SideBar) this.findViewById(R.id.sidebar);
        listView = (ListView) this.findViewById(R.id.listview);
        dialog = (TextView) this.findViewById(R.id.dialog);
        sidebar.setTextView(dialog);
        addFriends = (RelativeLayout) this.findViewById(R.id.add_friends);
        llBack = (LinearLayout) findViewById(R.id.ll_fanhui);

        //设置右侧触摸监听
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Ignores side-bar touches until the first reply has created an adapter.
                if (sortadapter == null) return;
                //该字母首次出现的位置
                int position = sortadapter.getPositionForSelection(s.charAt(0));
                // When -1 comes back the list is not moved.
                if (position != -1) {
                    listView.setSelection(position);
                }

            }
        });

    }

    /**
     * 获取好友数据
     */
    private void getFriendsData() {
        UuidUtil.getLoginInfo(MyFriendActivity.this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("p", page);
        MyHttpClient.post("Buyer/friendList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Every server reply closes the prompt opened by ShowDialong.
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    // Code "0": undo the page increment and reopen paging.
                    if ("0".equals(code)) {
                        T.showShort(MyFriendActivity.this, "获取联系人失败");
                        page--;
                        have_data = true;
                    } else if ("1".equals(code)) {
                        jsonArray = response.getJSONArray("list");
                        // Page 0 replaces data; each later page is appended to it.
                        if (page == 0) data.clear();
                        data.addAll(getData(jsonArray));
                        // The full merged list is re-sorted, so rows from a new page can land
                        // anywhere, not only at the end.
                        Collections.sort(data, new PinyinComparator());

                        if (is_first) {
                            setAdapter();
                            is_first = false;
                        } else {
                            // A new adapter is built on every later page too.
                            setAdapter();
                            // Example: a scroll moves page from 1 to 2. An empty list sets it back
                            // to 1 and closes paging, which is reopened by a successful delete or
                            // a failed request.
                            if (jsonArray.length() != 0) {
                                have_data = true;
                            } else {
                                page--;
                                have_data = false;
                            }
                        }
                        Log.i("WOLF", "更新好友列表");
                        sortadapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                page--;
                have_data = true;
                T.showShort(MyFriendActivity.this, "联网失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The string-body failure is routed to the JSON one, so page and have_data are
                // restored the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    private void setAdapter() {
        sortadapter = new SortAdapter(MyFriendActivity.this, data);
        listView.setAdapter(sortadapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_fanhui:
                finish();
                break;
            case R.id.add_friends:
                startActivity(new Intent(MyFriendActivity.this, SearchFriendsActivity.class));
                break;
        }
    }


    /**
     * 显示删除确认提示框
     */
    private void showDeleteDialog(final int position) {
        // The dialog is shown before its window is set up. The window then gets a centered
        // position, a transparent background, 90% of the display width and the custom layout.
        // Example: on a display 1080 pixels wide the dialog is 972 pixels wide.
        final AlertDialog.Builder builder = new AlertDialog.Builder(MyFriendActivity.this);
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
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

        TextView content = (TextView) v.findViewById(R.id.tv_dialog_content);
        content.setText("确认删除这个好友么，删除了可就在列表中看不到了哦......");

        TextView tvNo = (TextView) v.findViewById(R.id.tv_dialog_no);
        tvNo.setText("不删了");

        TextView tvYes = (TextView) v.findViewById(R.id.tv_dialog_yes);
        tvYes.setText("心已定");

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
                // position is the row index from the long press; delFriend reads that friend's id
                // from data at this moment.
                delFriend(position);
                picDialog.dismiss();
            }
        });
    }

    /**
     * 删除好友功能
     */
    private void delFriend(int position) {
        UuidUtil.getLoginInfo(MyFriendActivity.this);
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        // The id is taken from data when the request is built, so position must still match data
        // when the user confirms.
        params.put("friend_id", data.get(position).getId());
        MyHttpClient.post("Buyer/delFriend", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        T.showShort(MyFriendActivity.this, "删除失败");
                    } else if ("1".equals(code)) {
                        T.showShort(MyFriendActivity.this, "删除成功");
                        // Reloading from page 0 makes getFriendsData clear data first, so the
                        // deleted friend drops out with the reload.
                        page = 0;
                        have_data = true;
                        getFriendsData();
                    }
                } catch (JSONException e) {
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                page--;
                T.showShort(MyFriendActivity.this, "联网失败");
            }
        });
    }


    //拼音包的方法，解析汉字拼音
    public static String getPingYin(String inputString) {
        // Output is lower case with no tone marks, and ü is written as v.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // Surrounding spaces are trimmed. Only characters from U+4E00 to U+9FA5 are converted,
        // each to its first listed reading; any other character is copied unchanged. Example: "Li
        // 明" gives "Li ming".
        char[] input = inputString.trim().toCharArray();
        String output = "";

        try {
            for (char curchar : input) {
                if (Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    output += temp[0];
                } else
                    output += Character.toString(curchar);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // A bad format combination stops the conversion, and the text built so far is
            // returned.
            e.printStackTrace();
        }

        return output;
    }
}

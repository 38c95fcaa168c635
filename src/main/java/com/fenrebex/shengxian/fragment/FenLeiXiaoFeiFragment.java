/*
 * Shows the user's spending by category. getData fetches the category totals once; its "type"
 * array becomes Record objects in list, which feed the pie chart in the list header. After
 * categories with a zero ratio are dropped, the same records become the groups of the expandable
 * list, held in lists. Tapping a collapsed group resets page and calls getChildData, which expands
 * that group only once its purchases arrive; scrolling to the end while a group is open asks for
 * the next page. page, groupExpandPosition and have_data are shared between the listeners and the
 * response callbacks.
 */
package com.fenrebex.shengxian.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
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
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.ConsumeRecordActivity;
import com.fenrebex.shengxian.adapters.KindsAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.Record;
import com.fenrebex.shengxian.bean.RecordChild;
import com.fenrebex.shengxian.utils.MyFormatter;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenLeiXiaoFeiFragment extends BaseFragment {

    private View rootView;
    private ExpandableListView lvKinds;
    private KindsAdapter adapter;
    private PieChart mPieChart;
    private View view;
    /**
     * Holds the "type" array of the category response; setTypeData reads it again after each page
     * of purchases arrives.
     */
    private JSONArray jsonArray;
    /**
     * The "list" object of the category response, kept so initPieChart can read all_price from it.
     */
    private JSONObject jsonObj;
    /**
     * Group positions of lvKinds index into this list, so getChildData looks up the category id
     * here and not in list; it stays null until the category response sets the adapter.
     */
    private List<Record> lists;//这是用来给 listview赋值的 为了去除没有数据的那一条
    /**
     * Every parsed category, zero ratios included; the pie chart and setAdapter each filter it by
     * ratio.
     */
    private List<Record> list = new ArrayList<>();
    private int groupExpandPosition;//记录哪个group被点击了打开
    private int page = 0;// 左侧小分类不断刷新的一个参数设置
    /**
     * Purchases of the open category, appended page by page and cleared when a collapsed group is
     * tapped; setTypeData passes this same list instance to every Record it builds.
     */
    private List<RecordChild> list_child = new ArrayList<>();
    private JSONArray childArray;
    public static Boolean type = false;
    private boolean have_data = true;//是否还存在数据

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The header and pie chart are created before getData, because the response callback fills
        // the chart and sets the adapter.
        initView(inflater);
        getData();
        setListener();
        return rootView;
    }

    private void setListener() {
        lvKinds.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                boolean groupExpanded = parent.isGroupExpanded(groupPosition);
                // Returning true for a collapsed group consumes the tap, so the group stays closed
                // until getChildData gets its first page and calls expandGroup; returning false
                // for an open group lets the list collapse it.
                if (!groupExpanded) {
                    // Starting a category drops the old purchases and restarts at page 0, for
                    // example when moving from page 3 of one category to another.
                    list_child.clear();
                    page = 0;
                    groupExpandPosition = groupPosition;
                    getChildData(groupPosition);
                    return true;
                }
                return false;
            }
        });
        lvKinds.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding one group collapses every other, so groupExpandPosition always names
                // the single open group that scroll loading uses.
                groupExpandPosition = groupPosition;
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {// 关闭其他分组
                        lvKinds.collapseGroup(i);
                    }
                }
            }
        });
        lvKinds.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The list is at its end when the last visible flat position, header included,
                // equals count - 1; this is checked only when the scroll state changes, not on
                // every scroll frame.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    //表示滑到底部了
                    int status = 0;
                    //首先判断右侧是否搞了一个list列表出来了
                    for (int i = 0; lists != null && i < lists.size(); i++) {
                        if (lvKinds.isGroupExpanded(i)) {
                            status++;
                        }
                    }
                    if (status > 0) {
                        Log.i("WOLF", "最下面了！！1");
                        // have_data is cleared before the request so further scroll events cannot
                        // send the same page again while it is in flight; only a non-empty
                        // response sets it back to true.
                        if (have_data) {
                            have_data = false;
                            page++;
                            getChildData(groupExpandPosition);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Fetches page number page of purchases for the category at group position pos in lists,
     * appends them to list_child and opens that group.
     */
    private void getChildData(final int pos) {
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        params.put("type_id", lists.get(pos).getId());
        params.put("p", page);
        MyHttpClient.get("Buyer/expenseDetails", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                // A reply for a group the user has since left is dropped, so a slow response
                // cannot add its purchases to another category or reopen its group.
                if (pos != groupExpandPosition) return; // 已点开别的分类
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        //失败
                        T.showShort(getContext(), "获取分类消费失败");
                    } else if ("1".equals(code)) {
                        childArray = response.getJSONArray("list");
                        //成功
                        setChildData();
                        setTypeData();
                        adapter.notifyDataSetChanged();
                        // Expanding here also fires onGroupExpand, which collapses any other open
                        // group.
                        lvKinds.expandGroup(pos);
                        if (childArray.length() != 0) {
                            have_data = true;
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page steps page back, so after page 2 comes back empty page
                            // is 1 again; with have_data false, scroll loading stays off until a
                            // group tap calls getChildData directly.
                            page--;
                            have_data = false;// 有数据时才设置为true
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(getContext(), "联网失败");
            }
        });
    }

    /**
     * Turns each purchase in childArray into a RecordChild and appends it to list_child; an entry
     * lacking any of the five fields is logged and skipped while the rest are kept.
     */
    private void setChildData() {
        for (int i = 0; i < childArray.length(); i++) {
            try {
                RecordChild goods = new RecordChild();
                goods.setGoods_id(childArray.optJSONObject(i).getString("goods_id"));
                goods.setPrice(childArray.optJSONObject(i).getString("price"));
                goods.setCover(childArray.optJSONObject(i).getString("cover"));
                goods.setTitle(childArray.optJSONObject(i).getString("title"));
                goods.setTime(childArray.optJSONObject(i).getString("time"));
                list_child.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //获取网络数据
    private void getData() {
        // Asks once for this user's category totals; on code "1" it builds list, then draws the
        // chart and sets the adapter, in that order.
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        MyHttpClient.get("Buyer/typeExpense", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)) {
                        //失败
                        T.showShort(getContext(), "获取分类消费失败");
                    } else if ("1".equals(code)) {
                        jsonObj = response.getJSONObject("list");
                        //成功
                        jsonArray = jsonObj.getJSONArray("type");
                        // setTypeData must run before initPieChart and setAdapter, since both read
                        // list.
                        setTypeData();
                        initPieChart();
                        setAdapter();
                    } else if ("2".equals(code)) {
                        // Code "2" shows a notice that spending records are not open yet, in place
                        // of building the chart and list.
                        showHintDialog();
                        ConsumeRecordActivity.index_record = 1;
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                Toast.makeText(getContext(), "联网失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Appends one Record per entry of jsonArray to list without clearing it first, giving each one
     * the current list_child.
     */
    private void setTypeData() {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Record goods = new Record();
                goods.setId(jsonArray.optJSONObject(i).getString("id"));
                goods.setName(jsonArray.optJSONObject(i).getString("name"));
                goods.setRatio(jsonArray.optJSONObject(i).getString("ratio"));
                goods.setList_child(list_child);
                list.add(goods);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //显示提示窗口
    private void showHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog picDialog = builder.create();
        // The dialog is shown before its window is styled, so the later setContentView replaces
        // the built-in alert layout with dialog_wolf_test.
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View v = View.inflate(getContext(), R.layout.dialog_wolf_test, null);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // A touch outside the dialog does not close it; the confirm row does.
        picDialog.setCanceledOnTouchOutside(false);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // On a display 1080 pixels wide this gives 972.
        lParams.width = (int) (display.getWidth() * 0.9); // 设置dialog宽度为屏幕的0.9
        window.setAttributes(lParams);
        window.setContentView(v);
        //假如有信息要设置也在这里
        TextView tvMessage = (TextView) v.findViewById(R.id.tv_dialog_content);
        tvMessage.setText("暂未开通消费记录");
        //两个按钮
        final TextView tv_yes = (TextView) v.findViewById(R.id.tv_dialog_yes);
        tv_yes.setText("知道了");
        RelativeLayout btn_no = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
        // Only the confirm button is used, so the cancel row is hidden.
        btn_no.setVisibility(View.GONE);
        RelativeLayout button2 = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
    }

    /**
     * Keeps only categories whose ratio is not zero: "25%" loses its last character to give "25"
     * and is kept, while "0%" becomes "0" and is dropped; the result backs the adapter and every
     * group position.
     */
    private void setAdapter() {
        lists = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!"0".equals(list.get(i).getRatio().substring(0, list.get(i).getRatio().length() - 1)))
                lists.add(list.get(i));
        }
        adapter = new KindsAdapter(getContext(), lists);
        lvKinds.setAdapter(adapter);
    }

    private void initView(LayoutInflater inflater) {
        // Inflated with no parent, so layout params from the layout root are not applied to
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_fen_lei_xiao_fei, null);
        lvKinds = (ExpandableListView) rootView.findViewById(R.id.lv_kinds);
        view = View.inflate(getContext(), R.layout.consume_headview, null);
        // The header is added before any adapter is set, because older platform versions of
        // ListView reject addHeaderView after setAdapter.
        lvKinds.addHeaderView(view);
        mPieChart = (PieChart) view.findViewById(R.id.consumeRecord_pie_chart);
    }

    private void initPieChart() {
        // With percent values on, each slice shows its share of the sum of the values passed, so
        // values 30 and 10 are drawn as 75% and 25%.
        mPieChart.setUsePercentValues(true);
        mPieChart.setDescription("(数据取自近30天消费记录)");
        try {
            // The total is drawn on a second line under 总计; if all_price is absent, the center
            // text is left unset.
            mPieChart.setCenterText("总计" + "\r\n¥" + jsonObj.getString("all_price"));
        } catch (JSONException e) {
        }
        mPieChart.setCenterTextColor(Color.WHITE);
        //设置是否绘制中间的空心
        mPieChart.setDrawHoleEnabled(true);
        //设置中间空心的颜色
        mPieChart.setHoleColor(Color.parseColor("#80000000"));
        //设置是否将中间的空心部分设置为透明
        mPieChart.setHoleColorTransparent(false);
        //设置中间空心的半径
        mPieChart.setHoleRadius(40f);
        //设置中间半透明部分的半径
        mPieChart.setTransparentCircleRadius(40f);
        //是否可以显示中间的文字
        mPieChart.setDrawCenterText(true);
        //设置饼图的起始角度
        mPieChart.setRotationAngle(0);
        //设置饼图是否可以手动旋转
        mPieChart.setRotationEnabled(false);
        //设置点击饼图是否将里面的文字内容高亮
        mPieChart.setHighlightPerTapEnabled(true);
        // The TreeMap orders slices by category name and keeps one slice per name; the value is
        // the ratio without its last character, so "12.5%" gives 12.5f, and zero ratios are left
        // out as in setAdapter.
        TreeMap<String, Float> data = new TreeMap<>();
        for (int i = 0; i < list.size(); i++) {
            if (!"0".equals(list.get(i).getRatio().substring(0, list.get(i).getRatio().length() - 1)))
                data.put(list.get(i).getName(), Float.parseFloat(list.get(i).getRatio().substring(0, list.get(i).getRatio().length() - 1)));
        }
        //画饼图是数据设置
        setData(data);
        // The slices grow along the y axis over 1400 ms.
        mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        //获取饼图的注释
        Legend l = mPieChart.getLegend();
        //设置注释应该显示的位置
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7);
        //设置注释之间的距离
        l.setYEntrySpace(0);
        l.setYOffset(0f);
    }


    /**
     * Turns the name-to-value map into parallel labels and entries: the n-th key in name order
     * becomes label n, and its value becomes the entry with x index n, so labels and slices stay
     * paired.
     */
    public void setData(TreeMap<String, Float> data) {

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        int i = 0;
        for (Map.Entry<String, Float> entry : data.entrySet()) {
            String key = entry.getKey();
            float value = entry.getValue();
            xVals.add(key);
            yVals1.add(new Entry(value, i++));
        }
        PieDataSet dataSet = new PieDataSet(yVals1, "Election Results");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);
        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colors from five templates plus holo blue are chained into one list; the data set gives
        // them to slices in order and starts over from the first when there are more slices than
        // colors.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);
        PieData data1 = new PieData(xVals, dataSet);
        // 设置显示value为百分比
        data1.setValueFormatter(new MyFormatter());
        data1.setValueTextSize(10f);
        data1.setValueTextColor(Color.BLACK);
        mPieChart.setData(data1);

        // undo all highlights
        mPieChart.highlightValues(null);

        mPieChart.invalidate();
    }


}

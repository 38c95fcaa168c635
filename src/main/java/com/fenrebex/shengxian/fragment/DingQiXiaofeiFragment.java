/*
 * Shows a year's regular consumption: a line chart of amounts fetched once at creation, above an
 * expandable list of twelve month rows whose children are fetched from the server when a row is
 * tapped. All month rows share one child list. So onGroupExpand keeps only one row open, and each
 * tap clears the lists, refetches for that month of the year shown in the year label, and expands
 * the row when the response arrives. The left and right arrows step that year between 2011 and the
 * current year and collapse any open month, so the next tap refetches for the new year.
 */
package com.fenrebex.shengxian.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.ConsumeRecordActivity;
import com.fenrebex.shengxian.adapters.FirstGroupAdapter;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.DingqiConsumeFirstGroup;
import com.fenrebex.shengxian.bean.DingqiConsumeSecondGroup;
import com.fenrebex.shengxian.bean.DingqiConsumeThridGroup;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.MyMarkView;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own list's group expansions and to child taps from FirstGroupAdapter; taps on the
 * arrows reach the onClick override below.
 */
public class DingQiXiaofeiFragment extends BaseFragment implements ExpandableListView.OnGroupExpandListener,FirstGroupAdapter.OnChildTreeViewClickListener{
    private ExpandableListView lvMonthDetail;
    private FirstGroupAdapter adapter;
    /**
     * Twelve month groups rebuilt by setFirstData; the adapter holds this same list, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<DingqiConsumeFirstGroup> lists1 = new ArrayList<>();
    /**
     * Children for the month being shown; every month group points at this one instance, so
     * refilling it changes whichever row is expanded.
     */
    private ArrayList<DingqiConsumeSecondGroup> lists2 = new ArrayList<>();
    private ArrayList<DingqiConsumeThridGroup> lists3 = new ArrayList<>();
    private int groupExpandPosition;
    private View rootView,view;
    private JSONArray secondArray,dateArray;
    /**
     * Page number sent as p; reset to 0 on each new month tap and decremented when a page comes
     * back empty.
     */
    private int page = 0;
    private boolean have_data = true;
    /**
     * Year at creation; the right arrow cannot step past it.
     */
    private int mYear;
    private String myear;
    private TextView year;
    private ImageView iv_left,iv_right;
    /**
     * Kept as fields, so a group position outside 0 to 11 reuses the previous request's range.
     */
    private String start_time,end_time;
    private TextView miaoshu;
    /**
     * Price strings from Buyer/dateExpense, one chart point each.
     */
    private List<String> list_date = new ArrayList<>();
    private LineChart mChart;
    private boolean is_slide =false;
    private LinearLayout root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Order matters: initView finds the views the rest use, setFirstData fills lists1 before
        // the adapter wraps it, and setListener needs the list and arrows in place; the chart
        // request goes last and its reply arrives asynchronously.
        initView(inflater);
        setFirstData(0);
        setAdapter();
        setListener();
        getDateExpense();

        return rootView;
    }

    //获取定期消费的消费金额
    private void getDateExpense() {
        // Runs before app.uuid is read for the uid parameter.
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("uid",app.uuid);
        MyHttpClient.post("Buyer/dateExpense", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String code = response.getString("code").toString();
                    // Code 0 shows a toast, 1 fills the chart, 2 hides the root layout; any other
                    // code, or a JSONException, is dropped without feedback.
                    if ("0".equals(code)){
                        T.showShort(getContext(),"获取定期消费失败");
                    }else if ("1".equals(code)){
                        dateArray = response.getJSONArray("list");
                        setDateData();
                        // setDateData must run first, since getLineData builds the points from
                        // list_date.
                        initLineChart();
                    }else if ("2".equals(code)){
                        root.setVisibility(View.GONE);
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

    //折线图的数据
    private void setDateData() {
        // One "price" string per entry; entries missing "price" are logged and skipped.
        list_date.clear();
        for (int i = 0; i <dateArray.length(); i++) {
            try {
                list_date.add(dateArray.optJSONObject(i).getString("price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    //给第一个Group的List赋值
    private void setFirstData(int groupPosition) {
        // groupPosition is not used; all twelve rows are built the same way.
        String month[] = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月","十月","十一月","十二月"};
        lists1.clear();
        for (int i = 0; i < month.length; i++) {
            DingqiConsumeFirstGroup dc1 = new DingqiConsumeFirstGroup(month[i]);
            // Shares lists2 rather than copying it, so later changes to lists2 appear under every
            // month.
            dc1.setChilds(lists2);
            lists1.add(dc1);
        }
    }

    private void setListener() {
        lvMonthDetail.setOnGroupExpandListener(this);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        lvMonthDetail.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //获取到数据后展开，并且关闭自己
                boolean groupExpanded = parent.isGroupExpanded(groupPosition);
                // Returning true consumes the tap so the list does not expand the row itself; the
                // row is expanded in the response handler once data has arrived.
                if(!groupExpanded){
                    // All three lists are emptied and the month rows rebuilt at once, with no
                    // children until the response arrives.
                    lists1.clear();
                    lists2.clear();
                    lists3.clear();
                    setFirstData(groupPosition);
                    adapter.notifyDataSetChanged();
                    page = 0;
                    getSecondGroupData(groupPosition);
                    return true;
                }

                // An already open row falls through to the default handling, which collapses it.
                return false;
            }
        });
    }

    //获取每个月的消费
    private void getSecondGroupData(final int groupPosition) {
        ShowDialong("鲜儿拼命加载中，呼啦啦...");
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("uid",app.uuid);
        params.put("p",page);
        // Builds the month's range from the year label; e.g. groupPosition 3 with 2023 shown gives
        // 2023-04-01-00-00-00 to 2023-04-30-23-59-59.
        if(groupPosition == 0){
            start_time = year.getText().toString()+"-01-01-00-00-00";
            end_time = year.getText().toString()+"-01-31-23-59-59";
        }else if(groupPosition == 1){
            start_time = year.getText().toString()+"-02-01-00-00-00";
            //闰年二月有29天
            boolean leap = new GregorianCalendar().isLeapYear(Integer.parseInt(year.getText().toString()));
            end_time = year.getText().toString()+(leap ? "-02-29-23-59-59" : "-02-28-23-59-59");
        }else if(groupPosition == 2){
            start_time = year.getText().toString()+"-03-01-00-00-00";
            end_time = year.getText().toString()+"-03-31-23-59-59";
        }else if(groupPosition == 3){
            start_time = year.getText().toString()+"-04-01-00-00-00";
            end_time = year.getText().toString()+"-04-30-23-59-59";
        }else if(groupPosition == 4){
            start_time = year.getText().toString()+"-05-01-00-00-00";
            end_time = year.getText().toString()+"-05-31-23-59-59";
        }else if(groupPosition == 5){
            start_time = year.getText().toString()+"-06-01-00-00-00";
            end_time = year.getText().toString()+"-06-30-23-59-59";
        }else if(groupPosition == 6){
            start_time = year.getText().toString()+"-07-01-00-00-00";
            end_time = year.getText().toString()+"-07-31-23-59-59";
        }else if(groupPosition == 7){
            start_time = year.getText().toString()+"-08-01-00-00-00";
            end_time = year.getText().toString()+"-08-31-23-59-59";
        }else if(groupPosition == 8){
            start_time = year.getText().toString()+"-09-01-00-00-00";
            end_time = year.getText().toString()+"-09-30-23-59-59";
        }else if(groupPosition == 9){
            start_time = year.getText().toString()+"-10-01-00-00-00";
            end_time = year.getText().toString()+"-10-31-23-59-59";
        }else if(groupPosition == 10){
            start_time = year.getText().toString()+"-11-01-00-00-00";
            end_time = year.getText().toString()+"-11-30-23-59-59";
        }else if(groupPosition == 11){
            start_time = year.getText().toString()+"-12-01-00-00-00";
            end_time = year.getText().toString()+"-12-31-23-59-59";
        }
        // The server receives Unix seconds from dataOne, not the formatted strings.
        params.put("start_time",dataOne(start_time));
        params.put("end_time",dataOne(end_time));
        MyHttpClient.post("Buyer/monthOrderList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Dismissed first so the loading dialog closes on every success path, including
                // error codes and parse failures.
                DismissDialong();
                try {
                    String code = response.getString("code").toString();
                    if ("0".equals(code)){
                        T.showShort(getContext(),"获取定期消费失败");
                    }else if ("1".equals(code)){
                        secondArray = response.getJSONArray("list");
                        lists2.clear();
                        lists2.addAll(JSON.parseArray(String.valueOf(secondArray), DingqiConsumeSecondGroup.class));
                        // lists1 is rebuilt after lists2 is refilled, then expandGroup fires
                        // onGroupExpand, which collapses every other month.
                        setFirstData(groupPosition);
                        adapter.notifyDataSetChanged();
                        lvMonthDetail.expandGroup(groupPosition);
                        if (secondArray.length()!=0){
                            have_data = true;
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty page winds page back; on the first page it goes from 0 to
                            // -1.
                            page--;
                            have_data = false;
                        }
                    }
                } catch (JSONException e) {
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                DismissDialong();
                T.showShort(getContext(),"联网失败");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Routes a non-JSON error body to the handler above, so the dialog is still
                // dismissed and the toast shown.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * The adapter keeps lists1, which is why the code refills that list instead of assigning a new
     * one.
     */
    private void setAdapter() {
        adapter = new FirstGroupAdapter(getContext(),lists1);
        lvMonthDetail.setAdapter(adapter);
        adapter.setOnChildTreeViewClickListener(this);
    }

    private void initView(LayoutInflater inflater) {
        // Inflated with no parent, so the XML root's layout parameters are not resolved against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_ding_qi_xiaofei, null);
        lvMonthDetail = (ExpandableListView) rootView.findViewById(R.id.lv_every_month_detail);
        year = (TextView) rootView.findViewById(R.id.textView2);
        iv_left = (ImageView) rootView.findViewById(R.id.iv_left);
        iv_right = (ImageView) rootView.findViewById(R.id.iv_right);
        miaoshu = (TextView) rootView.findViewById(R.id.miaoshu);
        root = (LinearLayout) rootView.findViewById(R.id.root);
        view = View.inflate(getContext(), R.layout.consume_headview1, null);
        // The chart lives in this header view, so it scrolls with the month list.
        lvMonthDetail.addHeaderView(view);
        //定义控件
        mChart = (LineChart) view.findViewById(R.id.consumeRecord_line_chart);

        //设置当前年份
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        year.setText(String.valueOf(mYear));

        Log.i("WOLF","index1:"+ConsumeRecordActivity.index_record);
        // The flag left by ConsumeRecordActivity hides the root layout once and is reset to 0, so
        // a later creation shows it again.
        if (ConsumeRecordActivity.index_record == 1){
            root.setVisibility(View.GONE);
            Log.i("WOLF","index2:"+ConsumeRecordActivity.index_record);
            ConsumeRecordActivity.index_record = 0;
        }
    }

    //年度的点击切换
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                // Stops at 2011: 2012 steps down to 2011, and from 2011 only the toast is shown.
                if (Integer.parseInt(year.getText().toString()) > 2011){
                    myear = String.valueOf((Integer.parseInt(year.getText().toString())-1));
                    year.setText(myear);
                    //展开GroupView时，点击切换
                    for (int i = 0; i < 12; i++) {
                        if (lvMonthDetail.isGroupExpanded(i)){
                            lvMonthDetail.collapseGroup(i);
                        }
                    }
                }else {
                    T.showShort(getContext(),"没有上一年份了");
                }
                break;
            case R.id.iv_right:
                // Upper bound is mYear, the year when the view was created.
                if (Integer.parseInt(year.getText().toString()) < mYear) {
                    myear = String.valueOf((Integer.parseInt(year.getText().toString())+1));
                    year.setText(myear);
                    for (int i = 0; i < 12; i++) {
                        if (lvMonthDetail.isGroupExpanded(i)){
                            lvMonthDetail.collapseGroup(i);
                        }
                    }
                }else{
                    T.showShort(getContext(),"没有下一年份了");
                }
                break;
        }
    }

    //初始化折线图
    private void initLineChart() {
        mChart.setDrawGridBackground(false);//是否显示表格颜色
        mChart.setDrawBorders(false);//是否显示边框
        mChart.setDescription("");
        mChart.setNoDataText("消费记录");
        //图例
        mChart.setAlpha(0.8f);
        mChart.getLegend().setEnabled(false);
        //边框颜色
        mChart.setBorderColor(Color.rgb(800, 800, 800));
        //点击是数据之间高亮显示
        mChart.setHighlightPerTapEnabled(true);
        //触碰
        mChart.setTouchEnabled(true);

        //可拖拽
        mChart.setDragEnabled(false);
        //缩放
        mChart.setScaleEnabled(false);
        //放在一起缩放
        mChart.setPinchZoom(false);
        //设置Y轴的右边不显示
        mChart.getAxisRight().setEnabled(false);
        XAxis xAxis = mChart.getXAxis();
        //设置X轴显示位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //点击数据
        MyMarkView mv = new MyMarkView(getContext());
        // MyMarkView appears over a point when it is tapped, since highlight per tap is enabled
        // above.
        mChart.setMarkerView(mv);

        //填充数据
        LineData data = getLineData();
        mChart.setData(data);


        //动画
        mChart.animateX(4000);
        mChart.animateY(3000);
        mChart.animateXY(3000,3000);

        mChart.setScaleMinima(0.5f, 1f);
        mChart.invalidate();
    }

    //填充数据
    private LineData getLineData() {

        // The x axis always has these seven labels; each price becomes a point at its index, so
        // the first price sits above label 1.
        String[] xx = new String[]{"1", "2", "3","4","5", "6", "7"};//x轴显示的文字
        ArrayList<String> xVals = new ArrayList<String>();//把xx赋值给xVals
        for (int i = 0; i < xx.length; i++) {
            xVals.add(xx[i]);
        }
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < list_date.size(); i++) {
            // Each price string must parse as a float; this Entry constructor takes the value
            // first, then the x index.
            yVals.add(new Entry(Float.parseFloat(list_date.get(i)),i));
        }
        LineDataSet set1 = new LineDataSet(yVals, "LineChart Test");
        // 二次曲线
        set1.setDrawCubic(false);
        //二次曲线度
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(false);
        //圆
        set1.setDrawCircles(true);
        //线的粗度
        set1.setLineWidth(2f);
        //圆的大小
        set1.setCircleSize(5f);

        //突出颜色
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(Color.parseColor("#5B9BD5"));

        LineData data = new LineData(xVals, set1);
        return data;
    }

    @Override
    public void onClickPosition(int parentPosition, int groupPosition, int childPosition) {

    }

    /**
     * Turns a yyyy-MM-dd-HH-mm-ss string, read in the device's default time zone, into Unix
     * seconds as text by keeping the first ten digits of the millisecond value. E.g.
     * 2024-01-01-00-00-00 in UTC is 1704067200000 ms, giving 1704067200. Cutting to ten digits
     * equals dividing by 1000 while the millisecond value has thirteen digits, which holds for
     * every year the arrows allow. Returns null if parsing fails.
     */
    public static String dataOne(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
                Locale.CHINA);
        Date date;
        String times = null;
        try {
            date = sdr.parse(time);
            long l = date.getTime();
            String stf = String.valueOf(l);
            times = stf.substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }
    @Override
    public void onGroupExpand(int groupPosition) {
        groupExpandPosition = groupPosition;

        // Keeps one month open at a time; all months share lists2, so otherwise several rows would
        // show the same children.
        for (int i = 0; i < lists1.size(); i++) {
            if(i != groupPosition){
                lvMonthDetail.collapseGroup(i);
            }
        }
    }
}

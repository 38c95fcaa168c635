/*
 * Runs a shopping-cart list in which each row shows a Shop item's title, price, unit, cover image
 * and quantity, along with a checkbox and plus and minus buttons. The checkbox writes the item's
 * code flag and keeps the hosting screen's select-all box in step with it. Plus and minus post to
 * "Shop/editNum", and the count held in list changes only after the server answers with code "1".
 * The context must be a MainActivity, because the handlers cast it to reach chartFragment and
 * chartNumber. The list is shared with the caller and changed in place.
 */
package com.fenrebex.shengxian.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车列表用到的Adapter，数据在实例化时传递进来
 */
public class ChartListBaseAdapter extends BaseAdapter {
	/**
	 * Besides inflating views, this is cast to MainActivity in the listeners and to Activity in
	 * the dialog, so any other Context type fails there with a ClassCastException.
	 */
	private Context context;
	private final List<Shop> list;

	public ChartListBaseAdapter(Context context, List<Shop> list) {
		super();
		this.context = context;
		this.list = list;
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
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// A new row inflates its layout once and caches the child views in a ViewHolder tag, and a
		// recycled row reuses them; every field below is rewritten on each call so nothing shows
		// through from the row's previous item.
		ViewHolder holder;
		if (view == null) {
			holder=new ViewHolder();
			view = View.inflate(context, R.layout.chart_list_item, null);
			holder.checkIv = (CheckBox) view.findViewById(R.id.checkIv);
			holder.picIv = (ImageView) view.findViewById(R.id.picIv);
			holder.increaseIv = (ImageView) view.findViewById(R.id.increaseIv);
			holder.decreaseIv = (ImageView) view.findViewById(R.id.decreaseIv);
			holder.nameTv = (TextView) view.findViewById(R.id.nameTv);
			holder.priceTv = (TextView) view.findViewById(R.id.priceTv);
			holder.numberTv = (TextView) view.findViewById(R.id.numberTv);
			holder.uniTv = (TextView) view.findViewById(R.id.uniTv);
			holder.uni2Tv = (TextView) view.findViewById(R.id.uni2Tv);
			view.setTag(holder);
		}else{
			  holder = (ViewHolder) view.getTag();
		}
		holder.nameTv.setText(list.get(position).getTitle());
		holder.priceTv.setText("¥"+list.get(position).getPrice());
		holder.uniTv.setText(list.get(position).getUnit());
		// The image URL is the host prefix from HttpUrl with the item's cover path appended
		// directly.
		String path_pic= new HttpUrl().getIp()+list.get(position).getCover();
		Glide.with(context).load(path_pic).into(holder.picIv);
		// Items sold per "500g" show the quantity in grams: goods_num "3" gives 3 × 500 = 1500
		// with the label "g". goods_num must be an integer string, or parseInt throws.
		if("500g".equals(list.get(position).getUnit())){
			holder.uni2Tv.setText("g");
			holder.numberTv.setText(String.valueOf(Integer.parseInt(list.get(position).getGoods_num())*500));
		}else{
			holder.uni2Tv.setText(list.get(position).getUnit());
			holder.numberTv.setText(list.get(position).getGoods_num());
		}
		holder.checkIv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){
					list.get(position).setCode(true);
				}else{
					list.get(position).setCode(false);
				}
				notifyDataSetChanged();
				((MainActivity)context).chartFragment.Sumnum();
				// Counts checked items to drive the select-all box. With 3 items, all 3 checked
				// sets it on and 0 checked sets it off; 1 or 2 checked leaves it as it was.
				int allCode=0;
				for(int i=0;i<list.size();i++){
					if(list.get(i).isCode()){
						allCode++;
					}
				}
				if(allCode==list.size()){
					((MainActivity)context).chartFragment.GetChecked().setChecked(true);
				}else if(allCode == 0){
					((MainActivity)context).chartFragment.GetChecked().setChecked(false);
				}

			}
		});
		holder.increaseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int num= Integer.parseInt(list.get(position).getGoods_num());
				// The count is capped at 99, so a tap at 99 does nothing and sends no request.
				if(num<99){
					editeGoodsNum(1,position,num);
				}
			}
		});
		holder.decreaseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int num= Integer.parseInt(list.get(position).getGoods_num());
				// At a count of 1 the minus button never sends a decrement; it opens the notice
				// dialog instead.
				if(num>1){
					editeGoodsNum(2,position,num);
				}else {
					showMyDeleteDialog();
				}
			}
		});

		// This runs after the new listener is attached. On a recycled row, setChecked fires
		// whichever listener is attached at that moment, and the old one would write this item's
		// state into the previous position.
		holder.checkIv.setChecked(list.get(position).isCode());
		return view;
	}

	/**
	 * type 1 increments and type 2 decrements the quantity on the server. num is the count read
	 * at click time; each accepted step moves the count held at reply time by one, so two quick
	 * taps before a reply count twice, as on the server.
	 */
	private void editeGoodsNum(final int type, final int position, final int num) {
		// The server gets only the item id and the step type. No count is sent, so the server
		// applies the step to its own stored number.
		String id=list.get(position).getId();
		RequestParams params = new RequestParams();
		params.put("id",id);
		params.put("type",type);
		MyHttpClient.post("Shop/editNum", params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.getString("code").toString();
					// Code "0" reports failure, code "1" applies the step locally, and any other
					// code changes nothing.
					if("0".equals(code)){
						T.showShort(context,"增加商品失败0");
					}else if("1".equals(code)){
						if(type==1){
							list.get(position).setGoods_num(""+(Integer.parseInt(list.get(position).getGoods_num())+1));
							notifyDataSetChanged();
							((MainActivity)context).chartFragment.Sumnum();
							MainActivity mainActivity = (MainActivity) context;
							// The activity-wide cart counter moves in step with the row and is
							// pushed to modifyChartNumber right away, so it rises and falls by one
							// per accepted step.
							mainActivity.chartNumber++;
							mainActivity.modifyChartNumber(mainActivity.chartNumber);
						}else if(type==2){
							list.get(position).setGoods_num(""+(Integer.parseInt(list.get(position).getGoods_num())-1));
							notifyDataSetChanged();
							((MainActivity)context).chartFragment.Sumnum();
							MainActivity mainActivity = (MainActivity) context;
							mainActivity.chartNumber--;
							mainActivity.modifyChartNumber(mainActivity.chartNumber);
						}
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A network or HTTP failure leaves both the list and the counter unchanged.
				Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showMyDeleteDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		final AlertDialog picDialog = mBuilder.create();
		// show() runs before the window is configured so that the dialog has already built its own
		// layout; the setContentView call further down then replaces that layout with the custom
		// one.
		picDialog.show();
		Window window = picDialog.getWindow();          //此处可以设置dialog显示的位置为居中      
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		View v = View.inflate(context, R.layout.dialog_wolf_test, null);
		picDialog.setCanceledOnTouchOutside(false);
		// 获取和mBuilder相关联的显示的服务
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		//得到对话框的布局参数，并设置宽度
		WindowManager.LayoutParams lParams = window.getAttributes();
		// Dialog width is 90% of the display width, so a 1080 px wide screen gives (int)(1080 ×
		// 0.9) = 972 px.
		lParams.width = (int) (display.getWidth() * 0.9);  //宽度设置为显示屏宽度的90%
		window.setAttributes(lParams);
		window.setContentView(v);
		TextView dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
		dialog_content.setText("亲，只有这一件商品啦，可长按删除该商品");
		TextView bt_cancel = (TextView) v.findViewById(R.id.tv_dialog_no);
		bt_cancel.setText("不,算了");
		TextView bt_ok = (TextView) v.findViewById(R.id.tv_dialog_yes);
		bt_ok.setText("知道了");
		RelativeLayout button = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
		// The cancel button is hidden, and touches outside the dialog do not close it, so the
		// visible way to close it is the confirm button.
		button.setVisibility(View.GONE);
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
				picDialog.dismiss();
			}
		});
	}
	/**
	 * Holds the child views of one inflated row so that findViewById runs only when the row is
	 * first created.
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
}

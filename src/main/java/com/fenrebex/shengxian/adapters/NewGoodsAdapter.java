/*
 * Shows goods two per row, filling each half with a title, price, unit and cover image. Each half
 * can open a detail screen or add the item to the cart. getView maps row p to list items 2p and
 * 2p+1. The add buttons check login and stock before addCart posts to the server, and a success
 * raises the main screen's cart count through MainActivity.m. Row views are reused through a
 * ViewHolder kept as the row's tag, but click listeners are set again on every bind.
 */
package com.fenrebex.shengxian.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.fenrebex.shengxian.activity.GoodsDetailActivity;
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

public class NewGoodsAdapter extends BaseAdapter {

	private List<Goods> list;
	private Context context;
	/**
	 * Scratch holder for the image address being loaded; getView overwrites it for each half, so
	 * its value only matters between the assignment and the Glide call that follows.
	 */
	private String path_pic;

	public NewGoodsAdapter(Context context, List<Goods> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Each row shows two goods side by side: 7 goods make 4 rows, the last one with its right
		// half empty. An empty list gives 0 rows.
		return (list.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index itself, not a Goods object, so callers cannot use getItem to reach
		// the goods.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its child views looked up once; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_for_new_goods, null);
			holder.nameTv1 = (TextView) convertView.findViewById(R.id.nameTv1);
			holder.nameTv2 = (TextView) convertView.findViewById(R.id.nameTv2);
			holder.pic1 = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
			holder.pic2 = (ImageView) convertView.findViewById(R.id.iv_goods_pic1);
			holder.priceTv1 = (TextView) convertView.findViewById(R.id.tv_price_left);
			holder.priceTv2 = (TextView) convertView.findViewById(R.id.tv_price_right);
			holder.unitTv1 = (TextView) convertView.findViewById(R.id.item_goods_unit);
			holder.unitTv2 = (TextView) convertView.findViewById(R.id.item_goods_unit2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The add buttons are not cached in the holder and are looked up on each bind; their
		// listeners are replaced each time, so a recycled row acts on its new position, not the
		// one it first showed.
		ImageView add1_img= (ImageView) convertView.findViewById(R.id.item_add_img1);
			add1_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Called before app.uuid is read; an empty uuid sends the user to the login
					// screen instead of touching the cart.
					UuidUtil.getLoginInfo(context);
					if ("".equals(app.uuid)) {
						Intent intent=new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					} else {
						// A stock value of exactly "0" shows the sold-out dialog; any other value,
						// including an empty one, goes on to add one unit to the cart.
						if ("0".equals(list.get(position*2).getRepertory())) {
							showHintDialog();
						} else {
							addCart(list.get(position*2).getId());
						}
					}
				}
			});
			ImageView add2_img= (ImageView) convertView.findViewById(R.id.item_add_img2);
			add2_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UuidUtil.getLoginInfo(context);
					if ("".equals(app.uuid)) {
						Intent intent=new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					} else {
						if ("0".equals(list.get(position*2+1).getRepertory())) {
							showHintDialog();
						} else {
							addCart(list.get(position*2+1).getId());
						}
					}
				}
			});
		// The left half always holds item position*2, so row 2 shows item 4 on the left and item 5
		// on the right.
		holder.nameTv1.setText(list.get(position * 2).getTitle());
		holder.priceTv1.setText("¥" + list.get(position * 2).getPrice());
		holder.unitTv1.setText(list.get(position * 2).getUnit());
		// The cover path from the goods is appended to the address that HttpUrl.getIp returns to
		// form the image address.
		path_pic = new HttpUrl().getIp() + list.get(position * 2).getCover();
		Glide.with(context).load(path_pic).into(holder.pic1);
		// An odd count leaves the right half of the last row empty.
		((View) holder.pic2.getParent()).setVisibility(position * 2 + 1 < list.size() ? View.VISIBLE : View.INVISIBLE);
		// The right half is filled only when item position*2+1 exists; otherwise its container is
		// hidden and its old contents are left as they were.
		if (position * 2 + 1 < list.size()) {
			holder.nameTv2.setText(list.get(position * 2 + 1).getTitle());
			holder.priceTv2.setText("¥" + list.get(position * 2 + 1).getPrice());
			holder.unitTv2.setText(list.get(position * 2 + 1).getUnit());
			path_pic = new HttpUrl().getIp() + list.get(position * 2 + 1).getCover();
			Glide.with(context).load(path_pic).into(holder.pic2);
		}
		// Tapping a picture opens the detail screen, passing the goods id under the "id" extra.
		holder.pic1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("id", list.get(position * 2).getId());
				context.startActivity(intent);
			}
		});
		holder.pic2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("id", list.get(position * 2 + 1).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Shows a centered, transparent-backed notice that the goods are sold out, with a single
	 * acknowledge button that closes it.
	 */
	private void showHintDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog picDialog = builder.create();
		picDialog.show();
		Window window = picDialog.getWindow();
		// 设置居中显示
		window.setGravity(Gravity.CENTER);
		View v = View.inflate(context, R.layout.dialog_wolf_test, null);
		// 屏幕透明
		window.setBackgroundDrawableResource(android.R.color.transparent);// 设置窗口背景
		// Touching outside does not close the dialog, so the user must press the button.
		picDialog.setCanceledOnTouchOutside(false);
		// The context is cast to Activity here, so this adapter must be built with an Activity
		// context for the dialog to open.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lParams = window.getAttributes();
		// The dialog takes 90 percent of the screen width: on a 1080 pixel wide display it is 972
		// pixels.
		lParams.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		window.setAttributes(lParams);
		window.setContentView(v);// 设置对话框布局
		TextView content_tv = (TextView) v
				.findViewById(R.id.tv_dialog_content);// 设置内容
		content_tv.setText("亲，该商品已售罄，我们已提醒商家会尽快上货");
		TextView yes_tv = (TextView) v.findViewById(R.id.tv_dialog_yes);// 设置确认按钮文字
		yes_tv.setText("知道了");
		// 设置按钮
		RelativeLayout button_cancel = (RelativeLayout) v.findViewById(R.id.dialog_delete_cancel);
		// The cancel button is hidden, which leaves only the confirm button.
		button_cancel.setVisibility(View.GONE);
		RelativeLayout button = (RelativeLayout) v.findViewById(R.id.dialog_delete_confirm);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				picDialog.dismiss();
			}
		});
	}

	/**
	 * Posts one unit of the given goods to the cart for the user in app.uuid, then reports the
	 * outcome with a short toast.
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
                    String code = response.getString("code").toString();
                    // Code "0" reports a failure and code "1" reports success; any other code
                    // shows nothing and leaves the cart count unchanged.
                    if ("0".equals(code)) {
                        T.showShort(context, "添加商品失败0");
                    } else if ("1".equals(code)){
                        T.showShort(context, "加入购物车成功");
                        // Only a successful add raises the shared cart count by one before the
                        // main screen is told to show the new number.
                        MainActivity.m.chartNumber += 1;
                        MainActivity.m.modifyChartNumber(MainActivity.m.chartNumber);
                    }
                } catch (JSONException e) {
                }
            }
            // This handler covers failures that came back with a JSON body, and the next one
            // covers failures with a plain-text body; each shows its own message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                T.showShort(context, "添加商品失败1");
            }
        });
    }

	/**
	 * Holds the child views of one two-item row, with suffix 1 for the left half and suffix 2 for
	 * the right half.
	 */
	class ViewHolder {
		public TextView nameTv1;
		public TextView nameTv2;
		public ImageView pic1;
		public ImageView pic2;
		public TextView priceTv1;
		public TextView priceTv2;
		public TextView unitTv1;
		public TextView unitTv2;
	}
}

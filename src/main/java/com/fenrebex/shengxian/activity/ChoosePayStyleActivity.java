/*
 * Collects the amount, address, delivery day, order ids and item list from the launching intent.
 * It lets the user pick one of four payment rows and starts the matching flow when the confirm
 * button is tapped. Balance payment first asks the server whether a payment password exists, then
 * runs either a two-step set-password dialog or a password entry dialog that posts to Shop/toPay,
 * allowing three tries counted in m. WeChat and Alipay each check that the app is installed;
 * unless type_intent is "1", saveOrderNum first fetches a fresh order number from the server and
 * passes it on to weixinPay or aliPay. The WeChat path signs a PayReq built from the server's
 * prepay data, and Alipay results arrive in callBack, which opens the order list.
 */
package com.fenrebex.shengxian.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.fenrebex.auxiliary.Utils.NoBarBaseActivity;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.alipay.CallBack;
import com.fenrebex.shengxian.alipay.PayMain;
import com.fenrebex.shengxian.alipay.PayResult;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.bean.OrderGoods;
import com.fenrebex.shengxian.bean.Shop;
import com.fenrebex.shengxian.utils.MD5;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.PasswordView;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to setOnClickListener, so NoBarBaseActivity must implement View.OnClickListener;
 * getView, ShowDialong, DismissDialong and mContext are used as inherited from that base class.
 */
public class ChoosePayStyleActivity extends NoBarBaseActivity {

	private TextView payConfirmTv;
	private ImageView iv_back;
	private TextView priceTv;

	private RelativeLayout rl1, rl2, rl3, rl4;
	private RequestParams params;

	private PasswordView pwdView;// 密码输入框
	private AlertDialog picDialog;
	private String pwd1, pwd2;// 密码
	/**
	 * n stays 1 in this class and marks the first pass of the set-password dialog. m is the
	 * balance-password attempt number: it starts at 1 and rises on each code "4" reply. Example:
	 * after two wrong replies m is 3, so a third wrong reply shows the limit message instead of
	 * reopening the dialog.
	 */
	private int n = 1, m = 1;
	private String addr_id, day, zzw, total, type_intent;// 地址id，配送时间，是否自助,支付金额,购物类型
	private String order_num, order_id;
	private List<Shop> list;// 首页提交的商品
	private List<OrderGoods> list2;// 我的订单提交的商品

	/**
	 * Exactly one of these four flags is true at any time; the first row starts selected, which
	 * matches initView hiding every tick except iv1.
	 */
	private boolean rl1_is_click = true;
	private boolean rl2_is_click = false;
	private boolean rl3_is_click = false;
	private boolean rl4_is_click = false;

	private ImageView iv1, iv2, iv3, iv4;

	// 支付方式：1=支付宝，2=微信
	private int type = 0;

	/**
	 * initView must run before setListener, because setListener calls methods on the views that
	 * initView looks up and would throw NullPointerException on null fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_pay_style);

		initView();
		setListener();
	}

	private void initView() {

		payConfirmTv = (TextView) getView(R.id.pay_confirm);

		iv_back = (ImageView) getView(R.id.iv_back);

		priceTv = (TextView) getView(R.id.priceTv);

		// 获取地址、时间、是否自助、价格、购物类型、商品集合
		Intent intent = getIntent();
		// A missing extra leaves its field null. total is later turned into a number with
		// Double.parseDouble on the Alipay path, so it must be a decimal string such as "12.50".
		total = intent.getStringExtra("total");
		addr_id = intent.getStringExtra("addr_id");
		day = intent.getStringExtra("day");
		zzw = intent.getStringExtra("zzw");
		type_intent = intent.getStringExtra("type");
		order_num = intent.getStringExtra("order_num");
		order_id = intent.getStringExtra("order_id");

		// 1为首页传过来的商品列表，2为我的订单传过来的商品列表
		if ("1".equals(type_intent)) {
			list = (List<Shop>) intent.getSerializableExtra("list");
		} else {
			// For any type other than "1", the same "list" key is read as OrderGoods. order_id is
			// then taken from the "id" extra, replacing the "order_id" value read above.
			list2 = (List<OrderGoods>) intent.getSerializableExtra("list");
			order_id = intent.getStringExtra("id");
			order_num = intent.getStringExtra("order_num");
		}

		priceTv.setText(total);

		rl1 = (RelativeLayout) getView(R.id.rl_yue);
		rl2 = (RelativeLayout) getView(R.id.rl_weixin);
		rl3 = (RelativeLayout) getView(R.id.rl_zhifubao);
		rl4 = (RelativeLayout) getView(R.id.rl_yinlian);

		iv1 = (ImageView) getView(R.id.gouxuan1);
		iv2 = (ImageView) getView(R.id.gouxuan2);
		iv3 = (ImageView) getView(R.id.gouxuan3);
		iv4 = (ImageView) getView(R.id.gouxuan4);
		// Hiding ticks 2 to 4 makes the screen agree with the default selection held in
		// rl1_is_click.
		iv2.setVisibility(View.GONE);
		iv3.setVisibility(View.GONE);
		iv4.setVisibility(View.GONE);

	}

	private void setListener() {
		// All six views share this activity as their listener; onClick tells them apart by view
		// id.
		payConfirmTv.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		// The back key leaves the same MainActivity.index value as the back icon in onClick, so
		// both exits look the same to MainActivity.
		MainActivity.index = 2;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			MainActivity.index = 2;
			finish();
			break;
		case R.id.rl_yue:
			// Each row case sets its own flag and tick and clears the other three, keeping the
			// single-selection rule; confirm then acts on whichever flag is true.
			rl1_is_click = true;
			rl2_is_click = false;
			rl3_is_click = false;
			rl4_is_click = false;
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			iv4.setVisibility(View.GONE);
			break;
		case R.id.rl_weixin:
			rl1_is_click = false;
			rl2_is_click = true;
			rl3_is_click = false;
			rl4_is_click = false;
			iv1.setVisibility(View.GONE);
			iv2.setVisibility(View.VISIBLE);
			iv3.setVisibility(View.GONE);
			iv4.setVisibility(View.GONE);
			break;
		case R.id.rl_zhifubao:
			rl1_is_click = false;
			rl2_is_click = false;
			rl3_is_click = true;
			rl4_is_click = false;
			iv1.setVisibility(View.GONE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.VISIBLE);
			iv4.setVisibility(View.GONE);
			break;
		case R.id.rl_yinlian:
			rl1_is_click = false;
			rl2_is_click = false;
			rl3_is_click = false;
			rl4_is_click = true;
			iv1.setVisibility(View.GONE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			iv4.setVisibility(View.VISIBLE);
			break;
		case R.id.pay_confirm:
			// 余额支付
			if (rl1_is_click) {

				// 判断是否设置了支付密码
				isBalancePwd();

			}
			// 微信支付
			else if (rl2_is_click) {

				// The payment type is set before isAppInstalled because that method reads it to
				// choose which not-installed message to show.
				type = 2;
				// 判断微信是否安装
				if (isAppInstalled(this, "com.tencent.mm")) {

					// 首页跳转过来的就是微信支付
					if ("1".equals(type_intent)) {

						// From the home screen the order_num extra is paid as is. Otherwise
						// saveOrderNum(1) first gets a new number from the server and then calls
						// weixinPay with it.
						weixinPay(order_num);

					} else {

						saveOrderNum(1);
					}
				}

			}
			// 支付宝支付
			else if (rl3_is_click) {

				type = 1;

				// 判断支付宝是否安装
				if (isAppInstalled(this, "com.eg.android.AlipayGphone")) {

					Log.i("WOLF", "价格：" + total + "====订单号：" + order_num);

					// 首页跳转过来的直接支付宝支付
					if ("1".equals(type_intent)) {

						// Double.parseDouble throws NumberFormatException when total is null or
						// not numeric.
						aliPay(Double.parseDouble(total), order_num);

					} else {

						saveOrderNum(2);
					}

				}

			}
			// 银联支付
			else if (rl4_is_click) {
				// The UnionPay row only shows a toast; no payment is started.
				T.showShort(this, "跳转银联支付");
			}

			break;
		case R.id.img_cancel:
			// Both password dialogs register this activity on their cancel image, so a tap lands
			// here and cancels whichever dialog picDialog currently points to.
			picDialog.cancel();
			break;
		default:
			break;
		}

	}

	/**
	 * 判断是否设置支付密码
	 */
	private void isBalancePwd() {

		// 获取app_id和uuid
		UuidUtil.getLoginInfo(this);

		RequestParams params = new RequestParams();
		// The uid comes from app.uuid, which UuidUtil.getLoginInfo loads just before this line.
		params.put("uid", app.uuid);
		MyHttpClient.get("Shop/isBalancePwd", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Code "0" opens the set-password dialog as its first pass (n is 1),
							// and code "1" opens the entry dialog as attempt 1. Any other code
							// does nothing, and a reply without "code" is dropped silently in the
							// empty catch.
							String code = response.getString("code").toString();
							// 0是未设置密码，1是已设置密码
							if ("0".equals(code)) {
								showInputPasswordDialog(n);
							} else if ("1".equals(code)) {
								showInputPasswordDialog2(1);
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						DismissDialong();
						T.showShort(ChoosePayStyleActivity.this, "联网失败");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// This overload handles failures whose body is not JSON, such as a
						// plain-text error page.
						T.showShort(ChoosePayStyleActivity.this,
								"获取是否设置支付密码失败1");

					}
				});

	}

	/**
	 * 第一次输入密码 每次输入实例化一个
	 * 
	 * @param n
	 */
	@SuppressWarnings("deprecation")
	private void showInputPasswordDialog(final int n) {
		// On the first pass (n 1) the entry is stored in pwd1, and the dialog is cancelled and
		// reopened with n 2. On the second pass the entry is compared with pwd1, and setPayPwd
		// runs only on a match. Each call builds a new dialog and replaces picDialog, so that
		// field always holds the newest one.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		picDialog = builder.create();
		// The dialog is shown first and its window adjusted after; window.setContentView at the
		// end swaps the empty builder content for the password layout.
		picDialog.show();

		Window window = picDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Docks the dialog to the bottom and removes the default frame, so only the inflated
		// layout's own background shows.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		View v = View
				.inflate(this, R.layout.dialog_for_input_pay_password, null);
		pwdView = (PasswordView) v.findViewById(R.id.pwd_view1);
		ImageView imgCancel = (ImageView) v.findViewById(R.id.img_cancel);
		imgCancel.setOnClickListener(this);
		TextView tvHint = (TextView) v.findViewById(R.id.tv_pay_passward_hint);
		// 2：提示：请再次确认您的密码
		if (n == 2) {
			tvHint.setText("请再次确认您的密码");
		}
		imgCancel.setOnClickListener(this);
		pwdView.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {

			@Override
			public void inputFinish() {
				// 第一次输入
				if (n == 1) {
					// Reads through the shared pwdView field, which still holds this dialog's view
					// here because the next dialog is only created two lines below.
					pwd1 = pwdView.getStrPassword();
					picDialog.cancel();
					showInputPasswordDialog(2);
				} else {
					pwd2 = pwdView.getStrPassword();
					// 如果两次密码不相同，提示错误重新输入。
					if (pwd1.equals(pwd2)) {
						// On a match this dialog stays open until the success reply in setPayPwd
						// cancels it; on a mismatch it stays open so the user can retype.
						setPayPwd(pwd1);
					} else {
						Toast.makeText(ChoosePayStyleActivity.this,
								"两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		// 设置Dialog失去焦点时不取消
		picDialog.setCanceledOnTouchOutside(false);

		// 自适应屏幕方法
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lParams = window.getAttributes();
		// A factor of 1.0 makes the dialog span the full display width; getWidth is deprecated,
		// which is why deprecation warnings are suppressed.
		lParams.width = (int) (display.getWidth() * 1.0);
		window.setAttributes(lParams);
		window.setContentView(v);

	}

	// 输入支付密码，type为第几次输入
	@SuppressWarnings("deprecation")
	private void showInputPasswordDialog2(final int type) {
		// The parameter type, the attempt number 1 to 3, hides the payment-type field inside this
		// method. Each value shows the matching remaining-tries toast, and any other value shows
		// none.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		picDialog = builder.create();
		picDialog.show();
		if (type == 1) {
			T.showShort(this, "只有3次输入机会");
		} else if (type == 2) {
			T.showShort(this, "还有2次机会");
		} else if (type == 3) {
			T.showShort(this, "还有1次机会");
		}
		Window window = picDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		View v = View
				.inflate(this, R.layout.dialog_for_input_pay_password, null);
		pwdView = (PasswordView) v.findViewById(R.id.pwd_view1);
		ImageView imgCancel = (ImageView) v.findViewById(R.id.img_cancel);
		imgCancel.setOnClickListener(this);
		TextView tvHint = (TextView) v.findViewById(R.id.tv_pay_passward_hint);
		tvHint.setText("请输入支付密码：");
		imgCancel.setOnClickListener(this);
		pwdView.setOnFinishInput(new PasswordView.OnPasswordInputFinish() {

			@Override
			public void inputFinish() {
				// pwd1 is reused here for the entered payment password and goes straight to toPay;
				// no confirmation pass is made.
				pwd1 = pwdView.getStrPassword();

				picDialog.cancel();
				// 支付接口 余额付款
				toPay(pwd1);
			}

		});
		// 设置Dialog失去焦点时不取消
		picDialog.setCanceledOnTouchOutside(false);
		// 自适应屏幕方法
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lParams = window.getAttributes();
		lParams.width = (int) (display.getWidth() * 1.0);
		window.setAttributes(lParams);
		window.setContentView(v);

	}

	/**
	 * 自助付款
	 * 
	 * @param pwd1
	 */
	private void closeCart(String pwd1) {
		ShowDialong("鲜儿拼命加载中，呼啦啦...");
		UuidUtil.getLoginInfo(this);
		RequestParams params = new RequestParams();
		params.put("type", 1);
		params.put("all_price", total);
		params.put("pay_pwd", pwd1);
		params.put("uid", app.uuid);
		params.put("addr_id", addr_id);
		params.put("day", day);
		params.put("zzw", zzw);
		JSONObject obj;

		JSONArray array = new JSONArray();

		// 1为首页传过来的商品列表，2为我的订单传过来的商品列表
		if ("1".equals(type_intent)) {
			for (int i = 0; i < list.size(); i++) {
				obj = new JSONObject();
				try {
					obj.put("id", list.get(i).getId());
					obj.put("goods_id", list.get(i).getGoods_id());
					obj.put("cover", list.get(i).getCover());
					obj.put("title", list.get(i).getTitle());
					obj.put("price", list.get(i).getPrice());
					obj.put("unit", list.get(i).getUnit());
					obj.put("num", list.get(i).getGoods_num());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(obj);
			}
		} else {
			for (int i = 0; i < list2.size(); i++) {
				obj = new JSONObject();
				try {
					obj.put("goods_id", list2.get(i).getGoods_id());
					obj.put("cover", list2.get(i).getCover());
					obj.put("title", list2.get(i).getTitle());
					obj.put("price", list2.get(i).getPrice());
					obj.put("unit", list2.get(i).getUnit());
					obj.put("num", list2.get(i).getNum());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(obj);
			}
		}

		params.put("array", array);
		// 参数中含支付密码，不整体打印
		Log.i("WOLF", "params支付宝:" + array.toString());

		MyHttpClient.post("Shop/closeCart", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						DismissDialong();
						Log.i("WOLF", "成功：" + response.toString());
						picDialog.cancel();
						try {
							String code = response.getString("code").toString();
							Log.i("WOLF", "code:" + code);
							// 0=订单提交失败，设置密码失败，1=订单提交成功，2=未设置密码，3=余额不足,请先充值
							if ("0".equals(code)) {
								T.showLong(ChoosePayStyleActivity.this,
										"提交订单失败0");
								// 跳转代付款
								Intent intent = new Intent(
										ChoosePayStyleActivity.this,
										MyOderForGoodsActivity.class);
								// 0=全部，1=待收货,2=待付款,3=代提货
								intent.putExtra("type", "2");
								startActivity(intent);
								finish();

							} else if ("1".equals(code)) {

								T.showLong(ChoosePayStyleActivity.this,
										"提交订单成功");

								// 跳转代提货
								Intent intent = new Intent(
										ChoosePayStyleActivity.this,
										MyOderForGoodsActivity.class);
								intent.putExtra("type", "3");
								startActivity(intent);
								finish();

							} else if ("2".equals(code)) {

								T.showLong(ChoosePayStyleActivity.this,
										"未设置密码");
							} else if ("3".equals(code)) {

								T.showLong(ChoosePayStyleActivity.this,
										"余额不足，请先充值");
							} else if ("4".equals(code)) {

								if (m == 3) {
									T.showLong(ChoosePayStyleActivity.this,
											"密码错误次数已超过规定上限，请到个人中心找回密码");

								} else {
									// 确认付款
									m++;
									showInputPasswordDialog2(m);
								}

							} else if ("5".equals(code)) {

								T.showLong(ChoosePayStyleActivity.this, "库存不足");
							}

						} catch (JSONException e) {
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						DismissDialong();
						T.showShort(ChoosePayStyleActivity.this, "联网失败");
					}

				});
	}

	/**
	 * 余额付款
	 * 
	 * @param pwd1
	 */
	private void toPay(String pwd1) {

		ShowDialong("鲜儿拼命加载中，呼啦啦...");

		// 获取app_id和uuid
		UuidUtil.getLoginInfo(this);

		// Sends the password with the order id, order number and total. The uid is read from
		// app.uuid after getLoginInfo reloads it.
		RequestParams params = new RequestParams();
		params.put("uid", app.uuid);
		params.put("all_price", total);
		params.put("pay_pwd", pwd1);
		params.put("order_id", order_id);
		params.put("order_num", order_num);
		// 参数中含支付密码，不整体打印
		Log.i("WOLF", "params:order_id=" + order_id + "&order_num=" + order_num);
		// Only codes "0" and "1" leave this screen, opening order-list tab "2" or "3". Codes "2",
		// "3" and "5" only show a toast, and "4" reopens the entry dialog as the next attempt. Any
		// other code, or a reply without a code, does nothing.
		MyHttpClient.post("Shop/toPay", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				DismissDialong();
				Log.i("WOLF", "成功：" + response.toString());
				picDialog.cancel();
				try {
					String code = response.getString("code").toString();
					Log.i("WOLF", "code:" + code);
					// 0=订单提交失败，设置密码失败，1=订单提交成功，2=未设置密码，3=余额不足,请先充值
					if ("0".equals(code)) {
						T.showLong(ChoosePayStyleActivity.this, "提交订单失败0");
						// 跳转代付款
						Intent intent = new Intent(ChoosePayStyleActivity.this,
								MyOderForGoodsActivity.class);
						// 0=全部，1=待收货,2=待付款,3=代提货
						intent.putExtra("type", "2");
						startActivity(intent);
						finish();

					} else if ("1".equals(code)) {

						T.showLong(ChoosePayStyleActivity.this, "提交订单成功");

						// 跳转代提货
						Intent intent = new Intent(ChoosePayStyleActivity.this,
								MyOderForGoodsActivity.class);
						intent.putExtra("type", "3");
						startActivity(intent);
						finish();

					} else if ("2".equals(code)) {

						T.showLong(ChoosePayStyleActivity.this, "未设置密码");
					} else if ("3".equals(code)) {

						T.showLong(ChoosePayStyleActivity.this, "余额不足，请先充值");
					} else if ("4".equals(code)) {

						// m is checked before it is incremented: replies on attempts 1 and 2
						// reopen the dialog as attempts 2 and 3, and a wrong reply on attempt 3
						// stops there.
						if (m == 3) {
							T.showLong(ChoosePayStyleActivity.this,
									"密码错误次数已超过规定上限，请到个人中心找回密码");

						} else {
							// 确认付款
							m++;
							showInputPasswordDialog2(m);
						}

					} else if ("5".equals(code)) {

						T.showLong(ChoosePayStyleActivity.this, "库存不足");
					}

				} catch (JSONException e) {
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				DismissDialong();
				T.showShort(ChoosePayStyleActivity.this, "联网失败");
			}

		});
	}

	/**
	 * 微信统一下单接口
	 */
	private void weixinPay(String order_num) {

		ShowDialong("鲜儿拼命加载中，呼啦啦...");

		// The order number is sent as out_trade_no and the total string as total_fee, both exactly
		// as they are held.
		RequestParams params = new RequestParams();
		params.put("out_trade_no", order_num);
		params.put("total_fee", total);

		Log.i("WOLF", "参数：" + params.toString());

		MyHttpClient.get("Pay/weixinPay", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						DismissDialong();
						try {

							Log.i("WOLF", "结果：" + response.toString());

							String code = response.getString("code").toString();
							if ("0".equals(code)) {
								T.showShort(ChoosePayStyleActivity.this, "支付失败");
							} else if ("1".equals(code)) {

								// 支付业务逻辑
								JSONObject json_list = response
										.getJSONObject("list");

								// The "list" object must hold mch_id, prepay_id and nonce_str. If
								// any key is missing, a JSONException is swallowed, and nothing
								// follows after the loading dialog closes.
								genPayReq(json_list.getString("mch_id"),
										json_list.getString("prepay_id"),
										json_list.getString("nonce_str"));

							}

						} catch (JSONException e) {
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						DismissDialong();
						T.showShort(ChoosePayStyleActivity.this, "网络错误");
					}

				});
	}

	/**
	 * 设置支付密码
	 * 
	 * @param pwd1
	 */
	private void setPayPwd(String pwd1) {

		// 获取app_id和uuid
		UuidUtil.getLoginInfo(this);

		// The same pwd1 parameter name is used here for the new password, already confirmed twice
		// by showInputPasswordDialog.
		RequestParams params = new RequestParams();
		params.put("uid", app.uuid);
		params.put("pay_pwd", pwd1);
		MyHttpClient.post("Shop/setPayPwd", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String code = response.getString("code").toString();
							// 0=失败，1=成功
							if ("0".equals(code)) {

								T.showShort(ChoosePayStyleActivity.this, "设置密码失败");
							} else if ("1".equals(code)) {

								Toast.makeText(ChoosePayStyleActivity.this,
										"设置密码成功", Toast.LENGTH_SHORT).show();
								// Only a success reply closes the confirmation dialog; code "0"
								// leaves it open after the toast.
								picDialog.cancel();
							}

						} catch (JSONException e) {
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						T.showShort(ChoosePayStyleActivity.this,
								"获取是否设置支付密码失败1");

					}
				});
	}

	/**
	 * 更新订单号
	 * 
	 * @param i
	 */
	private void saveOrderNum(final int i) {

		ShowDialong("鲜儿拼命加载中，呼啦啦...");

		// 获取app_id和uuid
		UuidUtil.getLoginInfo(this);

		RequestParams params = new RequestParams();
		params.put("uid", app.uuid);
		params.put("id", order_id);
		// i picks the next step after the reply: 1 calls weixinPay and 2 calls aliPay; other
		// values only close the loading dialog.
		MyHttpClient.post2("Pay/saveOrderNum", params, 5,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						DismissDialong();
						try {
							String code = response.getString("code").toString();
							// 0=失败，1=成功
							if ("0".equals(code)) {

								T.showShort(ChoosePayStyleActivity.this, "处理失败");
							} else if ("1".equals(code)) {

								// This local order_num hides the field, so the field keeps the
								// number from the intent while the new one is passed to the
								// payment call.
								String order_num = response.getString(
										"order_num").toString();

								if (i == 1) {
									weixinPay(order_num);
								} else if (i == 2) {
									aliPay(Double.parseDouble(total), order_num);
								}
							}

						} catch (JSONException e) {
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						DismissDialong();
						T.showShort(ChoosePayStyleActivity.this, "联网失败");
					}

				});

	}

	/**
	 * 支付宝支付
	 * 
	 * @param price
	 */
	private void aliPay(double price, String order) {
		// The server endpoint is built from HttpUrl's ip plus a fixed path. The price goes back to
		// a string by concatenation, so 12.50 parsed earlier is sent as "12.5" and 10 as "10.0".
		String url = new HttpUrl().getIp() + "buyer.php/Pay/aliPay";
		PayMain pay = new PayMain(mContext, callBack, url);
		pay.Pay(price + "", order);
	}

	/**
	 * Created when the activity object is constructed, with the activity passed in; PayMain
	 * reports the Alipay result through call(PayResult).
	 */
	CallBack callBack = new CallBack(this) {

		@Override
		public void call(PayResult payResult) {
			// 通过返回码判断支付是否成功
			String resultStatus = payResult.getResult();// 返回的结果--可打log看看
			// Only the status string decides the branch; the result text read on the line above is
			// replaced here.
			resultStatus = payResult.getResultStatus();
			// 调用成功返回码为9000
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(ChoosePayStyleActivity.this, "付款成功",
						Toast.LENGTH_SHORT).show();

				T.showLong(ChoosePayStyleActivity.this, "提交订单成功");

				// 跳转代提货
				Intent intent = new Intent(ChoosePayStyleActivity.this,
						MyOderForGoodsActivity.class);
				intent.putExtra("type", "3");
				ChoosePayStyleActivity.this.startActivity(intent);
				ChoosePayStyleActivity.this.finish();

			}
			// 8000表示支付结果可能还没有确定
			else if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(ChoosePayStyleActivity.this, "确认中",
						Toast.LENGTH_LONG).show();

			}
			// 6001用户中途取消，4000支付失败
			else {
				Toast.makeText(ChoosePayStyleActivity.this, "付款失败",
						Toast.LENGTH_LONG).show();
				// 跳转待付款
				Intent intent = new Intent(ChoosePayStyleActivity.this,
						MyOderForGoodsActivity.class);
				intent.putExtra("type", "2");
				ChoosePayStyleActivity.this.startActivity(intent);
				ChoosePayStyleActivity.this.finish();

			}
		}

		// This overload is empty, so results delivered through it are ignored.
		@Override
		public void call(int arg0, Object arg1) {

		}
	};

	/**
	 * 微信统一支付，
	 * 
	 * @param mch_id
	 * @param prepay_id
	 * @param nonce_str
	 */
	private void genPayReq(String mch_id, String prepay_id, String nonce_str) {

		// These checks go through the WeChat SDK object app.api, separate from the package-manager
		// check in onClick, and return before any request is built.
		if (!app.api.isWXAppInstalled()) {
			Toast.makeText(this, "没有安装微信", Toast.LENGTH_LONG).show();
			return;
		}
		if (!app.api.isWXAppSupportAPI()) {
			Toast.makeText(this, "当前版本不支持支付功能", Toast.LENGTH_LONG).show();
			return;
		}

		PayReq request = new PayReq();
		request.appId = "YOUR_WECHAT_APP_ID";
		request.partnerId = mch_id;
		request.prepayId = prepay_id;
		request.packageValue = "Sign=WXPay";
		request.nonceStr = nonce_str;
		// Converts milliseconds to whole seconds by integer division, so 5,999 ms becomes "5".
		request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000
				+ "");

		// genAppSign does not sort its input, so the order added here is the order signed; the six
		// keys are already in ASCII order.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", request.appId));
		signParams.add(new BasicNameValuePair("noncestr", request.nonceStr));
		signParams.add(new BasicNameValuePair("package", request.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", request.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", request.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", request.timeStamp));
		request.sign = genAppSign(signParams);

		app.api.sendReq(request);
	}

	/**
	 * Joins each pair as name=value followed by '&', then appends key= and the fixed key. For
	 * pairs a=1 and b=2 the input becomes "a=1&b=2&key=" plus the key. It then takes the MD5
	 * digest of the default-charset bytes and upper-cases the result; a null value is appended as
	 * "null".
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WECHAT_API_KEY");

		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		Log.e("===orion", appSign);
		return appSign;
	}

	/**
	 * 判断第三方应用程序是否已经安装
	 */
	private boolean isAppInstalled(Context context, String packagename) {
		PackageInfo packageInfo;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent; the catch
			// turns that into null, so any installed version counts as present.
			packageInfo = context.getPackageManager()
					.getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			// The toast depends on the payment-type field: 1 shows the Alipay message, 2 the
			// WeChat message, and 0 shows none but still returns false.
			if (type == 1) {
				T.showShort(this, "您还没有安装支付宝");
			}
			if (type == 2) {
				T.showShort(this, "您还没有安装微信");
			}
			return false;
		} else {
			return true;
		}
	}

}

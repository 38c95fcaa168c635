/*
 * Shows the logged-in buyer's personal center: a profile header with avatar, balance, points and a
 * medal, plus rows that open other screens. Views are found in onCreateView and listeners are
 * attached in onActivityCreated, so the listeners always see non-null views. Each onResume posts
 * the stored uid to "Buyer/personal" and fills the shared profile fields and header views from the
 * reply. onClick then sends those cached fields to the screen it opens. Logging out blanks the
 * global login fields on app.
 */
package com.fenrebex.shengxian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.auxiliary.Utils.BaseFragment;
import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.AboutUsActivity;
import com.fenrebex.shengxian.activity.AdviceActivity;
import com.fenrebex.shengxian.activity.ConsumeRecordActivity;
import com.fenrebex.shengxian.activity.EditPersonInfoActivity;
import com.fenrebex.shengxian.activity.FreeWeelActivity;
import com.fenrebex.shengxian.activity.JiFenMallActivity;
import com.fenrebex.shengxian.activity.LoginActivity;
import com.fenrebex.shengxian.activity.MessageActivity;
import com.fenrebex.shengxian.activity.MyAddressActivity;
import com.fenrebex.shengxian.activity.MyBalanceActivity;
import com.fenrebex.shengxian.activity.MyCollectActivity;
import com.fenrebex.shengxian.activity.MyFriendActivity;
import com.fenrebex.shengxian.activity.MyJifenActivity;
import com.fenrebex.shengxian.activity.MyOderForGoodsActivity;
import com.fenrebex.shengxian.activity.MyRankActivity;
import com.fenrebex.shengxian.activity.ZhiFuPasswordActivity;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 主页面的个人信息页面
 */
public class PersonalInfoFragment extends BaseFragment {
    /**
     * Clickable rows; setListener routes all of these to this fragment's onClick, which picks the
     * target by view id.
     */
    private RelativeLayout myJiFen, rlAdvise, rlJiFenMall, aboutUs, consumeRecord,
            freeWeel, rlMyCollect, deliveryAddress,
            myLevel,rlMyFriends,rl_zhifuPassword, rlAll, rlwaitPay, rlwaitDeal, rlReceived, rlWaitReceive, rlCanceled;
    private LinearLayout EditPersonInfo, MyBalance;
    private ImageView ivMessage, icon,jiangpai;
    private Button btLoginOut;
    private TextView nickname, jifen, extra;
    private View rootView;
    /**
     * Profile values cached from the last successful response and read later by onClick as extras.
     * They stay null until the first reply with code "1" arrives.
     */
    private String pic, birthday, sex, username,path_pic,money,score,grow;
    private RelativeLayout rl_title;
    /**
     * Growth thresholds for the bronze, silver and gold medals, parsed from the response strings.
     */
    private float gold,silver,copper;
    /**
     * flag becomes 1 once an avatar URL has been handed to Glide. level is 0, 1 or 2 for bronze,
     * silver or gold, is sent to MyJifenActivity, and keeps its last value when no medal branch
     * matches.
     */
    private int flag = 0,level=0;
    /**
     * Only builds the view tree. Listeners are attached later in onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(inflater);
        return rootView;
    }

    /**
     * Runs after onCreateView, so every view field used by setListener has already been assigned.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener();
    }


    /**
     * Resolves every view once into fields. Later code assumes these ids exist in
     * fragment_personal_info.
     */
    private void initView(LayoutInflater inflater) {
        // Inflated without a parent. The returned view becomes the fragment's root through
        // onCreateView.
        rootView = inflater.inflate(R.layout.fragment_personal_info, null);
        myJiFen = (RelativeLayout) rootView.findViewById(R.id.rl_myJiFen);
        EditPersonInfo = (LinearLayout) rootView.findViewById(R.id.editPersonInfo);
        MyBalance = (LinearLayout) rootView.findViewById(R.id.ll_my_balance);
        rlAdvise = (RelativeLayout) rootView.findViewById(R.id.rl_advice);
        rlJiFenMall = (RelativeLayout) rootView.findViewById(R.id.rl_jifenMall);
        aboutUs = (RelativeLayout) rootView.findViewById(R.id.rl_aboutUs);
        consumeRecord = (RelativeLayout) rootView.findViewById(R.id.rl_consume_record);
        freeWeel = (RelativeLayout) rootView.findViewById(R.id.rl_freeWeal);
        rlMyCollect = (RelativeLayout) rootView.findViewById(R.id.rl_my_collect);
        deliveryAddress = (RelativeLayout) rootView.findViewById(R.id.rl_delivery_address);
        myLevel = (RelativeLayout) rootView.findViewById(R.id.rl_my_level);
        rlMyFriends = (RelativeLayout) rootView.findViewById(R.id.rl_myFriend);
        rl_zhifuPassword = (RelativeLayout) rootView.findViewById(R.id.rl_zhifuPassword);
        btLoginOut = (Button) rootView.findViewById(R.id.bt_loginOut);

        ivMessage = (ImageView) rootView.findViewById(R.id.iv_message);

        // The title bar (id titleTv) is the entry to MessageActivity in onClick.
        rl_title = (RelativeLayout) rootView.findViewById(R.id.titleTv);
        rlAll = (RelativeLayout) rootView.findViewById(R.id.Person_center_all);
        rlwaitPay = (RelativeLayout) rootView.findViewById(R.id.Person_center_wait_pay);
        rlwaitDeal = (RelativeLayout) rootView.findViewById(R.id.Person_center_wait_deal);
        rlReceived = (RelativeLayout) rootView.findViewById(R.id.Person_center_received);
        rlWaitReceive = (RelativeLayout) rootView.findViewById(R.id.Person_center_wait_receive);
        rlCanceled = (RelativeLayout) rootView.findViewById(R.id.Person_center_canceled);
        nickname = (TextView) rootView.findViewById(R.id.nickname);
        icon = (ImageView) rootView.findViewById(R.id.icon_imageView1);
        extra =(TextView)rootView.findViewById(R.id.tv_my_extra);
        jifen = (TextView) rootView.findViewById(R.id.tv_jifen);
        jiangpai = (ImageView) rootView.findViewById(R.id.jiangpai);
    }

    /**
     * The first twenty views share this fragment as their listener, so a new row needs both a
     * setOnClickListener call here and a case in onClick. The logout button gets its own listener
     * instead.
     */
    private void setListener() {
        myJiFen.setOnClickListener(this);
        EditPersonInfo.setOnClickListener(this);
        rlAdvise.setOnClickListener(this);
        rlJiFenMall.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        consumeRecord.setOnClickListener(this);
        freeWeel.setOnClickListener(this);
        rl_title.setOnClickListener(this);
        rlMyCollect.setOnClickListener(this);
        deliveryAddress.setOnClickListener(this);
        myLevel.setOnClickListener(this);
        rlMyFriends.setOnClickListener(this);
        MyBalance.setOnClickListener(this);
        rl_zhifuPassword.setOnClickListener(this);
        rlAll.setOnClickListener(this);
        rlwaitPay.setOnClickListener(this);
        rlwaitDeal.setOnClickListener(this);
        rlReceived.setOnClickListener(this);
        rlWaitReceive.setOnClickListener(this);
        rlCanceled.setOnClickListener(this);


        // Asks for confirmation first. The session is only cleared from the dialog's confirm
        // callback, so cancelling leaves it intact.
        btLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SweetAlertDialog pDialog=new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE);
                pDialog.setTitleText("你确定要退出吗?");
                pDialog.setContentText("退出登录后用户的个人数据将被清空!");
                pDialog.setConfirmText("确定");
                pDialog.setCancelText("取消");
                pDialog.setCancelable(true);
                pDialog.show();
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // LoginActivity is started before the session fields are blanked; the
                        // whole sequence runs synchronously inside one click.
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        pDialog.dismiss();
                        app.uuid = "";
                        app.username = "";
                        app.password = "";
                        app.city = "";
                        // Called after uuid, username, password and city are set to empty strings,
                        // so it runs on the blanked values.
                        UuidUtil.saveLoginInfo(getContext());
                        // Static flag on another fragment, set here to record that a logout
                        // happened.
                        ChartFragment.afterLogout = true;
                    }
                });
            }
        });

    }


    /**
     * Refetches the profile on every resume, so edits made in screens opened from here show up
     * when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPersonalInfo();
    }
    /**
     * Asynchronous: returns at once, and the header views are updated later in the response
     * callback.
     */
    private void getPersonalInfo(){
        // Reloads the saved login info first, so app.uuid holds the current uid before it is put
        // into the request.
        UuidUtil.getLoginInfo(getContext());
        RequestParams params = new RequestParams();
        params.put("uid", app.uuid);
        MyHttpClient.post("Buyer/personal", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The reply can arrive after the fragment is detached. Returning here
                        // avoids using a null context for Glide or toasts.
                        if (getContext() == null) return; // 已离开页面
                        try {
                            String code = response.getString("code").toString();
                            // Code "1" carries the profile in "list", "2" means the account is
                            // disabled, and "0" gets no handling.
                            if ("0".equals(code)) {

                            } else if ("1".equals(code)) {
                                JSONObject jsonObj=response.getJSONObject("list");
                                username=jsonObj.getString("username");
                                sex=jsonObj.getString("sex");
                                birthday=jsonObj.getString("birthday");
                                pic=jsonObj.getString("pic");
                                money=jsonObj.getString("money");
                                score=jsonObj.getString("score");
                                grow=jsonObj.getString("grow");
                                gold=Float.parseFloat(jsonObj.getString("gold"));
                                silver=Float.parseFloat(jsonObj.getString("silver"));
                                copper=Float.parseFloat(jsonObj.getString("copper"));
                                //显示获取到的用户信息
                                nickname.setText(username);
                                // An empty pic leaves the current avatar untouched. Otherwise the
                                // relative path is prefixed with the server address from HttpUrl.
                                if(!"".equals(pic)){
                                    path_pic=new HttpUrl().getIp()+pic;
                                    System.out.println(path_pic);
                                    flag=1;
                                    Glide
                                            .with(getContext())
                                            .load(path_pic)
                                            .into(icon);
                                }
                                //判断级别(铜牌)
                                if(Float.parseFloat(grow)>=copper &&Float.parseFloat(grow)<silver){
                                    // Medal is picked by growth against the thresholds: copper ≤
                                    // grow < silver gives bronze, silver ≤ grow < gold gives
                                    // silver, and grow ≥ gold gives gold. For example, copper=0,
                                    // silver=100, gold=500 and grow=250 gives silver and level=1.
                                    // If grow is below copper, no branch runs, so the image and
                                    // level stay as before.
                                    jiangpai.setImageResource(R.mipmap.tongpai);
                                    level=0;
                                }else if(Float.parseFloat(grow)>=silver && Float.parseFloat(grow)<gold){//银牌
                                    jiangpai.setImageResource(R.mipmap.aaaa1086315);
                                    level=1;
                                }else if(Float.parseFloat(grow)>=gold){//金牌
                                    jiangpai.setImageResource(R.mipmap.gold_medol);
                                    level=2;
                                }

                                // Balance and points are shown as the server sends them, with a
                                // currency sign and a points suffix added.
                                extra.setText("￥"+money);
                                jifen.setText(score+"积分");
                            }
                            else if("2".equals(code)){
                                // A disabled account only gets a toast, and the header keeps its
                                // previous content.
                                T.showShort(getActivity(), "账号被禁用");
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // Overload used when the failure carries a JSON body. Both failure paths call
                    // the inherited DismissDialong and show a toast only if the fragment is still
                    // attached.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        DismissDialong();
                        if (getContext() != null) T.showShort(getContext(), "联网失败");
                    }
                    // Overload used when the failure body is not JSON.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        DismissDialong();
                        if (getActivity() != null) T.showShort(getActivity(), "登录失败");
                    }
                });
    }

    /**
     * A single Intent is filled in by the matching case and then started unconditionally after the
     * switch.
     */
    @Override
    public void onClick(View v) {
        // Cases that call setClass keep any extras put on this object earlier. Cases that assign a
        // new Intent start from a fresh object instead.
        Intent intent = new Intent();
        switch (v.getId()) {

            //消息点击事件
            case R.id.titleTv:
                intent.setClass(getContext(), MessageActivity.class);
                break;
            // Passes the cached profile so the edit screen can prefill it. Before the first
            // successful load, these extras are null.
            case R.id.editPersonInfo:
                intent.putExtra("username",username);
                intent.putExtra("sex",sex);
                intent.putExtra("birthday",birthday);
                intent.putExtra("pic",pic);
                intent.setClass(getContext(), EditPersonInfoActivity.class);
                break;
            case R.id.rl_my_level:
                intent.setClass(getContext(), MyRankActivity.class);//我的等级
                break;
            case R.id.ll_my_balance:
                intent.setClass(getContext(), MyBalanceActivity.class);
                break;
            case R.id.Person_center_all:
                // The order list screen takes its filter as a "type" string: "1" for all, "2"
                // awaiting payment, "3" awaiting handling, "4" awaiting receipt, "5" completed and
                // "6" cancelled. Note that "received" maps to "5" and "wait receive" to "4".
                intent = new Intent(getContext(), MyOderForGoodsActivity.class);//全部
                intent.putExtra("type", "1");
                break;

            case R.id.Person_center_wait_pay:
                intent = new Intent(getContext(), MyOderForGoodsActivity.class);//待付款
                intent.putExtra("type", "2");
                break;
            case R.id.Person_center_wait_deal:
                intent = new Intent(getContext(), MyOderForGoodsActivity.class);//待处理
                intent.putExtra("type", "3");
                break;
            case R.id.Person_center_wait_receive:
                intent = new Intent(getContext(), MyOderForGoodsActivity.class);//待收货
                intent.putExtra("type", "4");
                break;
            case R.id.Person_center_received:
                intent = new Intent(getContext(), MyOderForGoodsActivity.class);//已完成
                intent.putExtra("type", "5");
                break;
            case R.id.Person_center_canceled:
                intent = new Intent(getContext(), MyOderForGoodsActivity.class);//已取消
                intent.putExtra("type", "6");
                break;
            case R.id.rl_myJiFen:
                // Sent as a string, so the receiver gets "0", "1" or "2" rather than an int.
                intent.putExtra("level", String.valueOf(level));
                intent.setClass(getContext(), MyJifenActivity.class); // 我的积分
                break;
            case R.id.rl_delivery_address:
                // The address screen receives its mode as a literal Chinese label, "地址管理" (address
                // management).
                intent.putExtra("type", "地址管理");
                intent.setClass(getContext(), MyAddressActivity.class);
                break;
            case R.id.rl_myFriend:
                intent.setClass(getContext(), MyFriendActivity.class);
                break;
            case R.id.rl_my_collect:
                intent.setClass(getContext(), MyCollectActivity.class);
                break;
            case R.id.rl_consume_record:
                //消费记录
                intent.setClass(getContext(), ConsumeRecordActivity.class);
                break;
            case R.id.rl_zhifuPassword:
                //支付密码
                intent = new Intent(getContext(), ZhiFuPasswordActivity.class);
                break;
            case R.id.rl_jifenMall:
                intent.setClass(getContext(), JiFenMallActivity.class);//积分商城
                break;
            case R.id.rl_advice:
                // Reads the nickname from the TextView rather than from the username field, so it
                // matches what is on screen.
                intent.putExtra("nickname",nickname.getText().toString());
                intent.setClass(getContext(), AdviceActivity.class);//意见留言
                break;
            case R.id.rl_freeWeal:
                intent.setClass(getContext(), FreeWeelActivity.class);
                break;
            case R.id.rl_aboutUs:
                intent.setClass(getContext(), AboutUsActivity.class);//关于我们
                break;
            default:
                break;
        }
        // Every path reaches this call, including the default case, which has set no target class.
        startActivity(intent);
    }


}

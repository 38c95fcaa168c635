/*
 * Shows incoming friend requests as swipeable SliderView rows, each with the sender's name,
 * message, avatar, an add button and a delete area. Deleting calls "Buyer/delApply" and, on code
 * "1", rebuilds the shared list without that request. Agreeing calls "Buyer/agreeApply" and, on
 * code "1" or "2", marks the request as agreed. Both paths change the shared list in place and
 * then redraw.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.app;
import com.fenrebex.shengxian.bean.FriendsRequest;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.MyHttpClient;
import com.fenrebex.shengxian.utils.UuidUtil;
import com.fenrebex.shengxian.widget.SliderView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsRequestAdapter extends BaseAdapter {
	private Context context;
	private final List<FriendsRequest> list;
	private List<FriendsRequest> list2=new ArrayList<>();

	public FriendsRequestAdapter(Context context, List<FriendsRequest> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// Recycled views are always SliderView because getView returns nothing else, so this cast
		// holds for any convertView the list hands back.
		SliderView sliderView = (SliderView) view;
		ViewHolder holder;
		if (sliderView == null) {
			View itemView = View.inflate(context, R.layout.item_for_friends_request, null);
			sliderView = new SliderView(context);
			sliderView.setContentView(itemView);
			// Child views are looked up through the SliderView, which now contains the inflated
			// item layout.
			holder = new ViewHolder(sliderView);
			sliderView.setTag(holder);
		}else{
			holder = (ViewHolder) sliderView.getTag();
		}
		holder.title.setText(list.get(position).getUsername());
		holder.msg.setText(list.get(position).getContent());
		String path_pic= new HttpUrl().getIp()+list.get(position).getPic();
		Glide.with(context).load(path_pic).into(holder.icon);
		// is_agree "1" shows the added state; any other value shows the add button, but the click
		// below acts only on "2".
		if("1".equals(list.get(position).getIs_agree())){
			holder. bt_add.setBackgroundResource(R.drawable.bt_lan_shape_bg3_1);
			holder. bt_add.setText("已添加");
		}else{
			holder. bt_add.setBackgroundResource(R.drawable.bt_lan_shape_bg3);
			holder. bt_add.setText("添加");
		}
		sliderView.shrink();
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteRequest(position);
			}
		});
		holder.bt_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if("2".equals(list.get(position).getIs_agree())){
					agreeRequest(position);
				}
			}
		});
		return sliderView;
	}
	private void deleteRequest(final int position) {
		// The request is captured by reference, so the removal after the reply matches by identity
		// and still drops the right entry if positions shifted while the request was in flight.
		final FriendsRequest request = list.get(position);
		RequestParams params = new RequestParams();
		params.put("id",list.get(position).getId());
		MyHttpClient.get("Buyer/delApply", params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.getString("code").toString();
					if("0".equals(code)){
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}else if("1".equals(code)){
						// The list is rebuilt without the request that was tapped. list2 is only a
						// scratch buffer and is cleared afterwards.
						for(int i=0;i<list.size();i++){
							if(list.get(i)!=request){
								list2.add(list.get(i));
							}
						}
						list.clear();
						for(int i=0;i<list2.size();i++){
							list.add(list2.get(i));
						}
						notifyDataSetChanged();
						list2.clear();
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void agreeRequest(final int position) {
		final FriendsRequest request = list.get(position);
		// This runs before app.uuid is read on the following lines, and that value is sent as uid.
		UuidUtil.getLoginInfo(context);
		RequestParams params = new RequestParams();
		params.put("uid",app.uuid);
		params.put("id",list.get(position).getId());
		params.put("friend_id",list.get(position).getFriend_id());
		MyHttpClient.get("Buyer/agreeApply", params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.getString("code").toString();
					if("0".equals(code)){
						Toast.makeText(context, "同意失败", Toast.LENGTH_SHORT).show();
					}else if("1".equals(code)){
						// The captured request object is updated rather than list.get(position),
						// so a shifted list still marks the right entry.
						request.setIs_agree("1");
						notifyDataSetChanged();
					}else if("2".equals(code)){
						Toast.makeText(context, "你们已经是好友", Toast.LENGTH_SHORT).show();
						request.setIs_agree("1");
						notifyDataSetChanged();
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Caches one row's child views, found inside the SliderView, so the lookups run only when the
	 * row is created.
	 */
	class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView msg;
		public TextView time;
		public Button bt_add;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.iv_message_pic);
			title = (TextView) view.findViewById(R.id.tv_message_title);
			msg = (TextView) view.findViewById(R.id.tv_message_content);
			time = (TextView) view.findViewById(R.id.tv_message_time);
			bt_add= (Button) view.findViewById(R.id.bt_add);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);

		}
	}
}

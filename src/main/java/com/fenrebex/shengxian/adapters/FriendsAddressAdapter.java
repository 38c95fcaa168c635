/*
 * Lists friends by name and server-hosted avatar, each with an icon that places a phone call to
 * that friend. The adapter only reads its list. Each row's click listener is rebound to the
 * current position on every getView call, so a recycled row calls the number of the friend it now
 * shows.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.FriendAddress;
import com.fenrebex.shengxian.bean.HttpUrl;

import java.util.List;

public class FriendsAddressAdapter extends BaseAdapter {
	private Context context;
	private final List<FriendAddress> list;
	public  FriendsAddressAdapter(Context context, List<FriendAddress> list_f){
		this.context=context;
		this.list=list_f;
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
		ViewHolder holder;
		if (view == null) {
			holder=new ViewHolder();
			view = View.inflate(context, R.layout.item_for_friends_address, null);
			holder.nameTv = (TextView) view.findViewById(R.id.tv_friends_name);
			holder.ivFriendsHeader= (ImageView) view.findViewById(R.id.iv_friends_header);
			holder.iv_icon= (ImageView) view.findViewById(R.id.iv_icon);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		holder.nameTv.setText(list.get(position).getUsername());
		// The avatar URL is the HttpUrl host prefix with the friend's pic path appended directly.
		String path_pic= new HttpUrl().getIp()+list.get(position).getPic();
		Glide.with(context).load(path_pic).into(holder.ivFriendsHeader);
		holder.iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				call(Intent.ACTION_CALL,list.get(position).getTel());
			}
		});
		return view;
	}
	/**
	 * 打电话呼叫 action 主要有 ACTION_DIAL ACTION_CALL
	 *
	 * @param action 呼叫动作
	 * @param path 电话号码
	 */
	private void call(String action, String path) {
		// A null or blank number does nothing, and the number is trimmed before it goes into a
		// "tel:" URI. ACTION_CALL dials without user confirmation and needs the CALL_PHONE
		// permission when startActivity runs.
		if (path != null && path.trim().length() > 0) {
			Intent intent = new Intent(action,
					Uri.parse("tel:" + path.trim()));
			context.startActivity(intent);
		}
	}

	class ViewHolder {
		public ImageView ivFriendsHeader;
		public TextView nameTv;
		public ImageView iv_icon;
	}
}

/*
 * Binds a list of Address records to list rows, one row per record, and reuses inflated rows
 * through a ViewHolder kept in each view's tag. Each row shows the contact name, phone, address
 * and default marker, plus a located or not-located label. It also wires three actions: edit opens
 * AddAddressActivity with the record's fields as extras, delete asks the hosting MyAddressActivity
 * to show its delete dialog for that position, and locate starts AddressLocationActivity for a
 * result. The delete and locate actions both cast the context to MyAddressActivity, so the adapter
 * must be created with that activity.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrebex.auxiliary.Utils.T;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.activity.AddAddressActivity;
import com.fenrebex.shengxian.activity.AddressLocationActivity;
import com.fenrebex.shengxian.activity.MyAddressActivity;
import com.fenrebex.shengxian.bean.Address;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as given, not copied; getCount and every bind read it directly.
     */
    private List<Address> list;
    private Context context;

    public AddressAdapter(Context context, List<Address> list) {
        this.context = context;
        this.list = list;
        // Logging calls list.toString(), so a null list throws here, before any binding.
        Log.e("===list=", list.toString());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Address, so callers must index the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its views are looked up once; a recycled row gets the same
        // holder back from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_for_address, null);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.username);
            viewHolder.phoneTv = (TextView) convertView.findViewById(R.id.user_phone_number);
            viewHolder.addressTv = (TextView) convertView.findViewById(R.id.user_address);
            viewHolder.defaultTv = (TextView) convertView.findViewById(R.id.tv_address_wolf);
            viewHolder.ll_edite = (LinearLayout) convertView.findViewById(R.id.item_address_edite);
            viewHolder.ll_delete = (LinearLayout) convertView.findViewById(R.id.item_address_delete);
            viewHolder.ll_location = (LinearLayout) convertView.findViewById(R.id.ll_location);
            viewHolder.dingwei = (TextView) convertView.findViewById(R.id.dingwei);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every text is rewritten on each bind, so a recycled row never keeps the previous
        // record's values.
        viewHolder.nameTv.setText(list.get(position).getPeople());
        viewHolder.phoneTv.setText(list.get(position).getTel());
        viewHolder.addressTv.setText(list.get(position).getAddress());
        viewHolder.defaultTv.setText(list.get(position).getIs_default());
        // Only the exact string "1" counts as located; any other value, including null, shows 未定位.
        if ("1".equals(list.get(position).getDingwei())){
            viewHolder.dingwei.setText("已定位");
        }else{
            viewHolder.dingwei.setText("未定位");
        }

        // Listeners are set again on every bind and capture the final position, so a click on a
        // recycled row acts on the record it now shows.
        viewHolder.ll_edite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T.showLong(context,"收货地址改变后需重新定位哦");
                Intent intent = new Intent(context, AddAddressActivity.class);
                // Sends flag "2" together with the id and every field of the record. The toast
                // just before it warns that the address must be located again after a change.
                intent.putExtra("flag", "2");
                intent.putExtra("id", list.get(position).getId());
                intent.putExtra("people", list.get(position).getPeople());
                intent.putExtra("tel", list.get(position).getTel());
                intent.putExtra("city", list.get(position).getCity());
                intent.putExtra("address", list.get(position).getAddress());
                intent.putExtra("is_default", list.get(position).getIs_default());
                context.startActivity(intent);
            }
        });

        // Deletion is handed to the activity by position, so that position must still match the
        // activity's own list.
        viewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyAddressActivity) context).showDeleteAddressDialog(position);
            }
        });

        viewHolder.ll_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to MyAddressActivity's onActivityResult with request code
                // 5.
                Intent intent = new Intent(context, AddressLocationActivity.class);
                intent.putExtra("id", list.get(position).getId());
                intent.putExtra("addr", list.get(position).getAddress());
                intent.putExtra("city", list.get(position).getCity());
                ((MyAddressActivity) context).startActivityForResult(intent,5);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        public TextView nameTv;
        public TextView phoneTv;
        public TextView addressTv;
        public TextView defaultTv;
        public TextView dingwei;
        public LinearLayout ll_edite;
        public LinearLayout ll_delete;
        public LinearLayout ll_location;

    }
}

/*
 * Lists friends A to Z and shows a letter header above the first friend of each letter.
 * getPositionForSelection scans the list for the first entry whose pinyin starts with a given
 * letter; getView uses it to decide on the header, and a side index can use it to jump. The header
 * works only if the list is already sorted, so entries with the same letter sit next to each
 * other.
 */
package com.fenrebex.shengxian.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrebex.shengxian.R;
import com.fenrebex.shengxian.bean.HttpUrl;
import com.fenrebex.shengxian.bean.PersonBean;

import java.util.List;

/**
 * 好友列表 A–Z: the list must be sorted with PinyinComparator; the first friend of each letter
 * shows the letter above its row.
 */
public class SortAdapter extends BaseAdapter {
    private Context context;
    private final List<PersonBean> list;

    public SortAdapter(Context context, List<PersonBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Position of the first friend filed under the letter, or -1 when there is none. */
    public int getPositionForSelection(int letter) {
        // A linear scan from the top, so each call costs up to one pass over the list, and getView
        // makes such a call for every row it draws.
        for (int i = 0; i < list.size(); i++) {
            // The char is widened to int for the comparison, so the caller passes the letter as a
            // char or as its code; getFirstPinYin must not be empty, or charAt(0) throws.
            if (list.get(i).getFirstPinYin().charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_sort_friend, null);
        }
        PersonBean person = list.get(position);
        TextView catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
        String letter = person.getFirstPinYin();
        // For [Anna A, Bo B, Ben B], row 2 finds the first B at 1, which is not 2, so Ben gets no
        // header.
        if (position == getPositionForSelection(letter.charAt(0))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(letter);
        } else {
            // GONE rather than INVISIBLE removes the space, and it must be set here because a
            // recycled row may still show a header from its earlier position.
            catalog.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_friend_name)).setText(person.getName());
        Glide.with(context).load(new HttpUrl().getIp() + person.getPic())
                .into((ImageView) convertView.findViewById(R.id.iv_friend_pic));
        return convertView;
    }
}

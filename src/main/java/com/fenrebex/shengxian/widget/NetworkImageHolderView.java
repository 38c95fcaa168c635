/*
 * createView makes and keeps one ImageView that is cropped to fill, and UpdateUI loads the page's
 * string into that view. So createView must run first on each holder, and the string must be a
 * full URL.
 */
package com.fenrebex.shengxian.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;

/** A banner page: one picture, loaded from its full URL with Glide. */
public class NetworkImageHolderView implements Holder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        Glide.with(context).load(data).into(imageView);
    }
}

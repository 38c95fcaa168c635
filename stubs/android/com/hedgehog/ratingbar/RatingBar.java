// Small working replacement for hedgehog's RatingBar (not served): a row of star ImageViews showing
// the rating with the fill/half/empty drawables; when clickable, a tap on a star rates (star number)
// and calls OnRatingChangeListener.onRatingChange.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {
    public interface OnRatingChangeListener {
        void onRatingChange(float RatingCount);
    }

    private Drawable starEmpty, starHalf, starFill;
    private int starCount = 5;
    private float star;
    private boolean halfStar, clickable;
    private float starImageWidth = LayoutParams.WRAP_CONTENT, starImageHeight = LayoutParams.WRAP_CONTENT, imagePadding;
    private OnRatingChangeListener listener;

    /**
     * Star settings come only through the setters, so no star shows until one is called;
     * hedgehog's RatingBar also reads them from the layout's XML attributes.
     */
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStarEmptyDrawable(Drawable d) { starEmpty = d; refresh(); }
    public void setStarHalfDrawable(Drawable d) { starHalf = d; refresh(); }
    public void setStarFillDrawable(Drawable d) { starFill = d; refresh(); }
    public void setStarCount(int count) { starCount = count; refresh(); }
    public void setStar(float star) { this.star = star; refresh(); }
    public void halfStar(boolean half) { halfStar = half; refresh(); }
    public void setmClickable(boolean clickable) { this.clickable = clickable; refresh(); }
    public void setStarImageWidth(float width) { starImageWidth = width; refresh(); }
    public void setStarImageHeight(float height) { starImageHeight = height; refresh(); }
    public void setImagePadding(float padding) { imagePadding = padding; refresh(); }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        removeAllViews();
        for (int i = 0; i < starCount; i++) {
            ImageView image = new ImageView(getContext());
            image.setLayoutParams(new LayoutParams(Math.round(starImageWidth), Math.round(starImageHeight)));
            image.setPadding(0, 0, Math.round(imagePadding), 0);
            image.setImageDrawable(star >= i + 1 ? starFill : halfStar && star >= i + 0.5f ? starHalf : starEmpty);
            if (clickable) {
                final int rating = i + 1;
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setStar(rating);
                        if (listener != null) listener.onRatingChange(rating);
                    }
                });
            }
            addView(image);
        }
    }
}

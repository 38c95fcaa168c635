/*
 * Draws 27 index labels in equal rows down the view and maps a touch's height to one of those
 * rows. onTouchEvent stores the row in chosen and calls invalidate, and onDraw paints that row in
 * the primary colour. The listener and the TextView hear of a row only when it changes; lifting or
 * cancelling clears chosen and hides the TextView.
 */
package com.fenrebex.shengxian.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenrebex.shengxian.R;

/**
 * A–Z index bar at the side of the friend list. Touching or dragging over a letter reports it to
 * the listener and shows it in the TextView given to setTextView until the finger lifts.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Row height: a 540 px tall bar gives 540 / 27 = 20 px per label.
        float h = getHeight() / (float) LETTERS.length;
        // Text is 80% of the smaller of row height and bar width: 20 px rows in a 40 px bar give
        // 16 px.
        paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == chosen ? R.color.colorPrimary : R.color.text_grey));
            // x is the centre because of the CENTER alignment. The baseline sits 0.8 of a row
            // below the row's top, so with 20 px rows label C (i = 2) is drawn at y = 56.
            canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + h * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same proportion as onDraw: y = 100 in a 540 px bar gives 100 / 540 × 27 = 5, label F. A
        // y past the bottom gives 27 or more, which the range check below drops.
        int i = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                if (textView != null) {
                    textView.setVisibility(INVISIBLE);
                }
                break;
            default:
                if (i != chosen && i >= 0 && i < LETTERS.length) {
                    chosen = i;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[i]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[i]);
                        textView.setVisibility(VISIBLE);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}

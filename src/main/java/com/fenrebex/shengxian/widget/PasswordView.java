/*
 * Builds its whole layout in code: a row of six boxes, then four rows of three keys. All keys
 * share one listener, which edits the password builder and redraws the dots.
 */
package com.fenrebex.shengxian.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrebex.auxiliary.Utils.DisplayUtils;
import com.fenrebex.shengxian.R;

/**
 * 6 位支付密码: six boxes that show a dot per digit, over a number pad (1–9, 0, 删除). The sixth
 * digit calls OnPasswordInputFinish.inputFinish(); getStrPassword() gives the digits.
 */
public class PasswordView extends LinearLayout {

    private static final int LENGTH = 6;
    private static final String DELETE = "删除";

    private final TextView[] boxes = new TextView[LENGTH];
    /**
     * Holds only digits entered from the pad, never more than LENGTH characters.
     */
    private final StringBuilder password = new StringBuilder();
    private OnPasswordInputFinish onFinish;

    /**
     * Each key is read from its label text, so no per-key mapping is needed.
     */
    private final OnClickListener keyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = ((TextView) v).getText().toString();
            if (DELETE.equals(key)) {
                // Delete on an empty password does nothing.
                if (password.length() > 0) {
                    password.deleteCharAt(password.length() - 1);
                }
            } else if (!key.isEmpty() && password.length() < LENGTH) {
                password.append(key);
                // With a listener set, the dots are drawn before inputFinish so the sixth dot
                // shows when it runs. With no listener, control falls through to showDots and
                // nothing else happens.
                if (password.length() == LENGTH && onFinish != null) {
                    showDots();
                    onFinish.inputFinish();
                    return;
                }
            }
            showDots();
        }
    };

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.bg));
        // The box row gets 12 dp margins on the left, top and right; each pad row gets 1 px.
        LinearLayout row = line(DisplayUtils.dip2px(context, 12));
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = cell(row, "", 48);
            GradientDrawable box = new GradientDrawable();
            box.setColor(getResources().getColor(R.color.white));
            box.setStroke(1, getResources().getColor(R.color.line));
            boxes[i].setBackground(box);
        }
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        LinearLayout pad = null;
        for (int i = 0; i < keys.length; i++) {
            // Every third key opens a new row, so 12 keys give 4 rows of 3.
            if (i % 3 == 0) {
                pad = line(1);
            }
            TextView key = cell(pad, keys[i], 52);
            key.setBackgroundColor(getResources().getColor(R.color.white));
            key.setOnClickListener(keyListener);
        }
    }

    public void setOnFinishInput(OnPasswordInputFinish onFinish) {
        this.onFinish = onFinish;
    }

    public String getStrPassword() {
        return password.toString();
    }

    private void showDots() {
        for (int i = 0; i < LENGTH; i++) {
            // With 4 digits entered, boxes 0–3 show "●" and boxes 4–5 are blank.
            boxes[i].setText(i < password.length() ? "●" : "");
        }
    }

    private LinearLayout line(int margin) {
        LinearLayout line = new LinearLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, 0);
        addView(line, lp);
        return line;
    }

    private TextView cell(LinearLayout parent, String text, int heightDp) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setTextSize(20);
        cell.setTextColor(getResources().getColor(R.color.black));
        cell.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 shares each row equally among its six boxes or three keys; the
        // height is converted from dp.
        LayoutParams lp = new LayoutParams(0, DisplayUtils.dip2px(getContext(), heightDp), 1);
        lp.setMargins(1, 0, 1, 0);
        parent.addView(cell, lp);
        return cell;
    }

    public interface OnPasswordInputFinish {
        void inputFinish();
    }
}

/*
 * Row of four dot images showing how many number-password digits are entered, with a link to the
 * keypad it belongs to.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ids.DrawableIds;
import res.LayoutIds;
import app.ids.ResourceIds;

public class NumberPwdView extends LinearLayout {
    private final int dotIds[] = {
            ResourceIds.numberDot1, ResourceIds.numberDot2, ResourceIds.numberDot3, ResourceIds.numberDot4};
    private NumberLockView numberLock;

    public NumberPwdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPwdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), LayoutIds.numberPwdView, this);
        setOrientation(HORIZONTAL);
    }

    public void updateDots(int count) {
        for (int i = 0; i < dotIds.length; i++) {
            try {
                ImageView dotView = findViewById(dotIds[i]);
                // The first count dots are filled: count 2 fills dots 1 and 2, count 0 or less
                // leaves all empty, anything above 4 fills all.
                if (i <= count - 1) {
                    dotView.setImageResource(DrawableIds.dotFilled);
                } else {
                    dotView.setImageResource(DrawableIds.dotEmpty);
                }
            } catch (Exception e) {
            }
        }
    }

    public void resetInput() {
        // Re-enables the linked keypad and empties the dots but leaves the keypad's buffer, which
        // is cleared on its next press; nothing happens before setNumberLock.
        if (numberLock != null) {
            numberLock.setInputEnabled(true);
            updateDots(0);
        }
    }

    public void setNumberLock(NumberLockView numberLockView) {
        numberLock = numberLockView;
    }
}

package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view that answers a tap with a short shrink-and-return bounce (startClickAnim). */
public class ClickAnimImageView extends AppCompatImageView {

    public ClickAnimImageView(Context context) {
        super(context);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Scales the view to 92% and back, 100 ms each way. */
    public void startClickAnim() {
        animate().cancel();
        animate().scaleX(0.92f).scaleY(0.92f).setDuration(100)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(100).start()).start();
    }
}

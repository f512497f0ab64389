package com.prisario.gallery.view.square;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.gallery.view.ClickAnimImageView;

import app.widget.RoundCornerHelper;

/** An album cover: an image clipped to rounded corners (8dp) that bounces when tapped. */
public class RoundImageView extends ClickAnimImageView {

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundCornerHelper.setCorner(this, Math.round(8 * context.getResources().getDisplayMetrics().density));
    }
}

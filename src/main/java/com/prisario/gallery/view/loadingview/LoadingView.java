/*
 * Shows a spinning LoadingDrawable as the image of an image view, wrapped in a SpinnerAnimation
 * that is started on attach or when the view becomes visible and stopped on detach or when hidden.
 */
package com.prisario.gallery.view.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import spinner.SpinnerAnimation;
import spinner.SpinnerDrawable;

public class LoadingView extends AppCompatImageView {
    private LoadingDrawable spinner;
    private SpinnerAnimation spinnerDrawable;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new LoadingDrawable.Builder(context).build();
        setSpinnerDrawable(spinner);
    }

    private void startSpin() {
        if (spinnerDrawable != null)
            spinnerDrawable.start();
    }

    private void stopSpin() {
        if (spinnerDrawable != null)
            spinnerDrawable.stop();
    }

    /**
     * Recolors only the drawable built in the constructor, not one passed in later through
     * setSpinnerDrawable.
     */
    public void setColor(int color) {
        spinner.setColor(color);
    }

    public void setSpinnerDrawable(SpinnerDrawable drawable) {
        spinnerDrawable = new SpinnerAnimation(drawable);
        setImageDrawable(spinnerDrawable);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startSpin();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopSpin();
    }

    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Spins only when both the changed view and this view are visible; any other combination
        // stops it.
        if ((visibility == View.VISIBLE) && (getVisibility() == View.VISIBLE)) {
            startSpin();
            return;
        }
        stopSpin();
    }
}

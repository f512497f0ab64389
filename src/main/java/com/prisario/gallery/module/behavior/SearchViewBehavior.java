/*
 * Copies the dependency's translationY onto the child so both move together. layoutDependsOn
 * returns false for every view, so CoordinatorLayout records no dependency for this child.
 */
package com.prisario.gallery.module.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class SearchViewBehavior extends CoordinatorLayout.Behavior<View> {
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return false;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        child.setTranslationY(dependency.getTranslationY());
        return true;
    }

    public SearchViewBehavior() {
        super();
    }

    /**
     * Used when the behavior is set from layout XML.
     */
    public SearchViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

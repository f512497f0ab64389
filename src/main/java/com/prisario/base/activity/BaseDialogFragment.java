/*
 * Builds a hosted dialog's view: either the subclass's content alone or, when getIconDrawable
 * gives an icon, a vertical stack with that icon centred above the content.
 */
package com.prisario.base.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A BaseDialog any BActivity can host. Unless a subclass builds the whole view in onCreateView,
 * the view is its onCreateContentView content, under the getIconDrawable icon when there is one.
 */
public abstract class BaseDialogFragment extends BaseDialog<BActivity> {

    protected Drawable getIconDrawable() {
        return null;
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When both hooks return null, the dialog gets no view, because the null content is
        // returned as is.
        View content = onCreateContentView(inflater, container, savedInstanceState);
        Drawable icon = getIconDrawable();
        // A wrapper is built only when there is both an icon and content to put under it.
        if (icon == null || content == null) {
            return content;
        }
        // Built with activity, which onAttach has set before onCreateView runs.
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView iconView = new ImageView(activity);
        iconView.setImageDrawable(icon);
        // Weight 0 and wrap-content keep the icon at its own size; the content is added after it,
        // so it sits below.
        root.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        ((LinearLayout.LayoutParams) iconView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(content);
        return root;
    }
}

/*
 * Builds a subscription screen with three collapsible text sections and two buttons, both of which
 * open the remove-ads screen. initView wires the views and gives the manage button a state
 * background built from the theme color. It then fills the terms section from HTML with tappable
 * links and the support section from a format string, and opens only the privacy section. Each
 * toggle's selected flag alone decides whether its section shows: a click flips the flag and
 * toggleContent derives visibility from it again. onResume uses AdController.enabled to choose
 * which of the two buttons is visible.
 */
package com.prisario.gallery.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;

import app.album.AdController;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import theme.ThemeManager;

import strings.ErrorMessages;

import util.DensityUtils;
import app.util.DrawableUtils;
import com.lb.library.ViewUtil;

public class SubscriptionManagerActivity extends BaseActivity implements View.OnClickListener {
    private TextView privacyToggle, termsToggle, supportToggle;
    private TextView privacyContent, termsContent, supportContent;
    private View manageButton, subscribeButton;

    /**
     * Content is gone whenever the toggle is not selected, so callers must set the selected flag
     * first and call this afterwards; for example, after setSelected(false) the section becomes
     * gone.
     */
    private void toggleContent(TextView toggleView, TextView contentView) {
        ViewUtil.setGone(contentView, !toggleView.isSelected());
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbar = rootView.findViewById(ResourceIds.toolbarLayout);
        toolbar.setup(this, ErrorMessages.subscriptionTitle);

        manageButton = rootView.findViewById(ResourceIds.manageButton);
        // The state drawable combines the current theme color, a second fixed color value and a 4
        // dp size converted to pixels for this screen's density.
        Drawable btnBg = DrawableUtils.createStateDrawable(
                ThemeManager.getInstance().getTheme().getThemeColor(),
                654311423,
                DensityUtils.dp2px(this, 4.0f)
        );
        ViewUtil.setBackground(manageButton, btnBg);
        manageButton.setOnClickListener(this);

        subscribeButton = rootView.findViewById(ResourceIds.subscribeButton);
        subscribeButton.setOnClickListener(this);

        privacyToggle = rootView.findViewById(ResourceIds.privacyToggle);
        termsToggle = rootView.findViewById(ResourceIds.termsToggle);
        supportToggle = rootView.findViewById(ResourceIds.supportToggle);

        privacyContent = rootView.findViewById(ResourceIds.privacyContent);
        termsContent = rootView.findViewById(ResourceIds.termsContent);
        supportContent = rootView.findViewById(ResourceIds.supportContent);

        termsContent.setText(Html.fromHtml(getResources().getString(ErrorMessages.subscriptionTerms)));
        // LinkMovementMethod makes the links in the parsed HTML respond to taps; without it they
        // are drawn but cannot be clicked.
        termsContent.setMovementMethod(LinkMovementMethod.getInstance());

        supportContent.setText(getString(ErrorMessages.subscriptionSupport, "support@app.example"));

        // Only privacy is marked selected here. The three calls below therefore expand privacy,
        // while terms and support follow their toggles' current selected state, which is
        // unselected by default for a view.
        privacyToggle.setSelected(true);
        toggleContent(privacyToggle, privacyContent);
        toggleContent(termsToggle, termsContent);
        toggleContent(supportToggle, supportContent);

        privacyToggle.setOnClickListener(this);
        termsToggle.setOnClickListener(this);
        supportToggle.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activitySubscriptionManager;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields, not by id. Each toggle branch
        // flips its own flag and then syncs its section, and the two buttons share one
        // destination.
        if (v == privacyToggle) {
            privacyToggle.setSelected(!privacyToggle.isSelected());
            toggleContent(privacyToggle, privacyContent);
        } else if (v == termsToggle) {
            termsToggle.setSelected(!termsToggle.isSelected());
            toggleContent(termsToggle, termsContent);
        } else if (v == supportToggle) {
            supportToggle.setSelected(!supportToggle.isSelected());
            toggleContent(supportToggle, supportContent);
        } else if (v == manageButton || v == subscribeButton) {
            RemoveAdsActivity.launch(this);
        }
    }

    @Override
    protected void onResume() {
        // The button swap runs on every resume, not only at creation, so it reflects the value of
        // AdController.enabled each time the user returns to this screen.
        super.onResume();
        // Subscribed users see the manage entry instead of the subscribe entry
        if (!AdController.enabled) {
            subscribeButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.VISIBLE);
        } else {
            subscribeButton.setVisibility(View.VISIBLE);
            manageButton.setVisibility(View.GONE);
        }
    }
}

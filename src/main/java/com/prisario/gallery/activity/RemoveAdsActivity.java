/*
 * Presents the ad-removal purchase screen with a monthly subscription option and a lifetime
 * option, and starts the chosen purchase through the shared billing registry. billingListener is
 * the single path for product data. initView first pushes the registry's cached products through
 * it, then queries fresh ones and registers it with the dispatcher until onDestroy. Each product
 * report updates the purchased flags, switches that option's flipper from child 1 to child 0 once
 * a price is known, and fills in the prices. A purchase of either product switches the layout to
 * the VIP panel.
 */
package com.prisario.gallery.activity;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import store.BillingRegistry;
import billing.ProductListener;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.lb.library.AndroidUtil;

import util.StatusBarUtils;
import util.WindowHelper;

import app.album.AdController;

import policy.PrivacyPolicyBuilder;

import screen.KeepScreenOn;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

public class RemoveAdsActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ViewFlipper subsFlipper;
    private ViewFlipper lifetimeFlipper;
    private View subsOption;
    private View lifetimeOption;
    private TextView lifetimeDetailView;
    private TextView subsPriceView;
    private TextView lifetimePriceView;
    private TextView lifetimeOriginalPriceView;
    private TextView subsDetailView;
    /**
     * Lets the first lifetime price report preselect the lifetime option. Later reports leave the
     * user's choice alone.
     */
    private boolean firstLoad = true;

    public static void launch(BaseActivity activity) {
        AndroidUtil.start(activity, RemoveAdsActivity.class);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // State is reset here because the listener, fed a few lines below, reads these flags.
        firstLoad = true;
        hasLifetime = false;
        hasSubs = false;
        titleView = view.findViewById(ResourceIds.removeAdsTitle);
        subsDetailView = view.findViewById(ResourceIds.subsDetail);
        subsPriceView = view.findViewById(ResourceIds.subsPrice);
        lifetimePriceView = view.findViewById(ResourceIds.lifetimePrice);
        lifetimeOriginalPriceView = view.findViewById(ResourceIds.lifetimeOriginalPrice);
        // The strike-through marks this view as the crossed-out comparison price filled in by the
        // listener.
        lifetimeOriginalPriceView.setPaintFlags(lifetimeOriginalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        subsOption = findViewById(ResourceIds.subsOption);
        subsOption.setOnClickListener(this);
        lifetimeDetailView = findViewById(ResourceIds.lifetimeDetail);
        lifetimeOption = findViewById(ResourceIds.lifetimeOption);
        lifetimeOption.setOnClickListener(this);
        findViewById(ResourceIds.back).setOnClickListener(this);
        findViewById(ResourceIds.purchase).setOnClickListener(this);
        TextView userAgreementTextView = view.findViewById(ResourceIds.termsOfUse);
        userAgreementTextView.getPaint().setFlags(userAgreementTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        userAgreementTextView.setOnClickListener(this);
        TextView privacyPolicyTextView = view.findViewById(ResourceIds.privacyPolicy);
        privacyPolicyTextView.getPaint().setFlags(userAgreementTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setOnClickListener(this);
        subsFlipper = view.findViewById(ResourceIds.subsFlipper);
        lifetimeFlipper = view.findViewById(ResourceIds.lifetimeFlipper);
        // Child 1 stays shown for each option until the listener receives a non-empty price for
        // it.
        subsFlipper.setDisplayedChild(1);
        lifetimeFlipper.setDisplayedChild(1);
        // Cached products are pushed through the listener first, so known prices and purchases
        // show before the query returns.
        billingListener.onProductChanged(3, BillingRegistry.getInstance().getProduct("gallerydesk_lifetime_vip"));
        billingListener.onProductChanged(3, BillingRegistry.getInstance().getProduct("gallerydesk_subs_month"));
        BillingRegistry.getInstance().queryProducts();
        BillingRegistry.getInstance().getDispatcher().addListener(billingListener);
        // Ads being disabled also counts as VIP at this point. Later listener calls look only at
        // the two purchase flags.
        updateVipState(hasLifetime || hasSubs || !AdController.enabled);
    }

    /**
     * The gradient is built inside post so it runs after layout, when getWidth returns the real
     * text width instead of zero. The shader spans that width with its two colors at positions 0
     * and 1 and clamps beyond them.
     */
    private void applyGradientText(TextView textView) {
        textView.post(() -> {
            Paint paint = textView.getPaint();
            float textWidth = textView.getWidth();
            float[] pos = {0, 1};//渐变色分割界限点
            int[] colors = {0xfffdae1b, 0xfff9734d};
            LinearGradient linearGradient = new LinearGradient(0, 0, textWidth, 0, colors, pos, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
            textView.invalidate();
        });
    }

    private boolean hasLifetime;
    private boolean hasSubs;
    /**
     * Runs for each product report and tells products apart by id. The subscription flag follows
     * the latest report, while the lifetime flag stays true once it has been set. Price text is
     * set even when empty, but only a non-empty price shows the option's child 0.
     */
    private final ProductListener billingListener = (type, product) -> {
        if ("gallerydesk_subs_month".equals(product.getProductId())) {
            hasSubs = product.isPurchased();
        } else if ("gallerydesk_lifetime_vip".equals(product.getProductId())) {
            if (!hasLifetime) {
                hasLifetime = product.isPurchased();
            }
        }
        updateVipState(hasLifetime || hasSubs);
        if ("gallerydesk_subs_month".equals(product.getProductId())) {
            if (!TextUtils.isEmpty(product.getPrice())) {
                subsFlipper.setDisplayedChild(0);
            }
            subsPriceView.setText(product.getPrice());
        } else if ("gallerydesk_lifetime_vip".equals(product.getProductId())) {
            if (!TextUtils.isEmpty(product.getPrice())) {
                lifetimeFlipper.setDisplayedChild(0);
                if (firstLoad) {
                    firstLoad = false;
                    lifetimeOption.setSelected(true);
                    lifetimeDetailView.setVisibility(View.VISIBLE);
                    subsOption.setSelected(false);
                    subsDetailView.setVisibility(View.INVISIBLE);
                }
            }
            lifetimePriceView.setText(product.getPrice());

            // Micros are divided by a million to get the amount. For example, 4990000 micros gives
            // 4.99, and doubling gives 9.98, shown after the currency symbol with two decimals as
            // the struck-through price. Any exception while formatting hides that view.
            float priceMicros = (product.getPriceAmountMicros() / 1000f) / 1000f;
            float paintPrice = priceMicros * 2f;
            try {
                lifetimeOriginalPriceView.setVisibility(View.VISIBLE);
                String currencySymbol = product.getCurrencySymbol();
                if (currencySymbol == null) {
                    currencySymbol = "";
                }
                lifetimeOriginalPriceView.setText(currencySymbol + String.format("%.2f", paintPrice));
            } catch (Exception e) {
                lifetimeOriginalPriceView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * One-way: true hides the purchase panel and shows the VIP panel with a gradient title. false
     * changes nothing, so the screen never switches back.
     */
    private void updateVipState(boolean isVipUser) {
        if (isVipUser) {
            findViewById(ResourceIds.purchaseContainer).setVisibility(View.GONE);
            findViewById(ResourceIds.vipContainer).setVisibility(View.VISIBLE);
            applyGradientText(findViewById(ResourceIds.vipTitle));
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.removeAdsLayout;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBar(this, true, 0, true, true, 0);
        KeepScreenOn.apply(this, true);
        WindowHelper.applyInsets(this);
        return super.initData(savedInstanceState);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.subsOption) {
            subsOption.setSelected(true);
            lifetimeOption.setSelected(false);
            lifetimeDetailView.setVisibility(View.GONE);
            subsDetailView.setVisibility(View.VISIBLE);
        } else if (v.getId() == ResourceIds.lifetimeOption) {
            lifetimeOption.setSelected(true);
            lifetimeDetailView.setVisibility(View.VISIBLE);
            subsOption.setSelected(false);
            subsDetailView.setVisibility(View.INVISIBLE);
        } else if (v.getId() == ResourceIds.back) {
            onBackPressed();
        } else if (v.getId() == ResourceIds.privacyPolicy) {
            PrivacyPolicyBuilder privacyPolicyBuilder = new PrivacyPolicyBuilder().setTitle(getString(StringRes.privacyPolicyTitle)).setUrl("https://docs.example/gallery/AppPrivacy.html").setUrlCn("https://docs.example/gallery/AppPrivacy_cn.html").setBackground(new ColorDrawable(0xffffffff)).setTitleColor(0xff000000).setToolbarColor(0xffffffff).setDarkMode(false);
            PrivacyPolicyActivity.open(this, privacyPolicyBuilder);
        } else if (v.getId() == ResourceIds.termsOfUse) {
            PrivacyPolicyBuilder privacyPolicyBuilder = new PrivacyPolicyBuilder().setAssetFile("Terms.html").setAssetFileCn("Terms_cn.html").setUrl("https://docs.example/gallery/Terms.html").setUrlCn("https://docs.example/gallery/Terms_cn.html").setTitle(getString(StringRes.termsOfUseTitle)).setBackground(new ColorDrawable(0xffffffff)).setTitleColor(0xff000000).setToolbarColor(0xffffffff).setDarkMode(false);
            PrivacyPolicyActivity.open(this, privacyPolicyBuilder);
        } else if (v.getId() == ResourceIds.purchase) {
            // The subscription is bought only if no lifetime purchase is known. With neither
            // option selected, the button does nothing.
            if (subsOption.isSelected()) {
                if (!hasLifetime) {
                    BillingRegistry.getInstance().purchase(this, "gallerydesk_subs_month");
                }
            } else if (lifetimeOption.isSelected()) {
                BillingRegistry.getInstance().purchase(this, "gallerydesk_lifetime_vip");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so the registry stops calling into this activity's views after
        // destruction.
        BillingRegistry.getInstance().getDispatcher().removeListener(billingListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title gradient is applied again on each resume, after layout through post.
        applyGradientText(titleView);
    }
}

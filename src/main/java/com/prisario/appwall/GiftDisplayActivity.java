/*
 * Shows one gift full screen above a row of other gifts, and reports show, close and error events
 * to a caller's GiftListener. A listener can't travel in an Intent, so start() keeps it in a
 * static map under a time-based key and puts only the key in the Intent. onCreate looks the
 * listener up by that key, and finish() or onDestroy() reports onClose and removes it. Tapping the
 * main gift, its title, price, buy or download view, or any item in the row marks that gift read
 * in the AppWallManager list, closes the page and hands the gift to GiftLauncher.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.adv.AdvColors;
import com.prisario.adv.AdvDrawables;
import com.prisario.adv.AdvLayouts;
import com.prisario.adv.AdvViewIds;
import com.prisario.adv.listener.GiftListener;
import com.prisario.appwall.image.GiftImageLoader;
import gift.GiftList;
import app.appwall.AppWallManager;
import app.gift.GiftLauncher;
import com.prisario.appwall.util.PriceFormatter;
import util.DensityUtils;
import app.util.DrawableUtils;
import com.lb.library.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GiftDisplayActivity extends Activity implements View.OnClickListener {

    private GiftEntity gift;
    private ArrayList giftList;
    /**
     * Process-wide registry from the key string in the Intent to the caller's listener; an entry
     * stays until releaseListener removes it, so each shown page must reach finish or onDestroy to
     * free its entry.
     */
    private static final Map listeners = new HashMap();
    private String listenerKey;
    private GiftListener listener;

    /**
     * Clears both the map entry and the field, so a later finish or onDestroy sees a null listener
     * and does not report onClose a second time.
     */
    private void releaseListener() {
        if (listenerKey != null)
            listeners.remove(listenerKey);
        listener = null;
    }

    /**
     * 启动GiftDisplayActivity
     */
    public static void start(Context context, GiftEntity entity, ArrayList entities, GiftListener listener) {
        Intent intent = new Intent(context, GiftDisplayActivity.class);
        // With no gift, no activity is started and the caller gets onError at once instead.
        if (entity != null) {
            intent.putExtra("KEY_GIFT", entity);
            if (listener != null) {
                // The key is the current time in milliseconds as decimal text; onCreate reads it
                // back from KEY_LISTENER.
                String str = String.valueOf(System.currentTimeMillis());
                listeners.put(str, listener);
                intent.putExtra("KEY_LISTENER", str);
            }
            intent.putParcelableArrayListExtra("KEY_GIFT_LIST", entities);
            // Starting an activity from a non-Activity context such as an application or service
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        if (listener != null)
            listener.onError("No Gift to display");
    }

    /**
     * Matches by equals against the shared AppWallManager list rather than by reference, because
     * the entity here came out of an Intent; only the first match is marked.
     */
    private static void markGiftRead(GiftEntity entity) {
        GiftList group = AppWallManager.getInstance().getGifts();
        if (entity == null || group == null)
            return;
        for (GiftEntity item : group.getGifts()) {
            if (item.equals(entity)) {
                item.setRead(true);
                break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // finish can run before onDestroy; releasing here leaves listener null, so onDestroy skips
        // its own onClose.
        if (listener != null) {
            listener.onClose();
            releaseListener();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AdvViewIds.gift_display_close) {
            finish();
        } else if (v.getId() == AdvViewIds.gift_display_buy
                || v.getId() == AdvViewIds.gift_display_image
                || v.getId() == AdvViewIds.gift_display_title
                || v.getId() == AdvViewIds.gift_display_gift_price
                || v.getId() == AdvViewIds.gift_display_download) {
            // The gift is marked read and onClose is reported through finish before GiftLauncher
            // opens the gift.
            markGiftRead(gift);
            finish();
            GiftLauncher.open(this, gift, null);
        } else {
            // Any other clicked view is a row child set up in onCreate, whose tag holds its
            // GiftEntity.
            GiftEntity tag = (GiftEntity) v.getTag();
            markGiftRead(tag);
            finish();
            GiftLauncher.open(this, tag, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            gift = intent.getParcelableExtra("KEY_GIFT");
            giftList = intent.getParcelableArrayListExtra("KEY_GIFT_LIST");
            listenerKey = intent.getStringExtra("KEY_LISTENER");
            // A missing or already released key leaves listener null, and then no events are
            // reported.
            if (listenerKey != null)
                listener = (GiftListener) listeners.get(listenerKey);
        }
        boolean exist = gift != null;
        // Without a gift, the caller hears onError, the listener entry is freed and the page
        // closes before any layout is inflated.
        if (!exist) {
            if (listener != null) {
                listener.onError("No Gift to display");
                releaseListener();
            }
            finish();
            return;
        } else {
            setContentView(AdvLayouts.gift_display_layout);
            ImageView imageView = (ImageView) findViewById(AdvViewIds.gift_display_image);
            TextView giftTitle = (TextView) findViewById(AdvViewIds.gift_display_title);
            TextView giftPrice = (TextView) findViewById(AdvViewIds.gift_display_gift_price);
            giftTitle.setText(gift.getTitle());
            giftPrice.setText(PriceFormatter.format(this, gift.getPrice()));
            GiftImageLoader.load(imageView, gift.getPoster());
            imageView.setOnClickListener(this);
            giftTitle.setOnClickListener(this);
            giftPrice.setOnClickListener(this);
            findViewById(AdvViewIds.gift_display_download).setOnClickListener(this);
            TextView buyButton = (TextView) findViewById(AdvViewIds.gift_display_buy);
            ViewUtil.setBackground(buyButton, DrawableUtils.roundedBackground(DensityUtils.dp2px(this, 100), getResources().getColor(AdvColors.gift_page_back)));
            buyButton.setOnClickListener(this);
            // The icon is a square of the text size plus 4sp: with 42px text and 4sp as 12px it is
            // 54x54 px. setBounds is needed because setCompoundDrawables uses the drawable's
            // bounds as given.
            int padding = DensityUtils.sp2px(this, 4);
            int size = (int) (buyButton.getTextSize() + padding);
            Drawable drawable = getResources().getDrawable(AdvDrawables.gift_page_buy_icon);
            drawable.setBounds(0, 0, size, size);
            buyButton.setCompoundDrawables(drawable, null, null, null);
            TextView closeButton = (TextView) findViewById(AdvViewIds.gift_display_close);
            closeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            closeButton.setOnClickListener(this);
            ViewGroup giftContainer = (ViewGroup) findViewById(AdvViewIds.gift_display_gift_container);
            // Each child of the container is one slot. Slots past the end of the list are made
            // INVISIBLE, so they keep their space: 5 slots and 3 gifts leave slots 3 and 4 blank.
            int count = giftList.size();
            int childCount = giftContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (i >= count) {
                    giftContainer.getChildAt(i).setVisibility(View.INVISIBLE);
                } else {
                    GiftEntity giftEntity = (GiftEntity) giftList.get(i);
                    View child = giftContainer.getChildAt(i);
                    ImageView itemImage = (ImageView) child.findViewById(AdvViewIds.gift_display_gift_image);
                    TextView itemTitle = (TextView) child.findViewById(AdvViewIds.gift_display_gift_title);
                    itemTitle.setText(giftEntity.getTitle());
                    GiftImageLoader.load(itemImage, giftEntity.getIcon());
                    // onClick reads this tag back to know which gift was tapped.
                    child.setTag(giftEntity);
                    child.setOnClickListener(this);
                }
            }
            // onShow fires only after the whole page is bound.
            if (listener != null)
                listener.onShow();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // A rotation recreates the page, which looks the listener up again: it stays registered.
        if (listener != null && !isChangingConfigurations()) {
            listener.onClose();
            releaseListener();
        }
        super.onDestroy();
    }
}

package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;

import app.shop.BackgroundShopFragment;
import app.shop.CollageTemplateFragment;
import app.shop.DecorateShopFragment;
import app.shop.FrameShopFragment;
import app.shop.StickerShopFragment;
import app.shop.TextShopFragment;
import media.album.photo.gallery.R;

/**
 * The resource shop: one page a resource type (collage templates, stickers, text fonts,
 * decorations, backgrounds, frames), opened on the page of the type asked for. A resource the user
 * picks goes back to the screen that opened the shop as the result: a frame under "key_use_frame",
 * a downloaded group under "key_use_group" (its name; its type under "key_use_type": 0 background,
 * 1 sticker, 2 decoration), a font under "key_use_font", a collage template under
 * "key_use_template" (its index in TemplateHelper's list).
 */
public class ShopActivity extends BaseActivity {
    public static final int TYPE_TEMPLATE = 0;
    public static final int TYPE_STICKER = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_DECORATE = 3;
    public static final int TYPE_BACKGROUND = 4;
    public static final int TYPE_FRAME = 5;
    private static final int[] TAB_NAMES = {R.string.e4b_tab_template, R.string.e4b_tab_sticker, R.string.e4b_tab_text,
            R.string.e4b_tab_decorate, R.string.e4b_tab_background, R.string.e4b_tab_frame};
    private static final String KEY_FROM = "key_from";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_FROM_HOME = "key_from_home";
    private LinearLayout tabs;
    private int type = -1;

    public static Intent intent(Activity activity, int from, int type, boolean fromHome) {
        return new Intent(activity, ShopActivity.class).putExtra(KEY_FROM, from).putExtra(KEY_TYPE, type)
                .putExtra(KEY_FROM_HOME, fromHome);
    }

    /** Opens the shop's page of resources of type for the editor from; the pick comes to requestCode. */
    public static void open(Fragment fragment, int from, int type, boolean fromHome, int requestCode) {
        fragment.startActivityForResult(intent(fragment.requireActivity(), from, type, fromHome), requestCode);
    }

    public static void open(Activity activity, int from, int type, boolean fromHome, int requestCode) {
        activity.startActivityForResult(intent(activity, from, type, fromHome), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        findViewById(R.id.shopBack).setOnClickListener(v -> onBackPressed());
        tabs = findViewById(R.id.shopTabs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        for (int i = 0; i < TAB_NAMES.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(TAB_NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int page = i;
            tab.setOnClickListener(v -> showPage(page));
            tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showPage(getIntent().getIntExtra(KEY_TYPE, TYPE_FRAME));
    }

    /** Shows the page of resources of type (TYPE_*); its tab is marked. */
    public void showPage(int page) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == page);
            tab.setTextColor(ContextCompat.getColor(this, i == page ? R.color.e4b_tab_selected : R.color.e4b_tab_text));
        }
        if (page == type) {
            return;
        }
        type = page;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("page" + page);
        if (fragment == null) {
            fragment = page == TYPE_TEMPLATE ? new CollageTemplateFragment() : page == TYPE_STICKER ? new StickerShopFragment()
                    : page == TYPE_TEXT ? new TextShopFragment() : page == TYPE_DECORATE ? new DecorateShopFragment()
                    : page == TYPE_BACKGROUND ? new BackgroundShopFragment() : new FrameShopFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.shopContainer, fragment, "page" + page).commitNow();
    }

    /** The user picked this frame: it goes back to the editor. */
    public void useFrame(FrameBean.Frame frame) {
        setResult(RESULT_OK, new Intent().putExtra("key_use_frame", frame));
        finish();
    }

    /** The user chose to use the downloaded group name of groupType (0 background, 1 sticker, 2 decoration). */
    public void useResourceGroup(int groupType, String name) {
        setResult(RESULT_OK, new Intent().putExtra("key_use_group", name).putExtra("key_use_type", groupType));
        finish();
    }

    /** The user picked a downloaded font. */
    public void selectFont(FontEntity font) {
        setResult(RESULT_OK, new Intent().putExtra("key_use_font", font));
        finish();
    }

    /** The user picked a collage layout. */
    public void onTemplateSelected(Template template) {
        setResult(RESULT_OK, new Intent().putExtra("key_use_template", TemplateHelper.get().getAllTemplates().indexOf(template)));
        finish();
    }
}

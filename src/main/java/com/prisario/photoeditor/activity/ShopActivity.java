package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FrameBean;

import app.shop.FrameShopFragment;
import media.album.photo.gallery.R;

/**
 * The resource shop: the downloadable resources of one type for the editor that opened it. A
 * resource the user picks goes back to that editor as the result. This build has the frames page
 * (type 5); it returns the frame under "key_use_frame".
 */
public class ShopActivity extends BaseActivity {
    public static final int TYPE_FRAME = 5;
    private static final String KEY_FROM = "key_from";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_FROM_HOME = "key_from_home";

    /** Opens the shop's page of resources of type for the editor from; the pick comes to requestCode. */
    public static void open(Fragment fragment, int from, int type, boolean fromHome, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), ShopActivity.class).putExtra(KEY_FROM, from)
                .putExtra(KEY_TYPE, type).putExtra(KEY_FROM_HOME, fromHome), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        findViewById(R.id.shopBack).setOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null && getIntent().getIntExtra(KEY_TYPE, TYPE_FRAME) == TYPE_FRAME) {
            getSupportFragmentManager().beginTransaction().add(R.id.shopContainer, new FrameShopFragment()).commit();
        }
    }

    /** The user picked this frame: it goes back to the editor. */
    public void useFrame(FrameBean.Frame frame) {
        setResult(RESULT_OK, new Intent().putExtra("key_use_frame", frame));
        finish();
    }
}

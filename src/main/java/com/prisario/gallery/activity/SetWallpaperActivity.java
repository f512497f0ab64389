/*
 * Sets a gallery item as the device wallpaper after showing it full size. The static starters put
 * the item and a WallpaperManager flag mask into the intent. initData reads them back and closes
 * the screen at once when the item is missing, and initView shows the picture and wires the back
 * and apply buttons. onClick decodes the bitmap and applies it on a background thread, then
 * reports the outcome and either finishes or re-enables the button.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import executor.BackgroundExecutor;
import loader.ImageLoader;
import media.album.photo.gallery.R;
import util.ToastUtils;

/**
 * Shows a photo as it will look as wallpaper and sets it on the home screen, the lock screen or
 * both (which the caller chose), turned as the gallery shows it.
 */
public class SetWallpaperActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys: one holds the parcelable item, the other holds the WallpaperManager flag
     * mask.
     */
    private static final String EXTRA_IMAGE = "image";
    private static final String EXTRA_WHICH = "which";
    private ImageEntity image;
    /**
     * The mask is FLAG_SYSTEM, FLAG_LOCK, or both ORed together; it is only passed to the system
     * from API 24 (see onClick).
     */
    private int which;

    public static void startHomeWallpaper(Activity activity, ImageEntity entity) {
        start(activity, entity, WallpaperManager.FLAG_SYSTEM);
    }

    public static void startLockWallpaper(Activity activity, ImageEntity entity) {
        start(activity, entity, WallpaperManager.FLAG_LOCK);
    }

    public static void startBothWallpaper(Activity activity, ImageEntity entity) {
        // The two flags ORed form one mask, so a single setBitmap call updates both screens.
        start(activity, entity, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
    }

    private static void start(Activity activity, ImageEntity entity, int which) {
        activity.startActivity(new Intent(activity, SetWallpaperActivity.class)
                .putExtra(EXTRA_IMAGE, entity).putExtra(EXTRA_WHICH, which));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_wallpaper;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        image = getIntent().getParcelableExtra(EXTRA_IMAGE);
        // A missing flag falls back to the home screen only (FLAG_SYSTEM).
        which = getIntent().getIntExtra(EXTRA_WHICH, WallpaperManager.FLAG_SYSTEM);
        // Without an item there is nothing to show or apply, so the screen closes at once.
        if (image == null) {
            finish();
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        super.initView(contentView, savedInstanceState);
        ImageLoader.display(this, image, (ImageView) findViewById(R.id.wallpaperImage));
        findViewById(R.id.wallpaperBack).setOnClickListener(this);
        findViewById(R.id.wallpaperApply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wallpaperBack) {
            finish();
            return;
        }
        // The apply button is disabled so another tap cannot start a second set while this one
        // runs; it is turned back on only after a failure.
        v.setEnabled(false);
        BackgroundExecutor.getInstance().execute(() -> {
            boolean done;
            try {
                Bitmap bitmap = ImageLoader.loadBitmap(this, image);
                WallpaperManager manager = WallpaperManager.getInstance(this);
                // The setBitmap overload that takes a flag mask exists from API 24; older systems
                // set the home wallpaper only and ignore which. The null crop rectangle uses the
                // whole bitmap, and true allows backup.
                if (Build.VERSION.SDK_INT >= 24) {
                    manager.setBitmap(bitmap, null, true, which);
                } else {
                    manager.setBitmap(bitmap);
                }
                done = true;
            } catch (Exception e) {
                done = false;
            }
            ToastUtils.show(this, done ? R.string.j2_wallpaper_set : R.string.j2_wallpaper_failed);
            // Copied into an effectively final local so the UI lambda can read it, because done is
            // assigned in more than one branch.
            boolean finished = done;
            // finish and setEnabled touch the UI, so they run on the main thread.
            runOnUiThread(() -> {
                if (finished) {
                    finish();
                } else {
                    v.setEnabled(true);
                }
            });
        });
    }
}

/*
 * Settings screen whose switches mirror preferences held by MyApplication.photoManager. onStart
 * reloads every switch and the slide-time text from the manager each time the screen becomes
 * visible. Each tap flips a switch and writes the new value straight back. Leaving, through the
 * back key or the settings_back view, always returns RESULT_OK with key_include_video telling the
 * caller whether the album content should reload.
 */
package com.samsung.photodesk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.samsung.photodesk.activity.base.BaseActivity;
import com.samsung.photodesk.activity.base.MyApplication;
import com.samsung.photodesk.dialog.SlideTimeDialog;
import com.samsung.photodesk.dialog.ThemeDialog;

import media.album.photo.gallery.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView includeVideoButton, smallImageButton, shootTimeButton, shootAddressButton;
    /**
     * Set by toggling either include-video or small-image and never reset, so toggling a switch
     * twice still reports true.
     */
    private boolean videoSettingChanged;

    TextView slideTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        applyActionBarHeight();
        findViewById(R.id.settings_back).setOnClickListener(this);
        findViewById(R.id.settings_update_theme).setOnClickListener(this);
        findViewById(R.id.settings_slide_banner).setOnClickListener(this);
        slideTimeText = (TextView) findViewById(R.id.settings_slide_time);
        includeVideoButton = (ImageView) findViewById(R.id.settings_include_video);
        smallImageButton = (ImageView) findViewById(R.id.settings_small_image);
        shootTimeButton = (ImageView) findViewById(R.id.settings_shoot_time);
        shootAddressButton = (ImageView) findViewById(R.id.settings_shoot_address);
        includeVideoButton.setOnClickListener(this);
        smallImageButton.setOnClickListener(this);
        shootTimeButton.setOnClickListener(this);
        shootAddressButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on every start, so values changed elsewhere while this screen was stopped are
        // shown.
        slideTimeText.setText(getString(R.string.setting_slide_time_value, MyApplication.photoManager.getSlideTime()));
        includeVideoButton.setSelected(MyApplication.photoManager.isIncludeVideo());
        smallImageButton.setSelected(MyApplication.photoManager.isSmallImage());
        shootTimeButton.setSelected(MyApplication.photoManager.isShowShootTime());
        shootAddressButton.setSelected(MyApplication.photoManager.isShowShootAddress());
    }

    /**
     * Both the system back key and settings_back end here, so the caller always gets RESULT_OK
     * together with the flag.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        intent.putExtra("key_include_video", videoSettingChanged);
        setResult(RESULT_OK, intent);
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.settings_back:
                onBackPressed();
                break;
            case R.id.settings_update_theme:
                final ThemeDialog updateThemeFragment = new ThemeDialog();
                updateThemeFragment.show(getSupportFragmentManager(), null);
                break;
            case R.id.settings_slide_banner:
                // The slide-time dialog reports through a SlideTimeCallback built on this
                // activity.
                final SlideTimeDialog slideTimeFragment = SlideTimeDialog.newInstance(2);
                slideTimeFragment.setListener(new SlideTimeCallback(this));
                slideTimeFragment.show(getSupportFragmentManager(), null);
                break;
            case R.id.settings_include_video: {
                final boolean select = !includeVideoButton.isSelected();
                includeVideoButton.setSelected(select);
                MyApplication.photoManager.setIncludeVideo(select);
                videoSettingChanged = true;
            }
                break;
            case R.id.settings_small_image: {
                final boolean select = !smallImageButton.isSelected();
                smallImageButton.setSelected(select);
                MyApplication.photoManager.setSmallImage(select);
                // The small-image switch also raises videoSettingChanged, so it too makes the
                // caller reload.
                videoSettingChanged = true;
            }
                break;
            case R.id.settings_shoot_time: {
                final boolean select = !shootTimeButton.isSelected();
                shootTimeButton.setSelected(select);
                MyApplication.photoManager.setShowShootTime(select);
            }
                break;
            case R.id.settings_shoot_address: {
                final boolean select = !shootAddressButton.isSelected();
                shootAddressButton.setSelected(select);
                MyApplication.photoManager.setShowShootAddress(select);
            }
                break;
        }
    }
}

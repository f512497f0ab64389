/*
 * Hosts two pages, AlbumListFragment and ImageListPage, in a tabbed pager for picking a photo.
 * Without storage access it requests permissions under code 2000, and once access is granted it
 * reloads MediaRepository so the pages get data. A result from PickImageActivity under request 5
 * is passed back to this activity's caller and the screen ends. Theme colours are applied to the
 * tab strip, and every page is detached when the activity is destroyed.
 */
package com.prisario.gallery.activity;

import app.dialog.DialogHelper;
import app.event.RefreshEvent;
import app.event.MainThreadEventBus;
import app.gallery.page.AlbumListFragment;
import app.gallery.page.BasePage;
import app.gallery.page.ImageListPage;
import media.album.photo.gallery.R;
import data.MediaRepository;

import android.content.Intent;

import permission.PermissionChecker;
import permission.PermissionRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import theme.Theme;
import theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import theme.ThemeConfig;

import gallery.adapter.ItemPagerAdapter;

public class PickPhotoActivity extends BaseActivity {

    private PagerSlidingTabStrip tabs;
    private MyViewPager viewPager;
    private List fragments;

    @Override
    protected int getLayoutId() {
        return R.layout.i_activity_pick_photo;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        ((CustomToolbarLayout) findViewById(R.id.toolbar_view)).setup(this, R.string.import_pick_photo);
        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.view_pager);
        setupPages();
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    private void setupPages() {
        AlbumListFragment albumListPage = new AlbumListFragment(this);
        ImageListPage imageListPage = new ImageListPage(this);
        fragments = new ArrayList(2);
        fragments.add(albumListPage);
        fragments.add(imageListPage);
        // ItemPagerAdapter pairs titles with pages by index, so their order must match fragments.
        List titles = new ArrayList(2);
        titles.add(getString(R.string.tab_photos));
        titles.add(getString(R.string.tab_albums));
        ItemPagerAdapter adapter = new ItemPagerAdapter(fragments, titles);
        // A limit of 2 keeps both pages alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);
        // Permissions are requested only when they are missing and, on Android 11 and later,
        // all-files access is not granted either.
        if (!PermissionChecker.hasPermissions(this, getRequiredPermissions())
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !Environment.isExternalStorageManager())) {
            PermissionChecker.requestPermissions(new PermissionRequest.PermissionRequestBuilder(this, 2000, getRequiredPermissions()).setRationale(DialogHelper.createDefaultAlert(this)).build());
        } else {
            MediaRepository.getInstance().reload();
        }
    }

    @Override
    public void onPermissionResult(int requestCode, List permissions) {

        // On API 34 and later a visual-media or legacy media grant is enough; RefreshEvent is
        // posted before the reload. With no usable grant the base class decides.
        if (Build.VERSION.SDK_INT >= 34 &&
                (PermissionChecker.hasPermissions(this, VISUAL_MEDIA_PERMISSION) || PermissionChecker.hasPermissions(this, MEDIA_PERMISSIONS_LEGACY))) {
            MainThreadEventBus.getInstance().post(new RefreshEvent());
            MediaRepository.getInstance().reload();
        } else if (PermissionChecker.hasPermissions(this, getRequiredPermissions())) {
            MediaRepository.getInstance().reload();
        } else {
            super.onPermissionResult(requestCode, permissions);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeConfig themeResources = (ThemeConfig) theme;
        this.tabs.setIndicatorColor(themeResources.getIndicatorColor());
        this.tabs.setTextColors(themeResources.getTabColor(), themeResources.getTabColor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked result is forwarded unchanged and the activity ends.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            AndroidUtil.end(this);
        } else if (requestCode == 2000) {
            // Without permission on return under 2000, the picker closes.
            if (PermissionChecker.hasPermissions(this, getRequiredPermissions())) {
                MediaRepository.getInstance().reload();
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // fragments is filled in setupPages, which initView always calls.
        Iterator it = fragments.iterator();
        while (it.hasNext()) {
            ((BasePage) it.next()).detach();
        }
        super.onDestroy();
    }

    /**
     * The base permission request is turned off because setupPages does its own.
     */
    @Override
    protected boolean needsPermissionRequest() {
        return false;
    }
}

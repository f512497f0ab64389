/*
 * Hosts a single story panel inside the memory container, under a custom toolbar whose more button
 * opens a popup with storage permission and settings entries. The panel is created and attached in
 * initView and detached in onDestroy. Back is offered first to the preview layout. When this is
 * the only activity left, back also starts the app's launch activity before finishing. A theme
 * change rebuilds the options menu.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.view.CustomToolbarLayout;

import app.menu.MenuItem2;
import app.menu.MenuPopupBase;
import app.menu.MoreMenuPopup;

import app.gallery.page.StoryFragment;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import theme.Theme;

import app.util.AppHolder;

import java.util.ArrayList;
import java.util.List;

public class MemoryActivity extends BasePreviewActivity implements MenuPopupBase.MenuItemListener {
    /**
     * Null until initView runs, which is why onDestroy checks it before detaching.
     */
    private StoryFragment memoryPanel;
    private CustomToolbarLayout toolbar2;

    /**
     * Entries for the more popup; onMenuItemClick tells them apart by their string resource ids,
     * so a new entry needs a matching branch there.
     */
    @Override
    public List<MenuItem2> getGroups() {
        ArrayList<MenuItem2> arrayList = new ArrayList<>();
        arrayList.add(MenuItem2.create(StringRes.storagePermission));
        arrayList.add(MenuItem2.create(StringRes.settings));
        return arrayList;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityMemory;
    }

    @Override
    public void onBackPressed() {
        if (this.previewLayout != null) {
            // An open preview consumes the back press and the activity stays.
            if (this.previewLayout.handleBack()) {
                return;
            }
        }
        // Opened as the only activity: bring up the launcher activity before leaving
        if (AppHolder.getInstance().getActivityCount() <= 1) {
            try {
                // Exceptions from building or starting the launch intent are printed and ignored,
                // so the back press still finishes this activity.
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu is left empty; returning true still lets it be shown.
        menu.clear();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (this.memoryPanel != null) {
            this.memoryPanel.detach();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == ResourceIds.menuMore) {
            // The popup is anchored to the more button's view; if the toolbar's menu view lacks
            // it, nothing is shown.
            View menuView = toolbar2.getMenuView().findViewById(ResourceIds.menuMore);
            if (menuView != null) {
                new MoreMenuPopup(this, this).show(menuView);
            }
        }
        // Every item is reported as handled, including ones this method ignores.
        return true;
    }

    @Override
    public void onMenuItemClick(MenuItem2 menuItem2, View view) {
        if (menuItem2.getId() == StringRes.storagePermission) {
            requestStoragePermission();
        } else if (menuItem2.getId() == StringRes.settings) {
            SettingActivity.start(this);
        }
    }

    @Override
    protected void initView(View inflateRoot, Bundle savedInstanceState) {
        super.initView(inflateRoot, savedInstanceState);
        // toolbar2 is set only here; onOptionsItemSelected dereferences it.
        toolbar2 = (CustomToolbarLayout) findViewById(ResourceIds.toolbarLayout);
        toolbar2.setup(this, StringRes.memoryTitle);
        ViewGroup contain = (ViewGroup) findViewById(ResourceIds.memoryContainer);
        memoryPanel = new StoryFragment(this);
        memoryPanel.attach(contain);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Recreates the options menu so it is rebuilt under the new theme.
        invalidateOptionsMenu();
    }
}

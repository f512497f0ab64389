/*
 * Startup screen that checks media permissions before anything else. Once access is there, it
 * initializes ads once per process, reloads the media repository and posts a delayed message to
 * its own WelcomeHandler. When that message fires, WelcomeHandler shows an interstitial and then
 * calls launchMainActivity, which starts MainActivity and ends this screen. A denied request
 * closes the whole app instead. The handler is cleared both before moving on and in onDestroy.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.album.AdManager;
import app.util.AppHolder;
import util.WindowHelper;
import data.MediaRepository;
import app.permission.PermissionNames;
import permission.PermissionChecker;
import app.permission.request.PermissionRequester;
import app.permission.rationale.RationaleHandler;
import app.ids.ResourceIdsGroupOne;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseGalleryActivity {

    /**
     * Bound to the main looper and holding this activity, so any pending messages are removed in
     * onDestroy.
     */
    private final Handler handler = new WelcomeHandler(this, Looper.getMainLooper());

    /**
     * Chosen once at class load from the API level and used by requestPermissions.
     */
    private static List permissionList;

    // Runtime permissions requested at startup, depending on the API level
    static {
        if (Build.VERSION.SDK_INT >= 34) {
            permissionList = new ArrayList();
            permissionList.add(PermissionNames.visualUserSelected());
            permissionList.add(PermissionNames.readImages());
            permissionList.add(PermissionNames.readVideo());
            permissionList.add(PermissionNames.mediaLocation());
        } else if (Build.VERSION.SDK_INT == 33) {
            permissionList = new ArrayList();
            permissionList.add(PermissionNames.readImages());
            permissionList.add(PermissionNames.readVideo());
            permissionList.add(PermissionNames.mediaLocation());
        } else if (Build.VERSION.SDK_INT >= 30) {
            permissionList = new ArrayList();
            permissionList.add(PermissionNames.readExternalStorage());
            permissionList.add(PermissionNames.writeExternalStorage());
            permissionList.add(PermissionNames.mediaLocation());
        } else {
            permissionList = new ArrayList();
            permissionList.add(PermissionNames.readExternalStorage());
            permissionList.add(PermissionNames.writeExternalStorage());
        }
    }

    @Override
    protected boolean needsPermissionRequest() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onRefreshDone(int i, List list) {
    }

    /**
     * Missing permissions are reported in denied. For example, on API 34 with read-images denied
     * but user-selected access granted, the app still goes on to the main screen.
     */
    private void requestPermissions() {
        PermissionRequester.with(this)
                .permissions(permissionList)
                .rationale(new RationaleHandler())
                .onResult((granted, denied) -> {
                    // On API 34+ partial access to selected media is enough to continue
                    if (!denied.isEmpty() && !(Build.VERSION.SDK_INT >= 34 && granted.contains(PermissionNames.visualUserSelected()))) {
                        onPermissionDenied();
                    } else {
                        proceedToMain();
                    }
                });
    }

    /**
     * Checks in order: all-files access grants at once on API 30+; on 34+ either the legacy media
     * set or the visual-selection set is enough; below 34 every required permission must be held.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
            onPermissionsGranted();
            return;
        }
        if (Build.VERSION.SDK_INT >= 34) {
            if (!PermissionChecker.hasPermissions(this, BaseActivity.MEDIA_PERMISSIONS_LEGACY)
                    && !PermissionChecker.hasPermissions(this, BaseActivity.VISUAL_MEDIA_PERMISSION)) {
                requestPermissions();
                return;
            } else {
                onPermissionsGranted();
                return;
            }
        }
        if (!PermissionChecker.hasPermissions(this, BaseActivity.getRequiredPermissions())) {
            requestPermissions();
            return;
        }
        onPermissionsGranted();
    }

    /**
     * Ends every activity of the task and then exits the app.
     */
    protected void onPermissionDenied() {
        finishAffinity();
        AppHolder.getInstance().exit();
    }

    protected void proceedToMain() {
        onPermissionsGranted();
    }

    @Override
    protected void initView(final View view, Bundle bundle) {
        super.initView(view, bundle);
        checkPermissions();
    }

    public void onDataLoaded(int i, List list) {
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.welcomeLayout;
    }

    @Override
    protected boolean isEntryActivity() {
        return true;
    }

    /**
     * The AppHolder flag makes ad setup run once per process, while the media reload runs on every
     * call. The 1500 ms delayed message is what leads on to the main screen.
     */
    private void onPermissionsGranted() {
        if (!AppHolder.getInstance().isInitialized()) {
            AdManager.attachAds(getApplicationContext());
            AdManager.initAds(getApplicationContext());
            AppHolder.getInstance().setInitialized(true);
        }
        MediaRepository.getInstance().reload();
        handler.sendEmptyMessageDelayed(10086, 1500L);
    }

    /**
     * Drops any still-pending delayed message before starting MainActivity and ending this screen.
     */
    private void gotoMainActivity() {
        handler.removeCallbacksAndMessages(null);
        AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    /**
     * Package-level bridge that lets WelcomeHandler reach the private gotoMainActivity.
     */
    static void launchMainActivity(WelcomeActivity activity) {
        activity.gotoMainActivity();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected boolean initData(Bundle bundle) {
        WindowHelper.applyInsets(this);
        // When this screen is not the task root, it ends itself at once and skips hiding the
        // system UI and the base setup.
        if (!isTaskRoot()) {
            AndroidUtil.end(this);
            return true;
        }
        hideSystemUi();
        return super.initData(bundle);
    }
}

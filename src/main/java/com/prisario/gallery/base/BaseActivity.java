/*
 * Gives the gallery's screens shared behaviour: versioned media and camera permission requests,
 * status and navigation bar styling that follows the current theme, a registry of open dialogs and
 * sheets, and the naming, renaming and note dialogs for albums, groups and images. Edits validate
 * the typed name on the UI thread, write through HideDBManager on BackgroundExecutor, then return
 * to the UI thread to call the caller's callback and post AlbumDataChangeEvent. Moves into private
 * storage go through ImageActions.moveToPrivate. A PendingTask kept in StateStorage under the
 * activity's hashCode lets a move or delete resume in onResume or onActivityResult. onBeforeCreate
 * records targetSdk before onContentCreated requests permissions, because getRequiredPermissions
 * reads it.
 */
package com.prisario.gallery.base;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.callback.GroupPickerCallback;
import app.callback.DialogCallback;
import app.callback.AlbumNameInputCallback;
import callbacks.RenameCallback;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.LockActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import theme.ThemeConfig;

import app.data.HideDBManager;
import data.MediaRepository;

import app.database.AlbumDataManager;

import app.alert.AlertHelper;

import app.dialog.DialogHelper;
import app.dialog.NameInputDialog;
import app.dialog.TextInputDialog;

import app.event.AlbumDataChangeEvent;
import app.event.ConfigChangeEvent;
import app.event.ImageIndexEvent;
import app.event.LockPrivateEventBus;
import app.event.MainThreadEventBus;
import app.event.RefreshEvent;

import app.album.AlbumHelper;
import app.common.AlbumNameHelper;
import app.album.AdManager;

import executor.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lifecycle.ActivityLifecycleHelper;

import gallery.group.GroupClickListener;

import locale.LocaleHelper;

import app.common.GallerySettings;
import app.common.ImageActions;

import app.ids2.DialogResIds;

import permission.PermissionChecker;
import permission.PermissionRequest;

import popup.DismissableDialog;

import app.ids.ResourceIds;
import app.ids.StringRes;

import app.storage.StorageAccess;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

import startup.AppInitializer;
import app.base.BaseDialog;
import ui.BaseSheet;

import app.util.AppHolder;
import app.util.FileUtils;
import util.KeyboardUtils;
import app.util.ListUtil;
import utils.StateStorage;
import util.StatusBarUtils;
import util.ToastUtils;

/**
 * Subclasses override the hook methods (shouldRegisterBus, shouldRegisterEvents,
 * needsPermissionRequest, skipLockCheck, isBackgroundCapable and the list getters) to change what
 * the shared lifecycle code does.
 */
public abstract class BaseActivity extends BActivity
        implements PermissionChecker.PermissionCallbacks, ThemeListener {
    /**
     * Holds the context handed to attachBaseContext before LocaleHelper wraps it, so it is the
     * unwrapped context.
     */
    public Context baseContext;
    public int state;
    /**
     * Used both to ask for the camera (request code 1999) and to check the grant when that request
     * returns.
     */
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * getRequiredPermissions picks one of the four versioned sets below from the device API level
     * and targetSdk.
     */
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] STORAGE_PERMISSIONS_R30 = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION};
    private static final String[] MEDIA_PERMISSIONS_33 = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION};
    /**
     * Returned on API 34 and later; it adds the user-selected partial grant to the full image and
     * video permissions.
     */
    public static final String[] MEDIA_PERMISSIONS_34 = {Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION};
    /**
     * Checked alone on API 34+ so that a partial "selected photos" grant counts as enough, just as
     * MEDIA_PERMISSIONS_LEGACY does for a full grant.
     */
    public static final String[] VISUAL_MEDIA_PERMISSION = {Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
    public static final String[] MEDIA_PERMISSIONS_LEGACY = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION};
    /**
     * Null until onContentCreated creates it, which is why onPause and onResume check for null
     * first.
     */
    private ActivityLifecycleHelper lifecycleHelper;
    /**
     * Listener of the most recent requestStorageAccess or processGroupSelection call. The
     * completion lambda reads this field when it runs, so a newer call replaces the listener that
     * an earlier, still-running move will call.
     */
    private BaseActivity.OnDoneListener callback;
    /**
     * Weak reference, so registering a popup here does not keep it alive once nothing else refers
     * to it.
     */
    private WeakReference popupRef;
    /**
     * Static and set from the application info in onBeforeCreate. Until then it is 0, so on an API
     * 33 device getRequiredPermissions falls through to the R30 storage set.
     */
    private static int targetSdk;
    /**
     * Starts true in the constructor. When false, applyThemeBars leaves the system bars alone.
     */
    private boolean statusBarEnabled;
    /**
     * Most recent album-name dialog, set by requestImagesPermission's new-album path and by
     * showAddPrivacyDialog.
     */
    private TextInputDialog currentDialog;
    /**
     * Both lists are created lazily by addDialog and addSheet and stay null until the first add.
     * Entries are kept in the order added, so getTopDialog takes the last one.
     */
    private List dialogs;
    private List sheets;

    public BaseActivity() {
        this.statusBarEnabled = true;
    }

    /**
     * Example: an API 33 device running an app that targets 32 fails the second test (targetSdk <
     * 33) and gets STORAGE_PERMISSIONS_R30; an API 29 device gets STORAGE_PERMISSIONS.
     */
    public static String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= 34) {
            return MEDIA_PERMISSIONS_34;
        } else if (Build.VERSION.SDK_INT == 33 && targetSdk >= 33) {
            return MEDIA_PERMISSIONS_33;
        } else {
            return Build.VERSION.SDK_INT >= 30 ? STORAGE_PERMISSIONS_R30 : STORAGE_PERMISSIONS;
        }
    }

    /**
     * Static accessors let the anonymous callbacks inside requestImagesPermission read and write
     * currentDialog on the outer activity.
     */
    static TextInputDialog getCurrentDialog(BaseActivity activity) {
        return activity.currentDialog;
    }

    static void setCurrentDialog(BaseActivity activity, TextInputDialog dialog) {
        activity.currentDialog = dialog;
    }

    /**
     * Takes the status bar colour from the current theme and makes the navigation bar colour 0.
     * The light-navigation flag follows the theme's isDarkNavigation, so the current theme must be
     * a ThemeConfig or the cast fails.
     */
    public void applyThemeBars() {
        if (!this.isStatusBarEnabled()) {
            return;
        }
        StatusBarUtils.setStatusBarColor(this, ThemeManager.getInstance().getCurrentTheme().getStatusBarColor(), true);
        this.setNavigationBarColor2(0, ((ThemeConfig) ThemeManager.getInstance().getCurrentTheme()).isDarkNavigation());
    }

    public void moveImages(List list, ImageActions.ActionCallback callback) {
        this.moveImagesWithToast(list, false, callback);
    }

    /**
     * The list holds GroupEntity items, as the cast below shows. The callback and the success
     * toast run only when moveGroups succeeds; on failure only the optional toast runs.
     */
    public void moveImagesWithToast(final List list, final boolean showToast, final ImageActions.ActionCallback actionCallback) {
        BackgroundExecutor.getInstance().execute(() -> {
            // Expands the selected groups into the full set of groups that moveGroups needs next
            // to the originals.
            List groups = AlbumHelper.getInstance().flattenGroups(list);
            final boolean flag = HideDBManager.getInstance().moveGroups(list, groups);
            // An empty list skips the cache and parent updates even when moveGroups reports
            // success, because list.get(0) would throw.
            if (flag && !list.isEmpty()) {
                if (AlbumHelper.bucketList != null) {
                    // Removes the moved groups from the shared bucket cache. The match is by
                    // contains, so it uses the entities' equals.
                    ListUtil.removeIf(AlbumHelper.bucketList, entity -> list.contains(entity));
                }
                // Only the first item's parent id is used. A bare GroupEntity carrying just that
                // id is enough for updateGroups to refresh the former parent.
                List parentGroups = new ArrayList();
                GroupEntity groupEntity = new GroupEntity(1);
                groupEntity.setGroupId(((GroupEntity) list.get(0)).getParentId());
                parentGroups.add(groupEntity);
                HideDBManager.getInstance().updateGroups(parentGroups);
            }

            // Callbacks, toasts and the event are posted from the UI thread; the database work
            // above stays on the background thread.
            runOnUiThread(() -> {
                if (flag) {
                    if (actionCallback != null) {
                        actionCallback.onResult(true);
                    }

                    if (showToast) {
                        ToastUtils.show(this, StringRes.groupMoveSuccess);
                    }

                    MainThreadEventBus.getInstance().post(new AlbumDataChangeEvent());
                } else if (showToast) {
                    ToastUtils.show(this, DialogResIds.operationFailed);
                }

            });
        });
    }

    /**
     * Iterates over a copy, so the loop still works if removeDialog or removeSheet runs while a
     * dialog is being dismissed.
     */
    public void dismissAllDialogs() {
        if (this.dialogs != null) {
            for (Object o : new ArrayList(this.dialogs)) {
                ((BaseDialog) o).dismiss();
            }
        }

        if (this.sheets != null) {
            for (Object o : new ArrayList(this.sheets)) {
                ((BaseSheet) o).dismiss();
            }
        }

    }

    /**
     * Removes every entry that is the same object (==, not equals) as the sheet, using the
     * iterator so the list can change during the walk. It returns once the iterator is exhausted
     * and does nothing when the list was never created.
     */
    public void removeSheet(BaseSheet sheet) {
        List list = this.sheets;
        if (list != null) {
            Iterator iterator = list.iterator();

            while (true) {
                Object item;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    item = iterator.next();
                } while (item != sheet);
                iterator.remove();
            }
        }
    }

    /**
     * Same identity-based removal as removeSheet, applied to the dialog list.
     */
    public void removeDialog(BaseDialog dialog) {
        List list = this.dialogs;
        if (list != null) {
            Iterator iterator = list.iterator();

            while (true) {
                Object item;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    item = iterator.next();
                } while (item != dialog);
                iterator.remove();
            }
        }
    }

    /**
     * Passes list2 to ImageActions.moveToPrivate with no album name. Only on success is the first
     * list reported to AlbumDataManager.onImagesRemoved, off the UI thread, and the listener
     * called.
     */
    public void deleteImages(final List list, List list2, final BaseActivity.OnDoneListener listener, final DialogCallback... callbacks) {
        ImageActions.moveToPrivate(this, list2, null, (ImageActions.ActionCallback) flag -> {
            if (flag) {
                BackgroundExecutor.getInstance().execute(() -> AlbumDataManager.getInstance().onImagesRemoved(list));
                if (listener != null) {
                    listener.onDone();
                }
            }

        }, callbacks);
    }

    /**
     * Sets each item's album title before the same move as deleteImages. Items in
     * HideDBManager.bucketIdThird get the localized special title; all others reuse their own
     * album name.
     */
    public void deleteImagesWithTitles(final List list, List list2, final BaseActivity.OnDoneListener listener, final DialogCallback... callbacks) {
        for (final ImageEntity imageEntity : (List<ImageEntity>) list2) {
            if (imageEntity.getBucketId() == HideDBManager.bucketIdThird) {
                imageEntity.setAlbumTitle(this.getString(StringRes.specialAlbumTitle));
            } else {
                imageEntity.setAlbumTitle(imageEntity.getAlbumName());
            }
        }

        ImageActions.moveToPrivate(this, list2, null, (ImageActions.ActionCallback) flag -> {
            if (flag) {
                BackgroundExecutor.getInstance().execute(() -> AlbumDataManager.getInstance().onImagesRemoved(list));
                if (listener != null) {
                    listener.onDone();
                }
            }

        }, callbacks);
    }

    /**
     * When known albums exist, the user first picks or creates a target album through
     * requestImagesPermission. Otherwise the move starts at once with a null album name.
     */
    public void requestStorageAccess(List entities, BaseActivity.OnDoneListener listener, DialogCallback... callbacks) {
        this.callback = listener;
        if (AlbumHelper.albumList != null && !AlbumHelper.albumList.isEmpty()) {
            this.requestImagesPermission(entities, listener, callbacks);
        } else {
            this.processGroupSelection(null, entities, false, listener, callbacks);
        }

    }

    public void requestStorageAccessSimple(List entities, DialogCallback... dialogCallback) {

        this.requestStorageAccess(entities, null, dialogCallback);
    }

    /**
     * -4103 is the bitwise complement of 4102, so this clears exactly the bits that hideSystemUi
     * sets and keeps the rest.
     */
    public void showSystemUi() {
        View decorView = this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -4103);
    }

    /**
     * The base class setup runs before AppInitializer adds its own.
     */
    @Override
    public void setupApplication(Application application) {
        super.setupApplication(application);
        new AppInitializer().setupApplication(application);
    }

    /**
     * The three list getters return null here, so callers must handle null unless a subclass
     * overrides them.
     */
    public List getImageEntities() {
        return null;
    }

    public List getSelectedEntities() {
        return null;
    }

    public List getGroups() {
        return null;
    }

    /**
     * Request 1999 is the camera request from requestStoragePermission, and 2000 is the media
     * request from requestRequiredPermissions. Any other code is ignored here.
     */
    @Override
    public void onPermissionResult(int requestCode, List perms) {
        if (requestCode != 1999) {
            if (requestCode == 2000) {
                // On API 34+, a partial or a full media grant posts RefreshEvent and reloads the
                // repository. Below that, only the full required set reloads, and no RefreshEvent
                // is posted.
                if (Build.VERSION.SDK_INT >= 34 && (
                        PermissionChecker.hasPermissions(this, VISUAL_MEDIA_PERMISSION)
                                || PermissionChecker.hasPermissions(this, MEDIA_PERMISSIONS_LEGACY)
                )) {
                    MainThreadEventBus.getInstance().post(new RefreshEvent());
                    MediaRepository.getInstance().reload();
                    return;
                }

                if (PermissionChecker.hasPermissions(this, getRequiredPermissions())) {
                    MediaRepository.getInstance().reload();
                    return;
                }

                this.onPermissionDenied(requestCode, perms);
            }

        } else if (PermissionChecker.hasPermissions(this, CAMERA_PERMISSIONS)) {
            ImageActions.openCamera(this);
        } else {
            this.onPermissionDenied(requestCode, perms);
        }
    }

    /**
     * Returns the most recently added dialog or null. Any exception while reading the list also
     * yields null.
     */
    public BaseDialog getTopDialog() {
        try {
            if (this.dialogs != null && !this.dialogs.isEmpty()) {
                List list = this.dialogs;
                return (BaseDialog) list.get(list.size() - 1);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * ORs 4098 into the current flags. showNavigationBar masks with its complement.
     */
    public void hideNavigationBar() {
        View decorView = this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 4098);
    }

    public void hideStatusBar() {
        View decorView = this.getWindow().getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        // The visibility is written only when the fullscreen bit is not already set.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            decorView.setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public boolean isStatusBarEnabled() {
        return this.statusBarEnabled;
    }

    protected boolean isEdgeToEdge() {
        return true;
    }

    /**
     * Identity check against the activity that AppHolder records as top; openLockIfPrivate depends
     * on it.
     */
    protected boolean isTopActivity() {
        return AppHolder.getInstance().getTopActivity() == this;
    }

    /**
     * onPause and onResume forward to the lifecycle helper on an entry activity only when this
     * returns true.
     */
    public boolean isBackgroundCapable() {
        return false;
    }

    /** True where showing the screen must not ask for the lock again. */
    protected boolean skipLockCheck() {
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the background (no screen of the app was started): while a lock setting is on,
        // the private screens lock again; each subscriber opens the lock when it is on top.
        if (!skipLockCheck() && !AppHolder.getInstance().isForeground() && (GallerySettings.getInstance().isLockImmediately()
                || GallerySettings.getInstance().isLockWhenLeaveFolder())) {
            MainThreadEventBus.getInstance().post(new LockPrivateEventBus());
        }
    }

    /**
     * onContentCreated and onDestroy both read this hook to add and remove the theme listener, so
     * an override should return the same value each time.
     */
    protected boolean shouldRegisterBus() {
        return true;
    }

    /**
     * Read in onBeforeCreate to register and in onDestroy to unregister, so it must stay constant
     * for the register and unregister to pair up.
     */
    protected boolean shouldRegisterEvents() {
        return false;
    }

    /**
     * The order is: create the lifecycle helper, pad the status-bar spacer, run the one-time ad
     * setup, request permissions, subscribe to theme changes, then apply the current theme at once
     * so the bars are styled before any change arrives.
     */
    @Override
    protected void onContentCreated() {
        super.onContentCreated();
        this.lifecycleHelper = new ActivityLifecycleHelper(this);
        if (this.contentView != null) {
            View statusBarView = this.contentView.findViewById(ResourceIds.statusBarSpace);
            if (statusBarView != null) {
                StatusBarUtils.applyStatusBarPadding(statusBarView);
            }
        }

        // The AppHolder flag makes the ad setup run once while the flag stays set, and only from a
        // non-entry activity.
        if (!this.isEntryActivity() && !AppHolder.getInstance().isInitialized()) {
            AdManager.onContextReady(this.getApplicationContext());
            AppHolder.getInstance().setInitialized(true);
        }

        this.requestRequiredPermissions();
        if (this.shouldRegisterBus()) {
            ThemeManager.getInstance().addListener(this);
        }

        this.onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public void showGroupNameDialog(GroupEntity entity, final List list, GroupClickListener listener) {
        this.showGroupNameDialogWithRequest(entity, list, listener, null);
    }

    /**
     * Creates a group under parent. An empty name or one already in the bucket cache shows a toast
     * and leaves the dialog open. Otherwise the insert runs in the background, and the dialog
     * closes only on success.
     */
    public void showGroupNameDialogWithRequest(final GroupEntity parent,
                                               final List list,
                                               GroupClickListener listener,
                                               DialogCallback dialogCallback) {
        TextInputDialog groupDialog = new TextInputDialog(this, 4, new AlbumNameInputCallback() {
            @Override
            public void onBindEditText(EditText editText) {
                editText.setText(AlbumNameHelper.getDefaultName(BaseActivity.this));
                editText.setSelectAllOnFocus(true);
                editText.setHint(StringRes.groupNameHint);
                KeyboardUtils.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String name) {
                String trimmed = name.trim();
                if (TextUtils.isEmpty(trimmed)) {
                    ToastUtils.show(BaseActivity.this, StringRes.groupNameHint);
                } else if (AlbumHelper.containsBucketName(trimmed)) {
                    ToastUtils.show(BaseActivity.this, StringRes.nameExists);
                } else {
                    GroupEntity groupEntity = new GroupEntity(1);
                    groupEntity.setBucketName(trimmed);
                    BackgroundExecutor.getInstance().execute(() -> {
                        // insertGroup returns -1 on failure; the id is stored on the entity even
                        // then, but only a different value leads to the cache add and the move.
                        long groupId = HideDBManager.getInstance().insertGroup(groupEntity, parent);
                        groupEntity.setGroupId((int) groupId);
                        if (groupId != -1L) {
                            if (AlbumHelper.bucketList != null) {
                                AlbumHelper.bucketList.add(groupEntity);
                            }

                            if (list != null && !list.isEmpty()) {
                                // The selected items are moved into the new group only when a
                                // non-empty list was given, so a null or empty list just creates
                                // the group.
                                HideDBManager.getInstance().moveIntoGroup(list, groupEntity);
                            }
                        }

                        BaseActivity.this.runOnUiThread(() -> {
                            if (groupId != -1L) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.onGroupClick(groupEntity);
                                }

                                MainThreadEventBus.getInstance().post(new AlbumDataChangeEvent());
                            } else {
                                ToastUtils.show(BaseActivity.this, DialogResIds.operationFailed);
                            }

                        });
                    });
                }
            }
        });

        // Exceptions from setting up or showing the dialog are swallowed, so a failure leaves no
        // dialog and no error.
        try {
            groupDialog.setCallbacks(dialogCallback);
            groupDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the camera at once when the permission is held. Otherwise it asks with request code
     * 1999 and a rationale alert, and onPermissionResult opens the camera after a grant.
     */
    public void requestStoragePermission() {
        String[] permissions = CAMERA_PERMISSIONS;
        if (!PermissionChecker.hasPermissions(this, permissions)) {
            AlertHelper.Builder params = DialogHelper.createSimpleAlert(this);
            PermissionChecker.requestPermissions((new PermissionRequest.PermissionRequestBuilder(this, 1999, permissions)).setRationale(params).build());
        } else {
            ImageActions.openCamera(this);
        }

    }

    @Override
    protected void attachBaseContext(Context context) {
        this.baseContext = context;
        // The framework gets the locale-wrapped context, so resources resolve in the app's chosen
        // language.
        super.attachBaseContext(LocaleHelper.wrapContext(context));
    }

    /**
     * The multi-choice dialog offers existing albums or a new one. Either path ends in
     * processGroupSelection; only a newly named album sets createAlbum to true.
     */
    public void requestImagesPermission(final List list, final BaseActivity.OnDoneListener listener, final DialogCallback... callbacks) {
        DialogHelper.showMultiChoiceDialog(this, list, listener, callbacks, new GroupPickerCallback() {
            @Override
            public void onNewGroup() {
                BaseActivity.setCurrentDialog(BaseActivity.this, new TextInputDialog(BaseActivity.this, 2, new AlbumNameInputCallback() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setText(AlbumNameHelper.newAlbumName(BaseActivity.this));
                        editText.setSelectAllOnFocus(true);
                        editText.setHint(StringRes.albumNameHint);
                        KeyboardUtils.showKeyboard(editText, BaseActivity.this);
                    }

                    @Override
                    public void onConfirm(Dialog dialog, String name) {
                        // New album names are checked only against albumList. A duplicate keeps
                        // the dialog open; a valid name closes it before the move starts.
                        String trimmed = name.trim();
                        if (TextUtils.isEmpty(trimmed)) {
                            ToastUtils.show(BaseActivity.this, StringRes.albumNameHint);
                        } else {
                            if (AlbumHelper.containsBucketNameIn(trimmed, AlbumHelper.albumList)) {
                                ToastUtils.show(BaseActivity.this, StringRes.nameExists);
                                return;
                            }

                            dialog.dismiss();
                            BaseActivity.this.processGroupSelection(trimmed, list, true, listener, callbacks);
                        }

                    }
                }));

                try {
                    BaseActivity.getCurrentDialog(BaseActivity.this).setCallbacks(callbacks);
                    BaseActivity.getCurrentDialog(BaseActivity.this).show();
                } catch (Exception e) {
                }

            }

            @Override
            public void onGroupSelected(GroupEntity entity) {
                // A null entity, or one whose album id is 100, passes a null name, so
                // moveToPrivate gets no target album name.
                String albumName = entity != null && entity.getAlbumId() != 100 ? entity.getBucketName() : null;
                BaseActivity.this.processGroupSelection(albumName, list, false, listener, callbacks);
            }
        });

    }

    /**
     * Albums and groups share one dialog; isAlbum chooses the hint, the duplicate check and the
     * rename call. Only group names are checked against existing bucket names.
     */
    public void showGroupEditDialog(final GroupEntity entity, DialogCallback dialogCallback, final RenameCallback parent) {
        final TextInputDialog dialog = new TextInputDialog(this, new AlbumNameInputCallback() {
            @Override
            public void onBindEditText(EditText editText) {
                editText.setHint(entity.isAlbum() ? StringRes.renameAlbumHint : StringRes.groupNameHint);
                editText.setText(entity.getBucketName());
                editText.setSelectAllOnFocus(true);
                KeyboardUtils.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String name) {
                String trimmed = name.trim();
                boolean flag = entity.isAlbum();
                if (TextUtils.isEmpty(trimmed)) {
                    ToastUtils.show(BaseActivity.this, flag ? StringRes.renameAlbumHint : StringRes.groupNameHint);
                } else if (!flag && AlbumHelper.containsBucketName(trimmed)) {
                    ToastUtils.show(BaseActivity.this, StringRes.nameExists);
                } else {
                    if (!flag && AlbumHelper.containsBucketName(trimmed)) {
                        ToastUtils.show(BaseActivity.this, StringRes.nameExists);
                        return;
                    }

                    // A rename result of 0 or less returns early, so nothing is posted and the
                    // dialog stays open.
                    BackgroundExecutor.getInstance().execute(() -> {
                        if (flag) {
                            if (HideDBManager.getInstance().renameAlbum(entity, trimmed) <= 0) {
                                return;
                            }
                        } else if (HideDBManager.getInstance().renameGroup(entity, trimmed) <= 0) {
                            return;
                        }

                        // The change event is posted from the background thread; the caller's
                        // callback and the dismiss wait for the UI thread.
                        MainThreadEventBus.getInstance().post(new AlbumDataChangeEvent());
                        BaseActivity.this.runOnUiThread(() -> {
                            if (parent != null) {
                                parent.onSuccess(trimmed);
                            }

                            dialog.dismiss();
                        });
                    });
                }
            }
        });
        dialog.setCallbacks(dialogCallback);
        dialog.show();
    }

    public void showGroupEditDialogSimple(GroupEntity entity, RenameCallback renameCallback) {
        this.showGroupEditDialog(entity, null, renameCallback);
    }

    /**
     * Every non-null event goes to AdManager first, even a touch-down that the popup logic below
     * then consumes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event != null) {
            AdManager.dispatchTouchToAds(this, event);
        }

        // The first touch-down while a dismissable popup is registered closes it and is consumed,
        // so the touch never reaches the views below.
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN && this.popupRef != null) {
            DismissableDialog popup = (DismissableDialog) this.popupRef.get();
            if (popup != null && popup.canDismiss()) {
                popup.onDismiss();
                return true;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * The field is prefilled with the file name minus its extension. The untrimmed text goes to
     * ImageActions.renameImage, and the dialog closes only when that returns true.
     */
    public void showRenameImageDialog(final ImageEntity entity, final DialogCallback dialogCallback, final ImageActions.ActionCallback callback) {
        final TextInputDialog renameDialog = new TextInputDialog(this, new AlbumNameInputCallback() {
            @Override
            public void onBindEditText(EditText editText) {
                editText.setText(FileUtils.getNameWithoutExtension(entity.getDisplayName()));
                editText.selectAll();
                editText.setHint(entity.isVideo() ? StringRes.renameVideoHint : StringRes.renameImageHint);
                KeyboardUtils.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String name) {
                if (TextUtils.isEmpty(name.trim())) {
                    ToastUtils.show(BaseActivity.this, BaseActivity.this.getString(StringRes.nameEmptyError));
                } else if (ImageActions.renameImage(BaseActivity.this, entity, name, dialogCallback, callback)) {
                    dialog.dismiss();
                }
            }
        });
        renameDialog.setCallbacks(dialogCallback);
        renameDialog.show();
    }

    /**
     * targetSdk is recorded before super.onBeforeCreate so that getRequiredPermissions, called
     * later from onContentCreated, sees the real value. Locale and status bar setup also come
     * before super.
     */
    @Override
    protected void onBeforeCreate(Bundle savedInstanceState) {
        targetSdk = this.getApplicationInfo().targetSdkVersion;
        LocaleHelper.onCreate(this, savedInstanceState);
        StatusBarUtils.initStatusBar(this);
        if (this.shouldRegisterEvents()) {
            MainThreadEventBus.getInstance().register(this);
        }

        super.onBeforeCreate(savedInstanceState);
    }

    public void showRenameImageDialogSimple(ImageEntity entity, ImageActions.ActionCallback callback) {
        this.showRenameImageDialog(entity, null, callback);
    }

    /**
     * && binds tighter than ||, so the request is skipped when: a partial or full media grant
     * exists on API 34+; all-files access exists on API 30+; the versioned set is already held; or
     * the subclass opts out. Otherwise it asks with code 2000.
     */
    protected void requestRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= 34 && (
                PermissionChecker.hasPermissions(this, VISUAL_MEDIA_PERMISSION)
                        || PermissionChecker.hasPermissions(this, MEDIA_PERMISSIONS_LEGACY))
                || Build.VERSION.SDK_INT >= 30
                && StorageAccess.hasAllFilesAccess()
                || PermissionChecker.hasPermissions(this, getRequiredPermissions())
                || !this.needsPermissionRequest()) {
            return;
        }

        PermissionChecker.requestPermissions((new PermissionRequest.PermissionRequestBuilder(this, 2000, getRequiredPermissions())).setRationale(DialogHelper.createDefaultAlert(this)).build());
    }

    /**
     * Type 1 task: the images, the result callback and the dialog callback in slot 0 of the
     * default four-slot array, keyed by this activity's hashCode. onActivityResult reads it back
     * after request 2005.
     */
    public void storePendingTask(List list, ImageActions.ActionCallback callback, DialogCallback dialogCallback) {
        BaseActivity.PendingTask task = new BaseActivity.PendingTask(1);
        PendingTask.setImages(task, list);
        PendingTask.setCallback(task, callback);
        PendingTask.getActions(task)[0] = dialogCallback;
        StateStorage.put(String.valueOf(this.hashCode()), task);
    }

    /**
     * Type 0 task: it also carries the album name and replaces the default actions array with the
     * caller's. onResume consumes it.
     */
    public void storePendingTaskWithName(List list, String name, ImageActions.ActionCallback callback, DialogCallback[] actions) {
        BaseActivity.PendingTask task = new BaseActivity.PendingTask(0);
        PendingTask.setImages(task, list);
        task.name = name;
        PendingTask.setCallback(task, callback);
        PendingTask.setActions(task, actions);
        StateStorage.put(String.valueOf(this.hashCode()), task);
    }

    public void onImageEntityChanged(ImageEntity imageEntity) {
    }

    /** Reloads the screen's data (loadData), e.g. after the viewer changed items. */
    public void refreshData() {
        loadData();
    }

    /**
     * 4102 is 4098 plus one more bit (4), so this sets everything hideNavigationBar sets and that
     * extra bit.
     */
    public void hideSystemUi() {
        View decorView = this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 4102);
    }

    public void setStatusBarEnabled(boolean flag) {
        this.statusBarEnabled = flag;
    }

    /**
     * On API 34+, a denied code 2000 request is ignored when a partial or full media grant still
     * exists, so no settings prompt appears.
     */
    @Override
    public void onPermissionDenied(int requestCode, List perms) {
        if (Build.VERSION.SDK_INT >= 34 && requestCode == 2000 && (
                PermissionChecker.hasPermissions(this, VISUAL_MEDIA_PERMISSION)
                        || PermissionChecker.hasPermissions(this, MEDIA_PERMISSIONS_LEGACY)
        )) {
            return;
        }

        // The alert style depends on the request code: 1999 uses the message alert, 2012 the
        // two-line alert, and any other code the inflated alert. The result is shown through the
        // library's settings dialog.
        AlertHelper.Builder params;
        if (requestCode == 1999) {
            params = DialogHelper.createMessageAlert(this);
        } else if (requestCode == 2012) {
            params = DialogHelper.createTwoLineAlert(this);
        } else {
            params = DialogHelper.createInflatedAlert(this);
        }

        (new com.lb.library.permission.SettingsDialog.Builder(this)).setParams(params).setRequestCode(requestCode).build().show();
    }

    /**
     * Lazily creates the list. The same sheet can be added twice; removeSheet then removes every
     * copy.
     */
    public void addSheet(BaseSheet sheet) {
        if (this.sheets == null) {
            this.sheets = new ArrayList();
        }

        this.sheets.add(sheet);
    }

    /**
     * Lazily creates the list. A dialog added last becomes the one getTopDialog returns.
     */
    public void addDialog(BaseDialog dialog) {
        if (this.dialogs == null) {
            this.dialogs = new ArrayList();
        }

        this.dialogs.add(dialog);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        this.applyThemeBars();
    }

    /**
     * Opens the lock screen only when this activity is on top and a privacy password is set, so
     * background screens that receive the same event do nothing.
     */
    public void openLockIfPrivate() {
        if (this.isTopActivity() && ImageActions.hasPrivacyPassword()) {
            LockActivity.launch(this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2 and 3 always rescan, code 4 rescans only on RESULT_OK, and code 1 refreshes.
        if (requestCode == 3 || requestCode == 2) {
            MediaRepository.getInstance().rescan();
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            MediaRepository.getInstance().rescan();
        } else if (requestCode == 1) {
            MediaRepository.getInstance().refresh();
        } else if (requestCode == 2005 && Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
            // Reached only on API 30+ when all-files access is now granted. Only a type 1 task
            // resumes, deleting a copy of its images with slot 0's callback; exceptions are
            // swallowed.
            PendingTask task = (PendingTask) StateStorage.get(String.valueOf(this.hashCode()), true);
            if (null != task
                    && 1 == task.type) {
                try {
                    ImageActions.deleteImagesAdaptive(this, new ArrayList(task.images), task.callback, task.actions[0]);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The change is broadcast before LocaleHelper reapplies the locale and before the
        // framework handler runs.
        MainThreadEventBus.getInstance().post(ConfigChangeEvent.create(configuration));
        LocaleHelper.onConfigurationChanged(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    /**
     * Undoes the two registrations under the same hooks that created them, and dismisses every
     * tracked dialog and sheet before the framework destroys the window.
     */
    @Override
    protected void onDestroy() {
        LocaleHelper.onDestroy(this);
        if (this.shouldRegisterEvents()) {
            MainThreadEventBus.getInstance().unregister(this);
        }

        if (this.shouldRegisterBus()) {
            ThemeManager.getInstance().removeListener(this);
        }

        this.dismissAllDialogs();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes a registered dismissable popup first, and only falls through to the default
        // handling when there is none or it refuses.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.popupRef != null) {
            DismissableDialog popup = (DismissableDialog) this.popupRef.get();
            if (popup != null && popup.canDismiss()) {
                popup.onDismiss();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An entry activity forwards pause and resume to the helper only when isBackgroundCapable
        // is true; every other activity always forwards.
        if (this.lifecycleHelper != null && (!this.isEntryActivity() || this.isBackgroundCapable())) {
            this.lifecycleHelper.onPause();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw grant result to PermissionChecker with this activity as the
        // PermissionCallbacks target.
        PermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        // The locale is reapplied before super.onResume so the resumed UI uses it.
        LocaleHelper.onResume(this);
        super.onResume();
        if (this.lifecycleHelper != null && (!this.isEntryActivity() || this.isBackgroundCapable())) {
            this.lifecycleHelper.onResume();
        }

        try {
            // Only a type 0 task is handled here. It moves the images only when a privacy password
            // exists, and the entry is removed either way. A type 1 task is left for
            // onActivityResult.
            BaseActivity.PendingTask task = (BaseActivity.PendingTask) StateStorage.get(String.valueOf(this.hashCode()), false);
            if (null != task
                    && 0 == task.type) {
                if (ImageActions.hasPrivacyPassword()) {
                    ImageActions.moveToPrivate(this, new ArrayList(task.images), task.name, task.callback, task.actions);
                }

                StateStorage.remove(String.valueOf(this.hashCode()));
            }
        } catch (Exception e) {
        }

    }

    /**
     * -4099 is the complement of 4098, so this clears exactly the bits that hideNavigationBar
     * sets.
     */
    public void showNavigationBar() {
        View decorView = this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -4099);
    }

    /**
     * A previous popup that can still be dismissed is closed before the new one is registered.
     * Passing null leaves a reference that yields null, so back and touch handling fall through to
     * the defaults.
     */
    public void setBackPressListener(DismissableDialog listener) {
        WeakReference ref;
        if (this.popupRef != null) {
            DismissableDialog previous = (DismissableDialog) this.popupRef.get();
            if (previous != null && previous.canDismiss()) {
                previous.onDismiss();
            }
        }

        ref = new WeakReference(listener);
        this.popupRef = ref;
    }

    public void showStatusBar() {
        View decorView = this.getWindow().getDecorView();
        // Only FULLSCREEN is cleared, so navigation flags are left unchanged.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * The listener is stored in the field and read only when the move reports success. For a newly
     * named album, AlbumDataManager.onAlbumCreated runs off the UI thread before the listener is
     * called.
     */
    public void processGroupSelection(final String name, List list, final boolean createAlbum, final BaseActivity.OnDoneListener listener, DialogCallback... callbacks) {
        this.callback = listener;
        BaseActivity activity = this;
        ImageActions.ActionCallback callbackWithRes = flag -> {
            if (flag) {
                if (createAlbum) {
                    BackgroundExecutor.getInstance().execute(() -> AlbumDataManager.getInstance().onAlbumCreated(name));
                }

                if (activity.callback != null) {
                    activity.callback.onDone();
                }
            }
        };

        ImageActions.moveToPrivate(this, list, name, callbackWithRes, callbacks);
    }

    public void showConfirmDialog(final List list, final boolean flag, final ImageActions.ActionCallback callback) {
        showConfirmDialogWithRequest(list, flag, callback, null);
    }

    /**
     * Items are read as ImageEntity. An existing note is prefilled only when exactly one item is
     * selected and its note is non-empty; otherwise the field starts blank.
     */
    public void showConfirmDialogWithRequest(final List list, final boolean flag, final ImageActions.ActionCallback callback, DialogCallback dialogCallback) {
        final NameInputDialog noteDialog = new NameInputDialog(this, flag, new AlbumNameInputCallback() {
            @Override
            public void onBindEditText(EditText editText) {
                if (list.size() == 1 && !TextUtils.isEmpty(((ImageEntity) list.get(0)).getNote())) {
                    editText.setText(((ImageEntity) list.get(0)).getNote());
                } else {
                    editText.setText("");
                }

                editText.setSelectAllOnFocus(true);
                editText.setHint(StringRes.noteHint);
                KeyboardUtils.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String note) {
                // The dialog closes and the callback gets true right away, before the background
                // write finishes. ImageIndexEvent(2) is posted only when at least one row changed.
                dialog.dismiss();
                BackgroundExecutor.getInstance().execute(() -> {
                    int count = HideDBManager.getInstance().updateNote(list, note);
                    if (count > 0) {
                        MainThreadEventBus.getInstance().post(ImageIndexEvent.create(2));
                    }

                    ToastUtils.show(BaseActivity.this, count > 0 ? DialogResIds.operationSucceeded : DialogResIds.operationFailed);
                });

                if (callback != null) {
                    callback.onResult(true);
                }

            }
        });

        try {
            noteDialog.setCallbacks(dialogCallback);
            noteDialog.show();
        } catch (Exception e) {
        }

    }

    public void showAddPrivacyDialog() {
        // Kept in currentDialog like the new-album dialog. A valid name, not already in albumList,
        // closes the dialog and opens AddPrivacyActivity with that name.
        TextInputDialog dialog = this.currentDialog = new TextInputDialog(this, 2, new AlbumNameInputCallback() {
            @Override
            public void onBindEditText(EditText editText) {
                editText.setText(AlbumNameHelper.newAlbumName(BaseActivity.this));
                editText.setSelectAllOnFocus(true);
                editText.setHint(StringRes.albumNameHint);
                KeyboardUtils.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String name) {
                String trimmed = name.trim();
                if (TextUtils.isEmpty(trimmed)) {
                    ToastUtils.show(BaseActivity.this, StringRes.albumNameHint);
                } else {
                    if (AlbumHelper.containsBucketNameIn(trimmed, AlbumHelper.albumList)) {
                        ToastUtils.show(BaseActivity.this, StringRes.nameExists);
                        return;
                    }

                    dialog.dismiss();
                    AddPrivacyActivity.start(BaseActivity.this, trimmed);
                }

            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Subclasses return false to stop requestRequiredPermissions from asking at all.
     */
    protected boolean needsPermissionRequest() {
        return true;
    }

    /**
     * Mirrors moveImagesWithToast for adding items to an existing group. Success removes the added
     * items from the bucket cache by equals, calls the callback and posts the change event.
     * Failure only shows a toast, and the callback is not called.
     */
    public void addImagesToGroup(GroupEntity entity, final List images, final ImageActions.ActionCallback callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            final boolean flag = HideDBManager.getInstance().addToGroup(entity, images);
            runOnUiThread(() -> {
                if (flag) {
                    if (AlbumHelper.bucketList != null && images != null) {
                        ListUtil.removeIf(AlbumHelper.bucketList, item -> images.contains(item));
                    }

                    if (callback != null) {
                        callback.onResult(true);
                    }
                    MainThreadEventBus.getInstance().post(new AlbumDataChangeEvent());
                } else {
                    ToastUtils.show(BaseActivity.this, DialogResIds.operationFailed);
                }

            });
        });

    }

    /**
     * Below API 26 nothing happens, including the colour, and the other visibility bits are kept.
     */
    public void setNavigationBarColor2(int color, boolean lightNavigation) {
        if (Build.VERSION.SDK_INT >= 26) {
            this.getWindow().setNavigationBarColor(color);
            View decorView = this.getWindow().getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            if (lightNavigation) {
                // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists from API 26, hence the version guard.
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }

            decorView.setSystemUiVisibility(visibility);
        }

    }

    // type 0 is resumed in onResume, type 1 after all-files access is granted
    public static class PendingTask {
        private List images;
        private ImageActions.ActionCallback callback;
        private DialogCallback[] actions;
        /**
         * Album name passed to moveToPrivate when onResume resumes a type 0 task.
         */
        String name;
        int type;

        /**
         * actions starts with four slots, and storePendingTask fills slot 0. setActions replaces
         * the array, so its length then depends on the caller's array.
         */
        public PendingTask(int type) {
            this.type = type;
            this.actions = new DialogCallback[4];
        }

        static ImageActions.ActionCallback getCallback(PendingTask task) {
            return task.callback;
        }

        static DialogCallback[] getActions(PendingTask task) {
            return task.actions;
        }

        static List getImages(PendingTask task) {
            return task.images;
        }

        static void setCallback(PendingTask task, ImageActions.ActionCallback callback) {
            task.callback = callback;
        }

        static void setImages(PendingTask task, List list) {
            task.images = list;
        }

        static void setActions(PendingTask task, DialogCallback[] actions) {
            task.actions = actions;
        }
    }

    /**
     * Called after a move into private storage reports success.
     */
    public interface OnDoneListener {
        void onDone();
    }
}

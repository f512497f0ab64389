/*
 * Static entry points for gallery actions on ImageEntity lists. The file actions are delete,
 * private and album moves, copy, rename, recycle, restore and expired cleanup; the rest are
 * launchers for editing, collage, wallpaper, sharing, viewing and picking. Most file actions wrap
 * each entity in an OperationItem, build a FileOperationTask, set its listeners and only then
 * submit it to OperationManager. Per item, onItemPrepare stores the destination in the entity's
 * target path, and onItemCompleted moves the record between HideDBManager, AlbumDataManager and
 * MediaSync. At the end a ResultCallback reports to the optional ActionCallback, shows a toast and
 * posts an ImageIndexEvent.
 */
package app.common;

import app.album.AdManager;
import app.album.AlbumHelper;
import app.appwall.AppWallManager;
import app.player.PlayerManager;
import app.callback.ChoiceCallback;
import app.callback.DialogCallback;
import app.callback.WallpaperOptionsCallback;
import app.data.HideDBManager;
import app.data.ImageValues;
import app.database.AlbumDataManager;
import app.dialog.DialogHelper;
import app.dialog.PreviewMenuDialog;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.SortTypeChangeEvent;
import executor.BackgroundExecutor;
import app.gift.GiftLauncher;
import app.ids.StringRes;
import app.ids2.DialogResIds;
import loader.ImageLoader;
import app.listener.OperationListener;
import editor.ActivityNavigator;
import app.operation.AlbumMoveItem;
import app.operation.CopyItem;
import app.operation.DeleteItem;
import app.operation.FileOperationTask;
import app.operation.MoveItem;
import app.operation.OperationItem;
import app.operation.RenameItem;
import permission.PermissionChecker;
import app.storage.AppDirs;
import app.file.PathUtils;
import app.storage.StorageAccess;
import app.system.StorageUtil;
import app.task.MediaSync;
import app.task.OperationManager;
import app.util.FileUtils;
import app.util.ListUtil;
import app.util.PackageUtils;
import app.permission.PermissionHelper;
import util.ToastUtils;
import app.validator.OperationValidator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.appwall.GiftEntity;
import com.prisario.file.entity.OperationParam;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.SetWallpaperActivity;
import com.prisario.gallery.module.video.videoeditor.VideoCutActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.edit.PhotoEditSaveDelegate;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collection of static methods for common image operations.
 */
public abstract class ImageActions {

    /**
     * Receives one success flag per action, and the rule differs by action. Most actions pass
     * totalSize > 0, so at least one item succeeding counts. deleteImages and moveToPublic compare
     * totalSize with the item count, and the database-only shortcuts pass true directly.
     */
    public interface ActionCallback {
        void onResult(boolean success);
    }

    // ==========================================
    // ❤️ FAVORITES
    // ==========================================

    public static boolean setFavorite(Context context, List<ImageEntity> items, boolean favorite) {
        // The database change runs on BackgroundExecutor, so the method returns true before
        // anything is written; the return value says nothing about the outcome. The toast is shown
        // whatever the affected count, but the refresh event is posted only when setCollected
        // reports more than zero rows.
        BackgroundExecutor.getInstance().execute(() -> {
            int affected = HideDBManager.getInstance().setCollected(items, favorite);
            ToastUtils.show(context, favorite ? StringRes.favorite_added : StringRes.favorite_removed);
            if (affected > 0) {
                MainThreadEventBus.getInstance().post(ImageIndexEvent.create(1));
            }
        });
        return true;
    }

    // ==========================================
    // 🗑️ DELETE
    // ==========================================

    public static void deleteImages(Context context, List<ImageEntity> items, ActionCallback callback, DialogCallback dialogCallback) {
        // One-element array so the failure listener and result callback, which can only capture
        // effectively final locals, can share a mutable flag. The failure listener sets it when it
        // drops a stale database row, and onFinished then counts the run as a success.
        final boolean[] errorDetected = {false};
        List<OperationItem> tasks = new ArrayList<>();
        FileOperationTask deleteTask = new FileOperationTask(context, tasks);

        // The dialog's checkbox state is forwarded as the task option; without a dialog the task
        // keeps its default.
        if (dialogCallback != null) {
            deleteTask.setOptionChecked(dialogCallback.isChecked());
        }

        for (ImageEntity entity : items) {
            tasks.add(new DeleteItem(entity));
        }

        deleteTask.setItemListener(new OperationListener() {
            @Override
            public void onItemCompleted(Context context, OperationItem item, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) item.getData();
                    PlayerManager.getInstance().replaceItem(entity.copy(), entity);
                    if (!entity.isRecycled() && !entity.isPrivate()) {
                        HideDBManager.getInstance().deleteImage(entity);
                        MediaSync.getInstance().deletePath(entity.getPath());
                        return;
                    }
                    AlbumDataManager.getInstance().deleteByPath(entity.getPath());
                }
            }

            @Override
            public void onItemPrepare(Context context, OperationItem item) {
            }
        });

        // Acts only on API 34+ when the app holds the visual media permission but not the legacy
        // media permissions and has no all-files access. In that case a file that can still be
        // read keeps its failure. An unreadable file has its HideDBManager row removed and sets
        // errorDetected, so the failure is reported as success. Example: one unreadable item out
        // of one gives totalSize 0, yet the callback gets true and the success toast shows.
        deleteTask.setFailureListener(item -> {
            if (Build.VERSION.SDK_INT >= 34
                    && PermissionChecker.hasPermissions(context, BaseActivity.VISUAL_MEDIA_PERMISSION)
                    && !PermissionChecker.hasPermissions(context, BaseActivity.MEDIA_PERMISSIONS_LEGACY)
                    && !Environment.isExternalStorageManager()) {
                ImageEntity entity = (ImageEntity) item.getData();
                try {
                    File file = new File(entity.getPath());
                    if (file.canRead()) {
                        return;
                    }
                } catch (Exception e) {
                    // File doesn't exist or can't be read — remove from DB
                }
                HideDBManager.getInstance().deleteImage(entity);
                errorDetected[0] = true;
            }
        });

        deleteTask.setResultCallback(new FileOperationTask.ResultCallback() {
            @Override
            public void onFinished(List list, int totalSize) {
                if (callback != null) {
                    // The callback needs every item deleted, or a stale row cleared; the toast
                    // needs only one. Example: with 3 items, 2 deleted and no stale row, the
                    // callback gets false while the delete_success toast still shows.
                    callback.onResult(totalSize == items.size() || errorDetected[0]);
                }
                if (totalSize > 0 || errorDetected[0]) {
                    ToastUtils.show(context, StringRes.delete_success);
                    MainThreadEventBus.getInstance().post(ImageIndexEvent.create(8));
                } else {
                    ToastUtils.show(context, StringRes.delete_failed);
                }
            }
        });
        OperationManager.getInstance().submit(deleteTask);
    }

    // ==========================================
    // 📁 MOVE TO PRIVATE (with password check)
    // ==========================================

    public static boolean moveToPrivate(BaseActivity activity, List<ImageEntity> items, String folderPath, ActionCallback callback, DialogCallback... dialogCallback) {
        // Without any privacy password nothing is moved here. The request is stored on the
        // activity through storePendingTaskWithName, the password setup screen opens, and false is
        // returned so callers know no task was submitted.
        if (!hasPrivacyPassword()) {
            activity.storePendingTaskWithName(items, folderPath, callback, dialogCallback);
            SetPasswordActivity.start(activity);
            return false;
        }

        List<OperationItem> tasks = new ArrayList<>();
        for (ImageEntity entity : items) {
            tasks.add(new MoveItem(entity));
        }

        FileOperationTask moveTask = new FileOperationTask(activity, tasks);
        // dialogCallback is varargs and may be null or empty; only the first element's checkbox
        // state is used.
        if (dialogCallback != null && dialogCallback.length >= 1) {
            moveTask.setOptionChecked(dialogCallback[0].isChecked());
        }
        moveTask.setRequestPermission(true);
        moveTask.setItemListener(new OperationListener() {
            @Override
            public void onItemCompleted(Context context, OperationItem item, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) item.getData();
                    String oldPath = entity.getPath();
                    PlayerManager.getInstance().replaceItem(entity.copy(), entity);
                    HideDBManager.getInstance().deleteImage(entity);
                    entity.setOriginalPath(oldPath);
                    entity.setPrivateTime(System.currentTimeMillis());
                    entity.setPath(entity.getTargetPath());
                    if (!TextUtils.isEmpty(folderPath)) {
                        entity.setPrivateFolder(folderPath);
                    }
                    AlbumDataManager.getInstance().insertImage(entity);
                    MediaSync.getInstance().excludePath(entity.getTargetPath());
                    MediaSync.getInstance().deletePath(oldPath);
                }
            }

            @Override
            public void onItemPrepare(Context context, OperationItem item) {
                // The destination comes from AppDirs.getTrashPath, with 1 passed for images and 3
                // for anything else.
                ImageEntity entity = (ImageEntity) item.getData();
                entity.setTargetPath(AppDirs.getTrashPath(context, entity.getPath(), entity.isImage() ? 1 : 3));
            }
        });

        moveTask.setResultCallback(new FileOperationTask.ResultCallback() {
            @Override
            public void onFinished(List list, int totalSize) {
                if (callback != null) {
                    callback.onResult(totalSize > 0);
                }
                if (totalSize > 0) {
                    // A plain toast appears when the status bar is disabled or the activity is a
                    // BasePrivacyActivity; otherwise a PreviewMenuDialog is shown with the same
                    // dialog callbacks.
                    if (!activity.isStatusBarEnabled() || activity instanceof BasePrivacyActivity) {
                        ToastUtils.show(activity, StringRes.private_success);
                    } else {
                        PreviewMenuDialog dialog = new PreviewMenuDialog(activity);
                        dialog.setCallbacks(dialogCallback);
                        dialog.show();
                    }
                    MainThreadEventBus.getInstance().post(ImageIndexEvent.create(6));
                } else {
                    ToastUtils.show(activity, StringRes.operation_failed);
                }
            }
        });
        OperationManager.getInstance().submit(moveTask);
        return true;
    }

    // ==========================================
    // 📂 MOVE TO ALBUM
    // ==========================================

    public static void moveToAlbum(Context context, List<ImageEntity> items, GroupEntity album, ActionCallback callback) {
        // If the album location fails AlbumNameHelper.checkWritable, the method returns without
        // submitting a task and without calling the callback.
        if (!AlbumNameHelper.checkWritable(context, items, album.getAlbumPath())) {
            return;
        }

        List<OperationItem> tasks = new ArrayList<>();
        for (ImageEntity entity : items) {
            tasks.add(new AlbumMoveItem(entity));
        }

        // An album path that is not an existing directory, for instance a new album not yet
        // created on disk, gets File.separator appended, so "Pictures/Trip" becomes
        // "Pictures/Trip/". An existing directory is used as is.
        String albumPath = new File(album.getAlbumPath()).isDirectory()
                ? album.getAlbumPath()
                : album.getAlbumPath() + File.separator;

        FileOperationTask moveTask = new FileOperationTask(context, tasks).setValidator(new OperationValidator());
        moveTask.setItemListener(new OperationListener() {
            @Override
            public void onItemPrepare(Context context, OperationItem item) {
                ImageEntity entity = (ImageEntity) item.getData();
                // The target keeps the file name and swaps its folder for albumPath via
                // PathUtils.replaceFolder.
                entity.setTargetPath(PathUtils.replaceFolder(entity.getPath(), albumPath));
            }

            @Override
            public void onItemCompleted(Context context, OperationItem item, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) item.getData();
                    String oldPath = entity.getPath();
                    String newPath = entity.getTargetPath();
                    entity.setPath(newPath);
                    AlbumNameHelper.notifyChanged(entity.getPath());
                    entity.setBucketId(PathUtils.getFolderKey(album.getAlbumPath()));
                    entity.setBucketName(album.getBucketName());
                    if (TextUtils.isEmpty(album.getPath())) {
                        album.setSort(AlbumHelper.getCount());
                        album.setDefaultSort(AlbumHelper.getCount());
                        album.setAlbumType(1);
                        album.setPath(newPath);
                        HideDBManager.getInstance().insertGroup(album);
                    }
                    entity.setAlbumSort(HideDBManager.getInstance().countExcludedImages(album));
                    HideDBManager.getInstance().updatePath(entity, oldPath);
                    MediaSync.getInstance().movePath(oldPath, newPath);
                }
            }
        });

        moveTask.setResultCallback(new FileOperationTask.ResultCallback() {
            @Override
            public void onFinished(List list, int totalSize) {
                if (callback != null) {
                    callback.onResult(totalSize > 0);
                }
                if (totalSize > 0) {
                    // The success toast includes the number of items moved, formatted as a string
                    // argument.
                    ToastUtils.show(context, context.getString(StringRes.move_count_success, totalSize + ""));
                    MainThreadEventBus.getInstance().post(ImageIndexEvent.create(4));
                } else {
                    ToastUtils.show(context, StringRes.album_operation_failed);
                }
            }
        });
        OperationManager.getInstance().submit(moveTask);
    }

    // ==========================================
    // ✏️ RENAME
    // ==========================================

    public static boolean renameImage(Context context, ImageEntity entity, String newName, DialogCallback dialogCallback, ActionCallback callback) {
        // First attempt of a rename: isRetry is false, so no permission request is made unless the
        // retry path kicks in.
        return renameWithRetry(context, entity, newName, false, dialogCallback, callback);
    }

    public static boolean renameWithRetry(Context context, ImageEntity entity, String newName, boolean isRetry, DialogCallback dialogCallback, ActionCallback callback) {
        final boolean[] errorDetected = {false};
        // The existence check builds its path from the parent folder, the new name and the suffix
        // from FileUtils.getSuffix. If a file already sits there, the method shows name_exists and
        // returns false without building a task.
        String suffix = FileUtils.getSuffix(entity.getPath(), true);
        String newPath = new File(entity.getPath()).getParent() + File.separator + newName + suffix;

        if (new File(newPath).exists()) {
            ToastUtils.show(context, StringRes.name_exists);
            return false;
        } else {
            List<OperationItem> tasks = new ArrayList<>();
            // The rename target is set on the entity before the RenameItem is created, so
            // onItemCompleted can read it back through getTargetPath.
            entity.setTargetPath(PathUtils.renamePath(entity.getPath(), newName));
            tasks.add(new RenameItem(entity));

            FileOperationTask renameTask = new FileOperationTask(context, tasks);
            if (dialogCallback != null) {
                renameTask.setOptionChecked(dialogCallback.isChecked());
            }
            renameTask.setItemListener(new OperationListener() {
                @Override
                public void onItemCompleted(Context context, OperationItem item, boolean success) {
                    if (success) {
                        ImageEntity e = (ImageEntity) item.getData();
                        String oldPath = e.getPath();
                        e.setPath(e.getTargetPath());
                        HideDBManager.getInstance().updatePath(e, oldPath);
                        MediaSync.getInstance().movePath(oldPath, e.getTargetPath());
                        AlbumNameHelper.notifyChanged(e.getPath());
                        MediaScannerConnection.scanFile(context, new String[]{e.getPath()}, null, (path, uri) -> {
                            if (path.equals(e.getPath())) {
                                e.setMediaId(ContentUris.parseId(uri));
                            }
                        });
                    }
                }

                @Override
                public void onItemPrepare(Context context, OperationItem item) {
                }
            });

            // A permission request happens only on the retry attempt; the first attempt runs
            // without one.
            renameTask.setRequestPermission(isRetry);
            // A cancelled run sets errorDetected, which stops onFinished from scheduling a retry.
            renameTask.setCancelListener(() -> errorDetected[0] = true);
            renameTask.setResultCallback(new FileOperationTask.ResultCallback() {
                @Override
                public void onFinished(List list, int totalSize) {
                    if (callback != null) {
                        callback.onResult(totalSize > 0);
                    }
                    if (totalSize > 0) {
                        ToastUtils.show(context, context.getString(StringRes.rename_success));
                        MainThreadEventBus.getInstance().post(ImageIndexEvent.create(2));
                    } else {
                        // On API 30+ a first attempt that was not cancelled is retried once with
                        // isRetry true, which enables the permission request; a second failure
                        // shows rename_failed. The callback has already received false for the
                        // first attempt before the retry starts, so a caller can receive two
                        // results.
                        if (Build.VERSION.SDK_INT >= 30 && !errorDetected[0] && !isRetry) {
                            renameWithRetry(context, entity, newName, true, dialogCallback, callback);
                        } else {
                            ToastUtils.show(context, context.getString(StringRes.rename_failed));
                        }
                    }
                }
            });
            OperationManager.getInstance().submit(renameTask);
            return true;
        }
    }

    // ==========================================
    // 🔓 RESTORE FROM PRIVACY
    // ==========================================

    public static void restoreFromPrivacy(BaseActivity activity, List<ImageEntity> items, ActionCallback callback) {
        restoreFromPrivacyWithCallback(activity, items, callback, null);
    }

    public static void restoreFromPrivacyWithCallback(BaseActivity activity, List<ImageEntity> items, ActionCallback callback, DialogCallback dialogCallback) {
        // When StorageUtil.getAvailableSpace() is at or below 50000000, the restore stops with a
        // toast before any dialog is shown.
        if (StorageUtil.getAvailableSpace() <= 50000000L) {
            ToastUtils.show(activity, StringRes.storage_insufficient);
            return;
        }

        // The work below runs only from the view callback given to
        // DialogHelper.showClickableDialog, not when this method returns.
        DialogHelper.showClickableDialog(activity, dialogCallback, view -> {
            List<OperationItem> tasks = new ArrayList<>();
            List<ImageEntity> dbOnlyItems = new ArrayList<>();

            for (ImageEntity entity : items) {
                // Entries whose file is gone only leave AlbumDataManager. The rest are moved as
                // files.
                if (!FileUtils.exists(entity.getPath())) {
                    dbOnlyItems.add(entity);
                } else {
                    tasks.add(new MoveItem(entity));
                }
            }

            // Database-only entries are removed first. If every selected item was database-only,
            // success is reported at once and no file task is created; the callback goes through
            // runOnUiThread because this may not run on the main thread. Otherwise the remaining
            // files continue to the move.
            if (!dbOnlyItems.isEmpty()) {
                AlbumDataManager.getInstance().removeImages(dbOnlyItems, false);
                if (dbOnlyItems.size() == items.size()) {
                    if (callback != null) {
                        activity.runOnUiThread(() -> callback.onResult(true));
                    }
                    ToastUtils.show(activity, StringRes.restore_success);
                    MainThreadEventBus.getInstance().post(ImageIndexEvent.create(10));
                    return;
                }
            }

            // The move uses the RESTORE parameter and an OperationValidator. MoveResultListener
            // computes targets and records each moved file, and ExportResultCallback reports the
            // total.
            FileOperationTask moveTask = new FileOperationTask(activity, tasks).setValidator(new OperationValidator());
            moveTask.setOperationParam(OperationParam.RESTORE);
            moveTask.setItemListener(new MoveResultListener());
            moveTask.setResultCallback(new ExportResultCallback(callback, activity));
            OperationManager.getInstance().submit(moveTask);
        });
    }

    // ==========================================
    // 🔄 ROTATE
    // ==========================================

    public static void rotateImage(ImageEntity entity, int rotation) {
        // The new orientation wraps at 360: 270 plus 180 gives 450, stored as 90. Any rotation
        // other than 180 swaps the stored width and height, so 4000x3000 turned by 90 becomes
        // 3000x4000.
        int rotated = (entity.getOrientation() + rotation) % 360;
        entity.setOrientation(rotated);

        int width = entity.getWidth();
        int height = entity.getHeight();
        if (rotation != 180) {
            entity.setWidth(height);
            entity.setHeight(width);
        }

        // Recycled and private items store rotation in AlbumDataManager, others in HideDBManager.
        if (entity.isRecycled() || entity.isPrivate()) {
            AlbumDataManager.getInstance().updateRotation(entity, rotated);
        } else {
            HideDBManager.getInstance().updateRotation(entity, rotated);
        }

        // Listeners are notified after the stored rotation changes, and the refresh event follows.
        AlbumNameHelper.notifyChanged(entity.getPath());
        MainThreadEventBus.getInstance().post(ImageIndexEvent.create(3));
    }

    private static void launchPackage(Context context, String packageName) {
        try {
            // getLaunchIntentForPackage returns null when there is nothing to launch; the
            // addCategory call then throws, and the catch below absorbs it, so the method does
            // nothing.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception e) {
            // Package not installed or no launcher activity
        }
    }

    public static void moveToPublic(BaseActivity activity, List<ImageEntity> items, ActionCallback callback, DialogCallback dialogCallback) {
        List<OperationItem> tasks = new ArrayList<>();
        for (ImageEntity entity : items) {
            // A recycled entity skips the file task entirely: the whole items list is passed to
            // AlbumDataManager.removeImages with true on a background thread, and success is
            // reported through runOnUiThread.
            if (entity.isRecycled()) {
                BackgroundExecutor.getInstance().execute(() -> {
                    AlbumDataManager.getInstance().removeImages(items, true);
                    if (callback != null) {
                        activity.runOnUiThread(() -> callback.onResult(true));
                    }
                    ToastUtils.show(activity, StringRes.delete_success);
                    MainThreadEventBus.getInstance().post(ImageIndexEvent.create(6));
                });
                return;
            }
            tasks.add(new MoveItem(entity));
        }

        FileOperationTask moveTask = new FileOperationTask(activity, tasks);
        // The PUBLIC parameter is set and permission requests are allowed, as in moveToPrivate.
        moveTask.setOperationParam(OperationParam.PUBLIC);
        if (dialogCallback != null) {
            moveTask.setOptionChecked(dialogCallback.isChecked());
        }
        moveTask.setRequestPermission(true);
        moveTask.setItemListener(new OperationListener() {
            @Override
            public void onItemCompleted(Context context, OperationItem item, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) item.getData();
                    String oldPath = entity.getPath();
                    PlayerManager.getInstance().replaceItem(entity.copy(), entity);
                    HideDBManager.getInstance().deleteImage(entity);
                    entity.setOriginalPath(oldPath);
                    entity.setDeleteTime(System.currentTimeMillis());
                    entity.setPath(entity.getTargetPath());
                    AlbumDataManager.getInstance().insertImage(entity);
                    MediaSync.getInstance().excludePath(entity.getTargetPath());
                    MediaSync.getInstance().deletePath(oldPath);
                }
            }

            @Override
            public void onItemPrepare(Context context, OperationItem item) {
                ImageEntity entity = (ImageEntity) item.getData();
                // The destination comes from AppDirs.getPublicPath, with 1 passed for images and 3
                // otherwise.
                entity.setTargetPath(AppDirs.getPublicPath(context, entity.getPath(), entity.isImage() ? 1 : 3));
            }
        });

        moveTask.setResultCallback(new FileOperationTask.ResultCallback() {
            @Override
            public void onFinished(List list, int totalSize) {
                if (callback != null) {
                    // The callback requires all items to have moved, while the toast needs only
                    // one. Example: with 5 items and 4 moved, the callback gets false but
                    // delete_success still shows.
                    callback.onResult(totalSize == items.size());
                }
                if (totalSize > 0) {
                    ToastUtils.show(activity, StringRes.delete_success);
                    MainThreadEventBus.getInstance().post(ImageIndexEvent.create(6));
                } else {
                    ToastUtils.show(activity, StringRes.delete_failed);
                }
            }
        });
        OperationManager.getInstance().submit(moveTask);
    }

    public static void recycleImages(Context context, List<ImageEntity> items, ActionCallback callback) {
        List<OperationItem> tasks = new ArrayList<>();
        for (ImageEntity entity : items) {
            tasks.add(new MoveItem(entity));
        }

        // This is the reverse of moveToPublic: each entity moves to AppDirs.getRecyclePath, built
        // from its current and original paths. On success the record returns to HideDBManager and
        // MediaSync, and the AlbumDataManager row under the old path is removed.
        FileOperationTask recycleTask = new FileOperationTask(context, tasks).setValidator(new OperationValidator());
        recycleTask.setOperationParam(OperationParam.RECYCLE);
        recycleTask.setItemListener(new OperationListener() {
            @Override
            public void onItemCompleted(Context context, OperationItem item, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) item.getData();
                    String oldPath = entity.getPath();
                    String newPath = entity.getTargetPath();
                    entity.setPath(newPath);
                    HideDBManager.getInstance().insertImage(entity);
                    AlbumDataManager.getInstance().deleteByPath(oldPath);
                    // MediaSync gets the new path together with values built from the updated
                    // entity by ImageValues.fromImage.
                    MediaSync.getInstance().insertPath(newPath, ImageValues.fromImage(entity));
                }
            }

            @Override
            public void onItemPrepare(Context context, OperationItem item) {
                ImageEntity entity = (ImageEntity) item.getData();
                entity.setTargetPath(AppDirs.getRecyclePath(entity.getPath(), entity.getOriginalPath()));
            }
        });

        recycleTask.setResultCallback(new FileOperationTask.ResultCallback() {
            @Override
            public void onFinished(List list, int totalSize) {
                if (callback != null) {
                    callback.onResult(totalSize > 0);
                }
                if (totalSize > 0) {
                    ToastUtils.show(context, StringRes.recycle_success);
                    MainThreadEventBus.getInstance().post(ImageIndexEvent.create(7));
                } else {
                    ToastUtils.show(context, StringRes.operation_failed);
                }
            }
        });
        OperationManager.getInstance().submit(recycleTask);
    }

    public static boolean hasPrivacyPassword() {
        // Either stored password being non-empty counts.
        return !TextUtils.isEmpty(GallerySettings.getInstance().getSafeNumberPassword())
                || !TextUtils.isEmpty(GallerySettings.getInstance().getHidePassword());
    }

    public static boolean hasSecurityQuestion() {
        // Both the question and the answer must be non-empty.
        return !TextUtils.isEmpty(GallerySettings.getInstance().getQuestionValue())
                && !TextUtils.isEmpty(GallerySettings.getInstance().getQuestionAnswer());
    }

    /**
     * Plain deletion is used on API 30+ without full storage access, when trashKeepDays is 0, or when
     * free space is at or below 50,000,000.
     */
    private static boolean shouldUseFallbackDelete() {
        return (Build.VERSION.SDK_INT >= 30 && !StorageAccess.hasAllFilesAccess())
                || AppConfig.trashKeepDays == 0
                || StorageUtil.getAvailableSpace() <= 50000000L;
    }

    public static void openCamera(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
        try {
            // Request code 1; a failure to start, for example when no app handles the action, is
            // only printed.
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void editImage(BaseActivity activity, ImageEntity entity) {
        // Entries rejected by AlbumNameHelper.canEdit get a toast, and no interstitial or editor
        // is started.
        if (!AlbumNameHelper.canEdit(entity)) {
            ToastUtils.show(activity, StringRes.edit_unsupported);
            return;
        }

        AdManager.showInterstitialFeatures(activity, () -> {
            String originalPath = entity.getPath();
            // The output folder is the parent of the original path for recycled entries and the
            // parent of the current path otherwise. It is null when MediaFileUtils.canAccess
            // rejects the path.
            String parentPath = MediaFileUtils.canAccess(originalPath)
                    ? (entity.isRecycled()
                    ? new File(entity.getOriginalPath()).getParent()
                    : new File(entity.getPath()).getParent())
                    : null;

            // One PhotoEditSaveDelegate serves as both the share delegate and the save listener,
            // keyed by the path read before navigation.
            PhotoEditSaveDelegate saveDelegate = new PhotoEditSaveDelegate(originalPath);
            ActivityNavigator.navigate(activity, 3, new EditorParams()
                    .setOutputDir(parentPath)
                    .setGoShareDelegate(saveDelegate)
                    .setPhotoSaveListener(saveDelegate)
                    .setImageEntity(entity));
        });
    }

    // ==========================================
    // 🎨 COLLAGE
    // ==========================================

    public static boolean startFreestyleCollage(BaseActivity activity, List<ImageEntity> items) {
        // Over 9 items gives a toast and false. Otherwise true is returned at once, and the
        // collage screen opens only when the interstitial callback runs; inside MainActivity the
        // ad is first marked as shown.
        if (items.size() > 9) {
            ToastUtils.show(activity, activity.getString(StringRes.select_max, 9));
            return false;
        }

        AdManager.showInterstitialFeatures(activity, () -> {
            if (activity instanceof MainActivity) {
                AdManager.setAdShown(true);
            }
            CollageSelectActivity.startFreestyle(activity, items);
        });
        return true;
    }

    public static boolean startLargeCollage(BaseActivity activity, List<ImageEntity> items) {
        // Non-image entries are dropped from the caller's list through ListUtil.removeIf before
        // the limit of 18 is checked, so only images are counted.
        ListUtil.removeIf(items, entity -> !entity.isImage());
        if (items.size() > 18) {
            ToastUtils.show(activity, activity.getString(StringRes.select_max, 18));
            return false;
        }

        AdManager.showInterstitialFeatures(activity, () -> {
            if (activity instanceof MainActivity) {
                AdManager.setAdShown(true);
            }
            CollageSelectActivity.startCollage(activity, items);
        });
        return true;
    }

    public static void createShortcut(BaseActivity activity, ImageEntity entity) {
        BackgroundExecutor.getInstance().execute(() -> {
            try {
                androidx.print.PrintHelper shortcutManager = new androidx.print.PrintHelper(activity.baseContext);
                shortcutManager.setScaleMode(androidx.print.PrintHelper.SCALE_MODE_FIT);

                Bitmap bitmap = ImageLoader.loadBitmap(activity, entity);
                String packageName = PathUtils.getPackageForPath(entity.getPath());
                if (packageName == null) {
                    packageName = activity.getPackageName();
                }
                shortcutManager.printBitmap(packageName, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void showCollageMenu(BaseActivity activity, List<ImageEntity> items) {
        showCollageMenu(activity, items, null);
    }

    public static void showCollageMenu(BaseActivity activity, List<ImageEntity> items, DialogCallback dialogCallback) {
        // The list is filtered to images before the dialog. Each option returns false when its
        // size limit rejects the selection: 9 for freestyle, 18 for the large collage.
        ListUtil.removeIf(items, entity -> !entity.isImage());
        DialogHelper.showOptionsDialog(activity, dialogCallback, new app.callback.ActionCallback() {
            @Override
            public boolean firstAction() {
                return ImageActions.startFreestyleCollage(activity, items);
            }

            @Override
            public boolean secondAction() {
                return ImageActions.startLargeCollage(activity, items);
            }
        });
    }

    public static void cutVideo(BaseActivity activity, ImageEntity entity) {
        // The cutter starts with request code 4 only after the interstitial callback runs.
        AdManager.showInterstitialFeatures(activity, () ->
                VideoCutActivity.startForResult(activity, entity, 4));
    }

    // ==========================================
    // 📱 SYSTEM INTENTS
    // ==========================================

    public static void viewImage(Context context, ImageEntity entity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type follows isImage. On API 24+ read and write grants are added, and the
        // intent goes through a chooser; start failures are printed.
        intent.setDataAndType(
                MediaFileUtils.getFileUri(context, entity.getPath()),
                entity.isImage() ? "image/*" : "video/*"
        );
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(StringRes.open_with)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pickAudio(BaseActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        try {
            // Request code 2009 with an empty options bundle; the chosen audio arrives in the
            // activity's result handler.
            activity.startActivityForResult(intent, 2009, new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==========================================
    // 🖼️ SET AS WALLPAPER
    // ==========================================

    public static void setAsWallpaper(BaseActivity activity, ImageEntity entity) {
        setAsWallpaper(activity, entity, null);
    }

    public static void setAsWallpaper(BaseActivity activity, ImageEntity entity, DialogCallback dialogCallback) {
        // When PermissionHelper.isMiui() is true, the component named below is tried first. Any exception
        // falls through to the generic options dialog.
        if (PermissionHelper.isMiui()) {
            try {
                Uri uri = MediaFileUtils.getFileUri(activity, entity.getPath());
                ComponentName componentName = new ComponentName(
                        "com.android.thememanager",
                        "com.android.thememanager.activity.WallpaperDetailActivity"
                );
                Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.setComponent(componentName);
                activity.startActivity(intent);
                // A successful start returns here, so the generic options dialog appears only when
                // that special path is off or fails.
                return;
            } catch (Exception e) {
                // Fall through to standard dialog
            }
        }
        showWallpaperOptions(activity, entity, dialogCallback);
    }

    public static boolean setHidden(List items, boolean hidden) {
        // Runs on BackgroundExecutor and returns true before the change is written.
        // SortTypeChangeEvent is posted only after setHidden completes.
        BackgroundExecutor.getInstance().execute(() -> {
            HideDBManager.getInstance().setHidden(items, hidden);
            MainThreadEventBus.getInstance().post(SortTypeChangeEvent.create());
        });
        return true;
    }

    public static void copyToAlbum(Context context, List<ImageEntity> items, GroupEntity album, ActionCallback callback) {
        // Same writable check and folder handling as moveToAlbum: a rejected location returns
        // silently without calling the callback.
        if (!AlbumNameHelper.checkWritable(context, items, album.getAlbumPath())) {
            return;
        }

        List<OperationItem> tasks = new ArrayList<>();
        for (ImageEntity entity : items) {
            tasks.add(new CopyItem(entity));
        }

        String albumPath = new File(album.getAlbumPath()).isDirectory()
                ? album.getAlbumPath()
                : album.getAlbumPath() + File.separator;

        FileOperationTask copyTask = new FileOperationTask(context, tasks).setValidator(new OperationValidator());
        copyTask.setItemListener(new OperationListener() {
            @Override
            public void onItemPrepare(Context context, OperationItem item) {
                ImageEntity entity = (ImageEntity) item.getData();
                entity.setTargetPath(PathUtils.replaceFolder(entity.getPath(), albumPath));
            }

            @Override
            public void onItemCompleted(Context context, OperationItem item, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) item.getData();
                    String oldPath = entity.getPath();
                    String newPath = entity.getTargetPath();
                    // The source entity is left unchanged; a copy takes the new path, the album
                    // bucket and a record id of 0 before it is inserted, so it does not carry the
                    // source row's id. Album creation on first use happens once per call, as in
                    // moveToAlbum.
                    ImageEntity copyEntity = entity.copy();
                    copyEntity.setPath(newPath);
                    copyEntity.setBucketId(PathUtils.getFolderKey(album.getAlbumPath()));
                    copyEntity.setBucketName(album.getBucketName());
                    copyEntity.setRecordId(0L);
                    if (TextUtils.isEmpty(album.getPath())) {
                        album.setSort(AlbumHelper.getCount());
                        album.setDefaultSort(AlbumHelper.getCount());
                        album.setAlbumType(1);
                        album.setPath(newPath);
                        HideDBManager.getInstance().insertGroup(album);
                    }
                    HideDBManager.getInstance().insertImage(copyEntity);
                    MediaSync.getInstance().insertPath(newPath, ImageValues.fromImage(copyEntity));
                }
            }
        });

        copyTask.setResultCallback(new FileOperationTask.ResultCallback() {
            @Override
            public void onFinished(List list, int totalSize) {
                if (callback != null) {
                    callback.onResult(totalSize > 0);
                }
                if (totalSize > 0) {
                    // The success toast shows the number of copies made.
                    ToastUtils.show(context, context.getString(StringRes.copy_count_success, totalSize + ""));
                    MainThreadEventBus.getInstance().post(ImageIndexEvent.create(5));
                } else {
                    ToastUtils.show(context, StringRes.album_operation_failed);
                }
            }
        });
        OperationManager.getInstance().submit(copyTask);
    }

    public static void deleteSelected(BaseActivity activity, List<ImageEntity> items, ActionCallback callback) {
        deleteImagesAdaptive(activity, items, callback, null);
    }

    public static void deleteImagesAdaptive(BaseActivity activity, List<ImageEntity> items, ActionCallback callback, DialogCallback dialogCallback) {
        // On API 30+ without all-files access there is no confirmation dialog. More than 1000
        // items stores a pending task and asks for all-files access with request code 2005,
        // passing the checkbox state. Smaller selections go straight to deleteImages.
        if (Build.VERSION.SDK_INT >= 30 && !StorageAccess.hasAllFilesAccess()) {
            if (items.size() > 1000) {
                activity.storePendingTask(items, callback, dialogCallback);
                StorageAccess.requestAllFilesAccess(
                        activity,
                        2005,
                        dialogCallback != null && dialogCallback.isChecked()
                );
                return;
            }
            deleteImages(activity, items, callback, dialogCallback);
            return;
        }

        // After the list picker confirms, shouldUseFallbackDelete chooses between a plain delete
        // and moveToPublic. Example: with trashKeepDays 30 and enough free space, the items go to
        // moveToPublic; with trashKeepDays 0 they are deleted.
        DialogHelper.showListPicker(activity, items, callback, dialogCallback, view -> {
            if (shouldUseFallbackDelete()) {
                deleteImages(activity, items, callback, dialogCallback);
                return;
            }
            moveToPublic(activity, items, callback, dialogCallback);
        });
    }

    public static void trashSelected(BaseActivity activity, List<ImageEntity> items, ActionCallback callback, DialogCallback dialogCallback) {
        // The confirmation passes null to deleteImages, so the picker's checkbox state is not
        // forwarded as the task option.
        DialogHelper.showListPickerAlias(activity, items, callback, dialogCallback, view -> deleteImages(activity, items, callback, null));
    }

    public static void trashImages(BaseActivity activity, List<ImageEntity> items, ActionCallback callback) {
        trashSelected(activity, items, callback, null);
    }

    private static void showWallpaperOptions(BaseActivity activity, ImageEntity entity, DialogCallback dialogCallback) {
        // Each dialog option maps to one handler. The attach option goes through attachImage, and
        // the other three open SetWallpaperActivity for home, lock or both screens.
        DialogHelper.showFilterDialog(activity, dialogCallback, new WallpaperOptionsCallback() {
            @Override
            public void onAttach() {
                ImageActions.attachImage(activity, entity);
            }

            @Override
            public void onSetHome() {
                SetWallpaperActivity.startHomeWallpaper(activity, entity);
            }

            @Override
            public void onSetLock() {
                SetWallpaperActivity.startLockWallpaper(activity, entity);
            }

            @Override
            public void onSetBoth() {
                SetWallpaperActivity.startBothWallpaper(activity, entity);
            }
        });
    }

    public static void attachImage(BaseActivity activity, ImageEntity entity) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.putExtra("mimeType", "image/*");
        intent.putExtra("image_orientation", entity.getOrientation());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Recycled entries, and API 31+ without all-files access, get the URI from
        // MediaFileUtils.getFileUri. The others get an image content URI resolved by
        // MediaFileUtils.getImageUriForPath.
        Uri uri = (entity.isRecycled() || (Build.VERSION.SDK_INT >= 31 && !StorageAccess.hasAllFilesAccess()))
                ? MediaFileUtils.getFileUri(activity, entity.getPath())
                : MediaFileUtils.getImageUriForPath(activity, entity.getPath());

        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        try {
            // Request code 7; the chooser title is the set_as string, and start failures are
            // printed.
            activity.startActivityForResult(
                    Intent.createChooser(intent, activity.getString(StringRes.set_as)),
                    7
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareImage(Context context, ImageEntity entity) {
        // A null entity returns at once without any intent.
        if (entity == null) return;

        Intent intent = new Intent(Intent.ACTION_SEND);
        if (entity.isImage()) {
            intent.setType("image/*");
        } else {
            intent.setType("video/*");
        }
        intent.putExtra(Intent.EXTRA_STREAM, MediaFileUtils.getEntityUri(context, entity));
        // setFlags replaces all flags, so it must come before the addFlags grants below; otherwise
        // the grants would be wiped. NEW_TASK lets a non-Activity context start the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        try {
            context.startActivity(Intent.createChooser(intent, context.getString(StringRes.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==========================================
    // 📥 RETURN FROM PICK INTENT
    // ==========================================

    public static void returnPickedImage(BaseActivity activity, ImageEntity entity) {
        Intent intent = new Intent();
        Uri mediaUri = null;

        try {
            // The content URI is built from the media id under the Images or Video collection,
            // chosen by isImage.
            if (entity.isImage()) {
                mediaUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entity.getMediaId());
            } else {
                mediaUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, entity.getMediaId());
            }
        } catch (Exception e) {
            // Fallback to file URI
        }

        // A media id of 0, or a URI that could not be built, falls back to a file URI of the
        // entity's path.
        if (entity.getMediaId() == 0L || mediaUri == null) {
            intent.setData(Uri.fromFile(new File(entity.getPath())));
        } else {
            intent.setData(mediaUri);
        }

        // If setting the result or finishing throws, a toast is shown and an empty OK result is
        // set before finishing.
        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.setResult(Activity.RESULT_OK, intent);
            AndroidUtil.end(activity);
        } catch (Exception e) {
            ToastUtils.show(activity, DialogResIds.dialogTitleResId);
            activity.setResult(Activity.RESULT_OK, new Intent());
            AndroidUtil.end(activity);
        }
    }

    // ==========================================
    // 🕐 EXPIRED CLEANUP
    // ==========================================

    public static void deleteExpired(Context context, List<ImageEntity> items, ActionCallback callback) {
        // A negative trashKeepDays turns cleanup off.
        if (AppConfig.trashKeepDays < 0) return;

        List<OperationItem> tasks = new ArrayList<>();
        // The validator is explicitly set to null, unlike the other move and copy tasks, which
        // install an OperationValidator.
        FileOperationTask deleteTask = new FileOperationTask(context, tasks).setValidator(null);
        long now = System.currentTimeMillis();

        for (ImageEntity entity : items) {
            // The day count is cast to long before multiplying; in int arithmetic 30 days would be
            // 2,592,000,000 ms, past Integer.MAX_VALUE of 2,147,483,647. Entries whose delete time
            // is older than trashKeepDays times 86,400,000 ms qualify. With 0 days, every entry
            // whose delete time is in the past qualifies.
            if (now - entity.getDeleteTime() > ((long) AppConfig.trashKeepDays) * 24 * 60 * 60 * 1000) {
                tasks.add(new DeleteItem(entity));
            }
        }

        // When nothing has expired, no task is submitted and the callback is never called.
        if (tasks.size() > 0) {
            deleteTask.setItemListener(new OperationListener() {
                @Override
                public void onItemCompleted(Context context, OperationItem item, boolean success) {
                    // Only the AlbumDataManager row is removed for each deleted file.
                    if (success) {
                        ImageEntity entity = (ImageEntity) item.getData();
                        AlbumDataManager.getInstance().deleteByPath(entity.getPath());
                    }
                }

                @Override
                public void onItemPrepare(Context context, OperationItem item) {
                }
            });

            deleteTask.setResultCallback(new FileOperationTask.ResultCallback() {
                @Override
                public void onFinished(List list, int totalSize) {
                    if (callback != null) {
                        callback.onResult(totalSize > 0);
                    }
                    // Success only posts the refresh event; this cleanup shows no toast either
                    // way.
                    if (totalSize > 0) {
                        MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
                    }
                }
            });
            OperationManager.getInstance().submit(deleteTask);
        }
    }

    public static void openVideoMakerApp(BaseActivity activity) {
        // Look the video maker app up in the app wall list
        GiftEntity appWallEntry = (GiftEntity) AppWallManager.getInstance().getGifts().findGift(gifts -> {
            for (GiftEntity g : gifts) {
                String url = g.getUrl();
                if (url != null && url.contains("videomaker")) return g;
            }
            for (GiftEntity g : gifts) {
                String url = g.getUrl();
                if (url != null && url.contains("veditorMaker")) return g;
            }
            for (GiftEntity g : gifts) {
                String pkg = g.getPackageName();
                if (pkg != null && pkg.contains("photo.video.maker.music.slideshow")) {
                    return g;
                }
            }
            return null;
        });

        if (appWallEntry != null) {
            // An entry that is not installed is handed to GiftLauncher instead of being launched.
            if (!appWallEntry.isInstalled()) {
                GiftLauncher.open(activity, appWallEntry, null);
                return;
            }
            // Installed — launch directly
            launchPackage(activity, appWallEntry.getPackageName());
            return;
        }

        // Not in the app wall list — launch the target if it is already installed
        String targetPackage = "photo.video.maker.music.slideshow";
        if (PackageUtils.isInstalled(activity, targetPackage)) {
            launchPackage(activity, targetPackage);
            return;
        }

        // If no app can resolve the market intent, the app wall opens instead.
        Intent market = PackageUtils.buildMarketIntent(targetPackage);
        if (!PackageUtils.canResolve(activity, market)) {
            AppWallManager.getInstance().open(activity);
        } else {
            activity.startActivity(market);
        }
    }
}

/*
 * Creates and refreshes pinned launcher shortcuts that open an album in AlbumImageActivity. Adding
 * goes through addShortcutOrPrompt: it checks a permission and either shows a guide dialog or
 * loads a thumbnail through Glide into a ShortcutIconTarget, which calls requestPinShortcut.
 * Refreshing goes through refreshShortcuts: it reads the pinned shortcuts, rebuilds each album
 * from the JSON in its intent, compares it with the current list in syncWithExisting and reloads
 * the icon for changed ones, which ends in updateShortcut. Both paths use the same action, extras
 * and album-based id, so an update replaces the pinned shortcut in place.
 */
package app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import media.album.photo.gallery.R;
import app.callback.DialogCallback;
import app.common.AppConfig;
import app.common.GallerySettings;
import app.dialog.DialogHelper;
import app.permission.PermissionHelper;
import app.permission.PermissionInfo;
import app.util.DisplayUtils;
import app.util.LogUtils;
import util.ToastUtils;

import com.bumptech.glide.Glide;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

public abstract class ShortcutUtil {

    /**
     * Asks the launcher to pin a shortcut for the album. A null bitmap is replaced by the default
     * icon. A toast reports failure when no icon can be made, the entity is null or the launcher
     * refuses.
     */
    public static void requestPinShortcut(Context context, GroupEntity entity, Bitmap bitmap) {
        if (bitmap == null) {
            // The icon edge is a fifth of the screen width, for example 1080 / 5 = 216 pixels.
            int size = DisplayUtils.getScreenWidth(context) / 5;
            bitmap = drawIconBitmap(context, R.mipmap.ic_shortcut_default, size);
        }
        if (entity == null || bitmap == null) {
            ToastUtils.show(context, R.string.create_shortcut_failed);
            return;
        }
        IconCompat icon = IconCompat.createWithBitmap(bitmap);
        Intent intent = new Intent(context, AlbumImageActivity.class);
        intent.putExtra("hideEnterAd", true);
        // The album travels as a JSON string that entityFromJson reads back when the shortcut is
        // refreshed.
        intent.putExtra("extra_data", entityToJson(entity));
        try {
            // isShortcutIntent and refreshShortcuts recognise these shortcuts by this action.
            intent.setAction("com.prisario.gallery.ACTION_SHORTCUT");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, buildShortcutId(entity))
                    .setIcon(icon)
                    .setShortLabel(entity.getBucketName())
                    .setIntent(intent)
                    .build();
            // A false result, such as from a launcher that cannot pin, is shown as the failure
            // toast; exceptions are only logged.
            boolean supported = ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
            if (!supported) {
                ToastUtils.show(context, R.string.create_shortcut_failed);
            }
        } catch (Exception e) {
            LogUtils.logException("ShortcutUtil", e);
        }
    }

    public static void addShortcut(BaseActivity activity, GroupEntity entity) {
        addShortcutForType(activity, entity, AppConfig.dataTypeAll);
    }

    public static void addShortcutForType(BaseActivity activity, GroupEntity entity, int type) {
        addShortcutOrPrompt(activity, entity, type, null);
    }

    /**
     * The entity must not be null. Its data type is set first so that the shortcut id and the JSON
     * in the intent both carry it.
     */
    public static void addShortcutOrPrompt(BaseActivity activity, GroupEntity entity, int type, DialogCallback dialogCallback) {
        entity.setDataType(type);
        PermissionHelper utils = PermissionHelper.getInstance();
        PermissionInfo info = utils.query(activity, 16);
        // The guide dialog appears when the query status is 1, or when it is 2 while the stored
        // shortcut-permission flag is still set; otherwise the shortcut is created straight away.
        boolean needGuide = info.getStatus() == 1 || (info.getStatus() == 2 && GallerySettings.getInstance().isMiuiShortcutPermission());
        if (!needGuide) {
            int size = DisplayUtils.getScreenWidth(activity) / 5;
            ShortcutIconTarget target = new ShortcutIconTarget(entity, 1);
            // Loading with the application context keeps the request from being cancelled when the
            // activity is destroyed; the target gets a centre-cropped square thumbnail of the
            // album path.
            Glide.with(activity.getApplicationContext()).asBitmap()
                    .load(entity.getPath()).override(size)
                    .centerCrop()
                    .into(target);
        } else {
            showGuideDialog(activity, utils, info, dialogCallback);
        }
    }

    /**
     * Serialises the fields that entityFromJson reads, under the same keys, so a new field must be
     * added to both. A null entity gives an empty string, and an error in put keeps only the
     * fields written before it.
     */
    private static String entityToJson(GroupEntity entity) {
        if (entity != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", entity.getAlbumId());
                data.put("bucketId", entity.getBucketId());
                data.put("bucketName", entity.getBucketName());
                data.put("count", entity.getCount());
                data.put("imageCount", entity.getImageCount());
                data.put("videoCount", entity.getVideoCount());
                data.put("path", entity.getPath());
                data.put("coverPath", entity.getCoverPath());
                data.put("orientation", entity.getOrientation());
                data.put("dateTaken", entity.getDateTaken());
                data.put("lastModify", entity.getLastModify());
                data.put("isSelected", entity.isSelected());
                data.put("size", entity.getSize());
                data.put("albumPath", entity.getAlbumPath());
                data.put("endTime", entity.getEndTime());
                data.put("startTime", entity.getStartTime());
                data.put("sort", entity.getSort());
                data.put("defaultSort", entity.getDefaultSort());
                data.put("albumType", entity.getAlbumType());
                data.put("dataType", entity.getDataType());
                data.put("isHide", entity.isHide());
                data.put("pin_time", entity.getPinTime());
                data.put("image_sort_type", entity.getImageSortType());
                data.put("image_sort_desc", entity.isImageSortDesc());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data.toString();
        }
        return "";
    }

    /**
     * Draws the drawable over a solid background into a size-by-size RGB_565 bitmap, which has no
     * alpha. On an exception or out-of-memory error it returns whatever it had produced, which is
     * null when allocation failed.
     */
    private static Bitmap drawIconBitmap(Context context, int hintId, int size) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Drawable drawable = AppCompatResources.getDrawable(context, hintId);
            drawable.setBounds(0, 0, size, size);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(-14342875);
            drawable.draw(canvas);
        } catch (Exception | OutOfMemoryError e) {
            LogUtils.logException("ShortcutUtil", e);
        }
        return result;
    }

    public static boolean isShortcutIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            // A launch from the recent-apps list replays the old intent, so it is not treated as a
            // shortcut tap.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                return false;
            }
            return "com.prisario.gallery.ACTION_SHORTCUT".equals(intent.getAction());
        }
        return false;
    }

    /**
     * Returns true when the pinned shortcut for entity needs a new icon or label, and copies the
     * current values into entity. It returns false for shortcuts without an album path or name,
     * and for a matched shortcut whose data type is not the type being refreshed.
     */
    private static boolean syncWithExisting(List list, GroupEntity entity, int type) {
        if (!TextUtils.isEmpty(entity.getAlbumPath()) && !TextUtils.isEmpty(entity.getBucketName())) {
            Iterator it = list.iterator();
            GroupEntity match = null;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                GroupEntity candidate = (GroupEntity) it.next();
                // The first album with the same album path and album id is the match.
                if (entity.getAlbumPath().equals(candidate.getAlbumPath()) && entity.getAlbumId() == candidate.getAlbumId()) {
                    match = candidate;
                    break;
                }
            }
            if (match != null) {
                if (entity.getDataType() != type) {
                    return false;
                }
                boolean nameChanged = !entity.getBucketName().equals(match.getBucketName());
                boolean pathError = TextUtils.isEmpty(entity.getPath())
                        || !entity.getPath().equals(match.getPath());
                // A change in name, path, sort type, sort order or pin time marks the shortcut for
                // update. For example, a renamed album gives nameChanged true, and the new name
                // and the other values are copied into entity.
                boolean stateChanged = nameChanged || pathError
                        || entity.getImageSortType() != match.getImageSortType()
                        || entity.isImageSortDesc() != match.isImageSortDesc()
                        || entity.getPinTime() != match.getPinTime();
                if (!stateChanged) {
                    return false;
                }
                entity.setBucketName(match.getBucketName());
                entity.setPath(match.getPath());
                entity.setPinTime(match.getPinTime());
                entity.setImageSortType(match.getImageSortType());
                entity.setImageSortDesc(match.isImageSortDesc());
                return true;
            }
            // An album missing from the list is only handled in the all-types refresh. Its path is
            // cleared so the icon is not reloaded from the old image, and if the load fails
            // updateShortcut draws the default icon.
            if (type == AppConfig.dataTypeAll) {
                entity.setPath("");
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Never returns null: a null, empty or unparsable string gives a new GroupEntity with default
     * values, and a missing key reads as 0, an empty string or false.
     */
    public static GroupEntity entityFromJson(String jsonString) {
        GroupEntity entity = new GroupEntity();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                entity.setAlbumId(json.optInt("id"));
                entity.setBucketId(json.optInt("bucketId"));
                entity.setBucketName(json.optString("bucketName"));
                entity.setCount(json.optInt("count"));
                entity.setImageCount(json.optInt("imageCount"));
                entity.setVideoCount(json.optInt("videoCount"));
                entity.setPath(json.optString("path"));
                entity.setCoverPath(json.optString("coverPath"));
                entity.setOrientation(json.optInt("orientation"));
                entity.setDateTaken(json.optInt("dateTaken"));
                entity.setLastModify(json.optInt("lastModify"));
                entity.setSelected(json.optBoolean("isSelected"));
                entity.setSize(json.optInt("size"));
                entity.setAlbumPath(json.optString("albumPath"));
                entity.setEndTime(json.optLong("endTime"));
                entity.setStartTime(json.optLong("startTime"));
                entity.setSort(json.optInt("sort"));
                entity.setDefaultSort(json.optInt("defaultSort"));
                entity.setAlbumType(json.optInt("albumType"));
                entity.setDataType(json.optInt("dataType"));
                entity.setHide(json.optBoolean("isHide"));
                entity.setPinTime(json.optLong("pin_time"));
                entity.setImageSortType(json.optInt("image_sort_type"));
                entity.setImageSortDesc(json.optBoolean("image_sort_desc"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }
        return entity;
    }

    /**
     * The id decides which pinned shortcut an update replaces. For example, with album id 12 and
     * album path /DCIM, all types gives "12/DCIM" and data type 3 gives "12/DCIM3", so one album
     * can be pinned once per data type.
     */
    private static String buildShortcutId(GroupEntity entity) {
        if (entity.getDataType() == AppConfig.dataTypeAll) {
            return entity.getAlbumId() + entity.getAlbumPath();
        }
        return entity.getAlbumId() + entity.getAlbumPath() + entity.getDataType();
    }

    /**
     * The dialog's action requests the permission and clears the stored flag, so a later status of
     * 2 no longer brings the guide back.
     */
    private static void showGuideDialog(BaseActivity activity, PermissionHelper utils, PermissionInfo info, DialogCallback dialogCallback) {
        DialogHelper.showFragmentWithAction(activity, info, v -> {
            utils.request(activity, info);
            GallerySettings.getInstance().setMiuiShortcutPermission(false);
        }, dialogCallback);
    }

    /**
     * Rebuilds the shortcut with the same id, extras and default-icon fallback as
     * requestPinShortcut, but replaces an already pinned one and reports failures only to the log.
     */
    public static void updateShortcut(Context context, GroupEntity entity, Bitmap bitmap) {
        if (bitmap == null) {
            int size = DisplayUtils.getScreenWidth(context) / 5;
            bitmap = drawIconBitmap(context, R.mipmap.ic_shortcut_default, size);
        }
        if (entity == null || bitmap == null) {
            return;
        }
        IconCompat icon = IconCompat.createWithBitmap(bitmap);
        Intent intent = new Intent(context, AlbumImageActivity.class);
        intent.putExtra("hideEnterAd", true);
        intent.putExtra("extra_data", entityToJson(entity));
        try {
            intent.setAction("com.prisario.gallery.ACTION_SHORTCUT");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, buildShortcutId(entity))
                    .setIcon(icon)
                    .setShortLabel(entity.getBucketName())
                    .setIntent(intent)
                    .build();
            List list = new ArrayList();
            list.add(shortcut);
            // A false result, for example when the system rate-limits updates, is logged and
            // nothing else happens.
            boolean ok = ShortcutManagerCompat.updateShortcuts(context, list);
            if (!ok) {
                LogUtils.log("ShortcutUtil", "updateShortcuts：" + ok);
            }
        } catch (Exception e) {
            LogUtils.logException("ShortcutUtil", e);
        }
    }

    public static void refreshShortcuts(BaseActivity activity, List list, int type) {
        // Pinned shortcuts can only be listed from API 25, so older devices skip the refresh.
        if (Build.VERSION.SDK_INT >= 25) {
            List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getShortcuts(activity, ShortcutManagerCompat.FLAG_MATCH_PINNED);
            for (ShortcutInfoCompat shortcut : shortcuts) {
                Intent i = shortcut.getIntent();
                // Only shortcuts carrying this app's shortcut action are checked. Each changed one
                // starts its own asynchronous icon load, so updates land after this method
                // returns.
                if ("com.prisario.gallery.ACTION_SHORTCUT".equals(i.getAction())) {
                    String data = i.getStringExtra("extra_data");
                    GroupEntity entity = entityFromJson(data);
                    boolean changed = syncWithExisting(list, entity, type);
                    if (changed) {
                        int size = DisplayUtils.getScreenWidth(activity) / 5;
                        ShortcutIconTarget target = new ShortcutIconTarget(entity, 2);
                        Glide.with(activity.getApplicationContext()).asBitmap()
                                .load(entity.getPath()).override(size)
                                .centerCrop()
                                .into(target);
                    }
                }
            }
        }
    }
}

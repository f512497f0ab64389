/*
 * Shows a progress dialog while a subtitle search or download runs for one SubtitleRequest, and
 * handles the SubtitleCallback results that match that request. A search result closes the dialog
 * and either opens a subtitle list or reports that none were found. A download result closes it
 * and, on success, registers the file with MediaStore and stores the subtitle path on the video's
 * entity in the background. The player is then updated and events are posted on the UI thread. The
 * user can cancel the dialog only when it was built with a SubtitleInfo.
 */
package app.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import util.PermissionUtils;
import app.util.ListUtil;
import util.StringUtils;
import util.ToastUtils;

import java.util.ArrayList;

import app.registry.EventRegistry;

import app.ids.LayoutRes;
import app.ids.StringRes;

import app.data.HideDBManager;
import app.database.AlbumDataManager;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.subtitle.SubtitleDownloadTask;

import app.subtitle.SubtitleCallback;

import executor.BackgroundExecutor;

import app.player.PlayerManager;

import app.base.BaseDialog;

public class SubtitleDownloadDialog extends BaseDialog implements SubtitleCallback {
    private final SubtitleRequest request;
    private final SubtitleInfo info;
    /**
     * Decides cancelability. Without a SubtitleInfo, the user can't back out or tap outside to
     * close the dialog.
     */
    private final boolean hasInfo;

    protected SubtitleDownloadDialog(Context context, SubtitleRequest request, SubtitleInfo info) {
        super(context);
        this.request = request;
        this.info = info;
        this.hasInfo = info != null;
    }

    public void showProgress() {
        EventRegistry.dispatch();
    }

    @Override
    public void onSearchResult(SubtitleRequest request, ArrayList subtitles) {
        // Handled only when the dialog was built without a SubtitleInfo and the request matches
        // its own. Results for any other request are ignored.
        if (info == null && StringUtils.isEqual(this.request, request)) {
            dismiss();
            showProgress();
            if (ListUtil.getSize(subtitles) > 0) {
                // This dialog is passed on as the callback for the subtitle list dialog.
                DialogHelper.showSubtitleDialog(context, request, subtitles, this);
                return;
            }
            // With permission granted, an empty result means nothing was found. Otherwise the
            // search-failed message is shown.
            if (PermissionUtils.isGranted(context)) {
                ToastUtils.show(context, StringRes.subtitleNotFound);
            } else {
                ToastUtils.show(context, StringRes.subtitleSearchFailed);
            }
            // Playback resumes only in a VideoPlayActivity that was playing before.
            if (context instanceof VideoPlayActivity && ((VideoPlayActivity) context).wasPlaying()) {
                PlayerManager.getInstance().play();
            }
        }
    }

    @Override
    public void onDownloadResult(SubtitleRequest request, SubtitleInfo subtitle, String filePath) {
        if (StringUtils.isEqual(this.request, request)) {
            dismiss();
            showProgress();
            // A null path means the download failed, so nothing is registered or stored.
            if (filePath == null) {
                ToastUtils.show(context, context.getString(StringRes.subtitleDownloadFailed, subtitle.getTitle()));
                return;
            }
            // Register the downloaded subtitle file with the media store
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", subtitle.getTitle());
            // The epoch milliseconds are divided by 1000 to give seconds, so 1,234,567,890,123 ms
            // becomes 1,234,567,890.
            contentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
            // A subtitle is not image, audio or video.
            contentValues.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
            contentValues.put("_data", filePath);
            Uri uri = null;
            // An insert failure is ignored and leaves uri null, and the scan broadcast is still
            // sent.
            try {
                uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
            } catch (Exception ignored) {
            }
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            ImageEntity imageEntity = request.getImageEntity();
            imageEntity.setSubtitlePath(filePath);
            // A newly downloaded subtitle starts with its offset and index reset to 0.
            imageEntity.setSubtitleOffset(0);
            imageEntity.setSubtitleIndex(0);
            BackgroundExecutor.getInstance().execute(() -> {
                // Vault items (private or trashed) are stored through AlbumDataManager, and
                // media store items through HideDBManager.
                if (!imageEntity.isMediaStoreItem()) {
                    AlbumDataManager.getInstance().updateSubtitle(imageEntity);
                } else {
                    HideDBManager.getInstance().updateSubtitle(imageEntity);
                }
                ((BaseActivity) context).runOnUiThread(() -> {
                    PlayerManager.getInstance().onSubtitleChanged(imageEntity);
                    MainThreadEventBus.getInstance().post(new SubtitleDownloadTask(request, subtitle, filePath));
                    MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
                    ToastUtils.show(context, context.getString(StringRes.subtitleDownloadSuccess, subtitle.getTitle()));
                });
            });
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // The window background is transparent.
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(LayoutRes.dialogSubtitleDownload, null);
    }

    @Override
    protected boolean isCancelable() {
        return hasInfo;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return hasInfo;
    }
}

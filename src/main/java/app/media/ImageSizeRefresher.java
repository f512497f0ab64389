/*
 * Rewrites a list of images in place on a background thread. Each image is fetched through
 * ImageQuery, and the resulting file is renamed over the original path. For each success, the byte
 * difference is added up, the new size is stored in the database and the media scanner is told. A
 * progress event follows every image. A summary and an index event are posted only if some space
 * was saved.
 */
package app.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.prisario.gallery.entity.ImageEntity;

import app.common.AppConfig;

import executor.BackgroundExecutor;

import app.compress.ImageQuery;

import clean.CleanFinishEvent;
import clean.CleanProgressEvent;

import java.io.File;
import java.util.List;

import app.data.HideDBManager;

import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;

public class ImageSizeRefresher {
    /**
     * volatile so a cancel() from another thread is seen by the running loop, which then stops
     * before its next image.
     */
    private volatile boolean cancelled;

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Returns true only when renameTo succeeds; any exception leaves the result false.
     */
    public boolean renameFile(Context context, String path) {
        boolean success = false;
        try {
            File file = (File) ImageQuery.with(context).load(path).key(path).submit().get(0);
            if (file.renameTo(new File(path))) {
                success = true;
            }
        } catch (Exception e) {
            if (AppConfig.debug) {
                e.printStackTrace();
            }

        }
        return success;
    }

    public void refreshImageSizes(final Context context, final List<ImageEntity> paths) {
        BackgroundExecutor.getInstance().execute(() -> {
            int size = paths.size();
            if (size == 0) return;
            CleanFinishEvent changeSummary = new CleanFinishEvent();
            long totalSpaceReclaimed = 0L;
            for (int index = 0; index < paths.size() && !cancelled; index++) {
                ImageEntity image = paths.get(index);
                if (renameFile(context, image.getPath())) {
                    File imageFile = new File(image.getPath());
                    // Reads the old size before setSize below overwrites it; an image going from
                    // 2,000,000 to 1,200,000 bytes adds 800,000.
                    totalSpaceReclaimed += image.getSize() - imageFile.length();
                    changeSummary.record(image);
                    image.setSize(imageFile.length());
                    HideDBManager.getInstance().updateImageSize(image);
                    try {
                        MediaScannerConnection.scanFile(context, new String[]{image.getPath()}, null, (path1, uri) -> {
                            // Scan completed
                        });
                    } catch (Exception e) {
                        if (AppConfig.debug) {
                            e.printStackTrace();
                        }
                    }
                }
                // Uses the list size taken before the loop. With 4 images, the first reports 25
                // and the last 100; a cancelled run stops short of 100.
                int progressPercent = (int) ((index + 1) * 100.0f / size);
                MainThreadEventBus.getInstance().post(new CleanProgressEvent(progressPercent));
            }
            changeSummary.setReclaimedBytes(totalSpaceReclaimed);
            changeSummary.setStatus(0);
            if (totalSpaceReclaimed > 0) {
                MainThreadEventBus.getInstance().post(changeSummary);
                MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
            }
        });
    }
}

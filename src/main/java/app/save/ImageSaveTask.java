/*
 * Saves one bitmap from a BitmapSource on a background run, as JPEG or PNG, into a folder,
 * reporting progress at 0, 60, 95 and 100. A FileSaver from SaveFactory supplies the target, and a
 * storage strategy opens and closes the stream. On success the path is recorded, the gallery is
 * refreshed, EXIF is copied from the source entity's file and the save listener is notified once.
 * Every exit goes through finishTask, which sets 100, dismisses the dialog and runs the share or
 * finish action.
 */
package app.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;

import com.prisario.gallery.entity.ImageEntity;

import app.common.AppConfig;
import app.util.AppHolder;
import util.PeriodicRefresher;
import util.ToastUtils;

import java.io.IOException;
import java.io.OutputStream;

import editor.BitmapSource;
import media.GalleryRefresher;
import media.ImageFormats;
import app.ids.StringRes;
import helper.ExifCopier;

public class ImageSaveTask extends SaveTask {
    private BitmapSource source;
    private String folder;
    private String extension;
    private Context context;
    private ImageEntity imageEntity;
    private int mode;

    public ImageSaveTask(BitmapSource source, String folder, String extension) {
        this(source, folder, extension, null, 0);
    }

    private void setProgress(int progress) {
        // The field updates at once, while the dialog update is posted through PeriodicRefresher
        // instead of being done on this thread.
        this.progress = progress;
        if (dialog != null) {
            PeriodicRefresher.getInstance().post(() -> dialog.updateProgress(progress));
        }
    }

    private void finishTask() {
        // Progress 100 is what SaveTaskExecutor.isFinished checks, so every exit path of run goes
        // through here.
        setProgress(100);
        if (dialog != null) {
            PeriodicRefresher.getInstance().post(() -> {
                dialog.dismiss();
                // dialog is cleared inside the posted work, after the dismiss call.
                dialog = null;
            });
        }
        // When a share delegate is present it receives finishAction; otherwise finishAction runs
        // directly. Neither runs when activity is null.
        if (activity != null) {
            if (shareDelegate != null) {
                shareDelegate.goShare(activity, finishAction);
            } else {
                finishAction.run();
            }
        }
    }

    @Override
    public void run() {
        // Without mounted external storage the task finishes at once and shows no toast.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            finishTask();
            return;
        }
        boolean save = false;
        setProgress(0);
        Bitmap image = source.getBitmap();
        // Cancellation is checked once the bitmap has been produced, and again after compression.
        if (canceller.isCancelled()) {
            finishTask();
            return;
        }
        setProgress(60);
        FileSaver fileSaver = SaveFactory.create(context, image, folder, extension, null);
        // 设置ImageEntity的相关属性
        fileSaver.setImageEntity(mode, imageEntity);
        ExifInterface oldExif = null;
        // Any failure while reading the source EXIF, including a null entity from the
        // three-argument constructor, leaves oldExif null and skips the EXIF copy.
        try {
            oldExif = new ExifInterface(imageEntity.getPath());
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }

        // 根据版本选择合适的存储策略
        SaveStrategy strategy;
        // On API 30 and above without all-files access the scoped strategy is used; in every other
        // case the legacy strategy is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            strategy = new ScopedStrategy(fileSaver);
        } else {
            strategy = new LegacyStrategy(fileSaver);
        }

        // close runs in finally with the save flag, even after an IOException or when no stream
        // was opened.
        OutputStream outputStream = null;
        try {
            outputStream = strategy.openOutputStream();
            if (outputStream != null) {
                // The first two entries of ImageFormats.formats select JPEG and anything else
                // selects PNG, both at quality 100.
                save = (extension.equals(ImageFormats.formats[0]) || extension.equals(ImageFormats.formats[1]))
                                ? image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                                : image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                // 检查是否被取消，如果被取消则不继续后续操作
                if (canceller.isCancelled()) {
                    // A cancel during compression turns the result into a failure, even if bytes
                    // were already written.
                    save = false;
                }
            }
            setProgress(95);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭资源
            strategy.close(outputStream, save);
        }

        if (save) {
            savedPaths.add(fileSaver.getPath());
            // 刷新相册
            GalleryRefresher.getInstance().refresh();
            if (oldExif != null) {
                ExifInterface newExif = null;
                try {
                    newExif = new ExifInterface(fileSaver.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (newExif != null) {
                    ExifCopier.copy(oldExif, newExif, fileSaver);
                }
            }
            if (saveListener != null) {
                saveListener.onPhotosSaved(savedPaths);
                // Cleared so the listener is told at most once.
                saveListener = null;
            }
        } else if (!canceller.isCancelled()) {
            // 保存失败，提示用户
            ToastUtils.show(context, StringRes.saveFailed);
        }
        finishTask();
    }


    public ImageSaveTask(BitmapSource source, String folder, String extension, ImageEntity imageEntity, int mode) {
        this.source = source;
        this.folder = folder;
        this.extension = extension;
        this.context = AppHolder.getInstance().getContext();
        this.imageEntity = imageEntity;
        this.mode = mode;
    }
}

package com.prisario.gallery.module.video.videoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Fills a strip as large as a view with frames taken evenly across a video, one square frame
 * after another, and hands the strip over after each frame, on the main thread.
 */
public class ThumbnailLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private ThumbnailListener listener;
    private volatile boolean released;

    public interface ThumbnailListener {
        /** position: index of the frame just added to the strip. */
        void onThumbnailLoaded(int position, ImageEntity item, Bitmap bitmap);
    }

    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    /** Starts once the view has its size. */
    public void loadThumbnails(View view, ImageEntity video) {
        view.post(() -> {
            int width = view.getWidth();
            int height = view.getHeight();
            if (width > 0 && height > 0) {
                new Thread(() -> load(video, width, height), "ThumbnailLoader").start();
            }
        });
    }

    public void release() {
        released = true;
    }

    private void load(ImageEntity video, int width, int height) {
        int count = Math.max(1, (int) Math.ceil(width / (float) height));
        Bitmap strip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(strip);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            long stepUs = video.getDuration() * 1000 / count;
            for (int i = 0; i < count && !released; i++) {
                Bitmap frame = retriever.getFrameAtTime(i * stepUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    continue;
                }
                // the frame's middle square fills the slot
                int side = Math.min(frame.getWidth(), frame.getHeight());
                Rect from = new Rect((frame.getWidth() - side) / 2, (frame.getHeight() - side) / 2,
                        (frame.getWidth() + side) / 2, (frame.getHeight() + side) / 2);
                canvas.drawBitmap(frame, from, new Rect(i * height, 0, (i + 1) * height, height), null);
                frame.recycle();
                Bitmap shown = strip.copy(Bitmap.Config.ARGB_8888, false);
                int position = i;
                MAIN.post(() -> {
                    if (!released && listener != null) {
                        listener.onThumbnailLoaded(position, video, shown);
                    }
                });
            }
        } catch (RuntimeException ignored) {
            // a file the retriever cannot read: the strip stays as far as it got
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

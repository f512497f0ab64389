package com.prisario.gallery.activity;

import app.album.AlbumHelper;
import app.common.AppConfig;

import java.util.List;

// Loads the images of the chosen album off the UI thread
class LoadGroupImagesTask implements Runnable {
    final CollageSelectActivity activity;

    LoadGroupImagesTask(CollageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Reads activity.currentGroup when run, not when queued, and hands the result back on the
        // UI thread.
        List images = AlbumHelper.getAlbumImages(activity.currentGroup,
                AppConfig.sortType);
        activity.runOnUiThread(() -> activity.showGroupImages(images));
    }
}

package com.prisario.gallery.activity;

import app.album.AlbumHelper;
import app.data.HideDBManager;

// Loads the albums, and all photos when none were passed in, off the UI thread
class LoadCollageDataTask implements Runnable {
    final CollageSelectActivity activity;

    LoadCollageDataTask(CollageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CollageSelectActivity.CollageData data = new CollageSelectActivity.CollageData();
        data.groups = AlbumHelper.getPhotoAlbums(activity);
        // Checked on the background thread: photos are fetched only when none were passed in, and
        // onCollageDataLoaded checks this again before using them.
        if (activity.allImages == null || activity.allImages.isEmpty()) {
            data.images = HideDBManager.getInstance().getPhotosFiltered();
        }
        activity.runOnUiThread(() -> activity.onCollageDataLoaded(data));
    }
}

package com.prisario.photoeditor.myview.collage.widget;

import android.graphics.Bitmap;

import base.photo.editor.util.BitmapLoader;

import com.prisario.photoeditor.entity.CollagePhoto;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Pool-thread half of a rebuild. It loads every photo's bitmap in list order, then posts
 * ViewBuilder to the UI thread.
 */
class PhotoLoader implements Runnable {
    final JigsawModelLayout layout;
    final int width;
    final int height;

    PhotoLoader(JigsawModelLayout layout, int width, int height) {
        this.layout = layout;
        this.width = width;
        this.height = height;
    }

    /**
     * Starts executing the active part of the class' code. This method is
     * called when a thread is started that has been created with a class which
     * implements {@code Runnable}.
     */
    @Override
    public void run() {
        // Locking on the layout keeps two rebuilds from loading at the same time. A failed load is
        // logged and adds a null entry, so bitmap i stays photo i's.
        synchronized (layout) {
            ArrayList<Bitmap> list = new ArrayList<>();
            for (int i = 0; i < layout.photos.size(); ++i) {
                try {
                    CollagePhoto photo = layout.photos.get(i);
                    Bitmap bitmap = BitmapLoader.loadBitmap(layout.activity,
                            photo.getPath(), photo.getTransformation());
                    list.add(bitmap);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    list.add(null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    list.add(null);
                }
            }
            layout.activity.runOnUiThread(new ViewBuilder(this, list));
        }
    }
}

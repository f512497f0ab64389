/*
 * Narrows a list of groups and images to the images worth compressing and lets the user send them
 * to a cleaning screen. run() works on the background executor: it filters the inherited fileList
 * down to existing files of at least 1 MB, stores the result, and calls refreshList on the UI
 * thread. Confirming opens the progress screen with the chosen items. When that screen reports a
 * nonempty result, or the image index changes, the filter runs again. startCompressClean passes
 * the group list through StateStorage under "group_entity" rather than through the intent.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import clean.CleanFinishEvent;
import app.event.ImageIndexEvent;
import res.Strings;
import executor.BackgroundExecutor;
import utils.StateStorage;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;

public class CleanCompressImageActivity extends CleanSmallImageActivity {

    @Override
    protected String getTitleText() {
        return getString(Strings.cleanCompressTitle);
    }

    /**
     * Synchronized so two executor runs cannot interleave their reads and writes of fileList.
     */
    @Override
    public synchronized void run() {
        // Keep only images of at least 1 MB and drop groups left without images, on a copy so the
        // list the screen holds is never changed off the UI thread.
        List<BaseImageEntity> list = new ArrayList(this.fileList);
        try {
            List images = new ArrayList();
            List deleteList = new ArrayList();
            ImageGroupEntity group = null;
            // The list is flat, with each group followed by its images, so a group header closes
            // the previous group. For example, [G1, a 2 MB, b 500 KB, G2, c 300 KB] drops b and c,
            // leaves G1 with [a], and drops G2 because nothing remains in it.
            for (BaseImageEntity groupEntity : list) {
                if (groupEntity.isGroup()) {
                    if (group != null) {
                        if (images.isEmpty()) {
                            deleteList.add(group);
                        } else {
                            group.getChildren().clear();
                            group.getChildren().addAll(images);
                        }
                    }
                    group = (ImageGroupEntity) groupEntity;
                    images.clear();
                } else {
                    ImageEntity entity = (ImageEntity) groupEntity;
                    File file = new File(entity.getPath());
                    // Missing files are dropped too; the threshold is 1,048,576 bytes.
                    if (file.exists() && file.length() >= 1024 * 1024) {
                        images.add(entity);
                    } else {
                        deleteList.add(entity);
                    }
                }
            }
            // The last group has no header after it, so it is closed here.
            if (group != null) {
                if (images.isEmpty()) {
                    deleteList.add(group);
                } else {
                    group.getChildren().clear();
                    group.getChildren().addAll(images);
                }
            }
            list.removeAll(deleteList);
        } catch (Exception e) {
            Log.e("CleanCompressImage", "Filtering images by size failed", e);
        }
        this.fileList = list;
        runOnUiThread(() -> refreshList(list));
    }

    @Override
    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    public void confirmDelete(List imageEntities) {
        CleanCompressImageProgressActivity.startProgress(this, imageEntities);
    }

    /**
     * A finish event with no items skips the rescan.
     */
    @Subscribe
    public void cleanResult(CleanFinishEvent event) {
        if (event.getItems().isEmpty()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(this);
    }

    public static void startCompressClean(Context context, List groupList) {
        Intent intent = new Intent(context, CleanCompressImageActivity.class);
        StateStorage.put("group_entity", groupList);
        context.startActivity(intent);
    }
}

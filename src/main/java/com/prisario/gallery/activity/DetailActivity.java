/*
 * Shows a details page for the media handed in through StateStorage under "preview_detail".
 * Several items give a count and a total size. A single item gives file, date, location,
 * resolution, duration and EXIF rows; each row without a value is hidden, and any failure hides
 * both layouts. A downward fling longer than a fifth of the screen height, or the normal back
 * action, closes the page, and both opening and closing play the same custom transition.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.common.DateFormatter2;
import ids.AnimIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import theme.ThemeManager;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ExifInfo;
import com.prisario.gallery.entity.ImageEntity;

import utils.DisplayUtils;
import utils.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import utils.StateStorage;

public class DetailActivity extends BaseGalleryActivity {
    public GestureDetector gestureDetector;

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityDetail;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The base class may leave toolbar null, so the title is set only when it exists.
        if (toolbar != null) {
            toolbar.setTitle(StringRes.details);
        }
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
        // A missing or empty list closes the page at once, and the gesture detector is never
        // created.
        List data = (List) StateStorage.get("preview_detail", false);
        if (data != null && !data.isEmpty()) {
            showDetails(data);
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // A downward fling over a fifth of the screen closes the page
                    if (Math.round(e2.getRawY() - e1.getRawY()) >= DisplayUtils.getScreenHeight(DetailActivity.this) * 0.2) {
                        DetailActivity.this.finish();
                    }
                    return false;
                }
            });
            onThemeChanged(ThemeManager.getInstance().getTheme());
            return;
        }
        finish();
    }

    private void showDetails(List items) {
        // Any exception while filling rows is logged and both info layouts are hidden, so no
        // layout defaults are shown as details.
        try {
            long totalSize = 0L;
            // With more than one item only the sizes are summed. For example, items of 1,500,000
            // and 2,500,000 bytes give 4,000,000 bytes, formatted by the platform and upper-cased.
            if (items.size() > 1) {
                findViewById(ResourceIds.multiInfoLayout).setVisibility(View.VISIBLE);
                for (Object item : items) {
                    ImageEntity entity = (ImageEntity) item;
                    totalSize += entity.getSize();
                }
                String sizeStr = Formatter.formatFileSize(this, totalSize).toUpperCase();
                TextView countView = findViewById(ResourceIds.multiCountText);
                countView.setText(getString(StringRes.itemCount, items.size()));
                TextView sizeView = findViewById(ResourceIds.multiSizeText);
                sizeView.setText(sizeStr);
                return;
            }
            findViewById(ResourceIds.singleInfoLayout).setVisibility(View.VISIBLE);
            // The single-item layout reads only the first entry.
            ImageEntity entity = (ImageEntity) items.get(0);
            String sizeStr = Formatter.formatFileSize(this, entity.getSize()).toUpperCase();
            String path = entity.getPath();

            TextView nameView = findViewById(ResourceIds.nameText);
            nameView.setText(FileUtils.getFileName(entity.getPath()));
            TextView mtimeView = findViewById(ResourceIds.modifiedText);
            // Uses the file's modification time on disk, not a stored value. File.lastModified
            // gives 0 when the file cannot be read.
            mtimeView.setText(DateFormatter2.format(new File(entity.getPath()).lastModified(), "yyyy-MM-dd HH:mm"));
            TextView atimeView = findViewById(ResourceIds.dateTakenText);
            atimeView.setText(DateFormatter2.format(entity.getDateTaken(), "yyyy-MM-dd HH:mm"));

            // Hide the location row when no address is known
            if (TextUtils.isEmpty(entity.getAddress()) || entity.getAddress().equals("unknow_address")) {
                findViewById(ResourceIds.addressRow).setVisibility(View.GONE);
            } else {
                TextView locationView = findViewById(ResourceIds.addressText);
                locationView.setText(entity.getAddress());
            }

            TextView sizeView = findViewById(ResourceIds.sizeText);
            sizeView.setText(sizeStr);
            int width = entity.getWidth();
            int height = entity.getHeight();
            // Megapixels with one decimal: 4000 by 3000 gives 12,000,000 / 1,000,000 = "12.0".
            NumberFormat nf = new DecimalFormat("0.0");
            TextView resView = findViewById(ResourceIds.resolutionText);
            resView.setText(getString(StringRes.resolutionFormat, nf.format(width * height / 1000.0F / 1000.0F), width, height));
            // The row is filled first and then hidden when either dimension is 0.
            if (width == 0 || height == 0) {
                findViewById(ResourceIds.resolutionRow).setVisibility(View.GONE);
            }

            TextView pathView = findViewById(ResourceIds.pathText);
            pathView.setText(entity.getPath());

            // A duration of 0 marks an item with no playback length, so its row is hidden.
            if (entity.getDuration() == 0) {
                findViewById(ResourceIds.durationRow).setVisibility(View.GONE);
            } else {
                TextView durationView = findViewById(ResourceIds.durationText);
                durationView.setText(DateFormatter2.formatDuration(entity.getDuration()));
            }

            // EXIF is read from the file's path; each of the following rows is hidden when its
            // value is empty or null.
            ExifInfo metadata = ExifInfo.from(path);
            if (!TextUtils.isEmpty(metadata.getCamera())) {
                TextView cameraView = findViewById(ResourceIds.cameraText);
                cameraView.setText(metadata.getCamera());
            } else {
                findViewById(ResourceIds.cameraRow).setVisibility(View.GONE);
            }

            if (metadata.getFocal() != null) {
                TextView focalView = findViewById(ResourceIds.focalText);
                focalView.setText(metadata.getFocal());
            } else {
                findViewById(ResourceIds.focalRow).setVisibility(View.GONE);
            }

            if (metadata.getAperture() != null) {
                TextView apertureView = findViewById(ResourceIds.apertureText);
                apertureView.setText(metadata.getAperture());
            } else {
                findViewById(ResourceIds.apertureRow).setVisibility(View.GONE);
            }

            if (metadata.getIso() != null) {
                TextView isoView = findViewById(ResourceIds.isoText);
                isoView.setText(metadata.getIso());
            } else {
                findViewById(ResourceIds.isoRow).setVisibility(View.GONE);
            }

            if (metadata.getExposure(this) != null) {
                TextView exposureView = findViewById(ResourceIds.exposureText);
                exposureView.setText(metadata.getExposure(this));
            } else {
                findViewById(ResourceIds.exposureRow).setVisibility(View.GONE);
            }

            if (metadata.getFocalLength(this) != null) {
                TextView focalLengthView = findViewById(ResourceIds.focalLengthText);
                focalLengthView.setText(metadata.getFocalLength(this));
            } else {
                findViewById(ResourceIds.focalLengthRow).setVisibility(View.GONE);
            }

            if (metadata.getFlash() != null) {
                TextView flashView = findViewById(ResourceIds.flashText);
                flashView.setText(metadata.getFlash());
            } else {
                findViewById(ResourceIds.flashRow).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("DetailActivity", "Failed to show details", e);
            findViewById(ResourceIds.singleInfoLayout).setVisibility(View.GONE);
            findViewById(ResourceIds.multiInfoLayout).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the closing animation replaces the default one.
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
    }
}

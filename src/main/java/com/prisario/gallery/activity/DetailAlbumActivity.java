/*
 * Shows one album's name, last-modified time, size and item count from a GroupEntity passed as a
 * parcelable intent extra. The folder path row can be turned off with the "hasPath_detail" extra,
 * which defaults to showing it. A downward fling longer than a fifth of the screen height closes
 * the page, and both opening and closing play the same custom transition.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import ids.AnimIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;

import theme.ThemeManager;

import utils.DisplayUtils;
import utils.TimeFormatter;

import java.io.File;

public class DetailAlbumActivity extends BaseActivity {
    public GestureDetector gestureDetector;

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityDetailAlbum;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(ResourceIds.toolbarLayout);
        toolbarLayout.setupWithTitle(this, StringRes.details);
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
        GroupEntity album = getIntent().getParcelableExtra("preview_detail");
        // A missing extra gives a null album, and the details step then leaves every field at its
        // layout default.
        showAlbumDetails(album, getIntent().getBooleanExtra("hasPath_detail", true));
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A downward fling over a fifth of the screen closes the page
                if (Math.round(e2.getRawY() - e1.getRawY()) >= DisplayUtils.getScreenHeight(DetailAlbumActivity.this) * 0.2) {
                    DetailAlbumActivity.this.finish();
                }
                return false;
            }
        });
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    private void showAlbumDetails(GroupEntity entity, boolean showPath) {
        if (entity != null) {
            String sizeStr = Formatter.formatFileSize(this, entity.getSize());
            TextView nameView = findViewById(ResourceIds.nameText);
            nameView.setText(entity.getBucketName());
            TextView timeView = findViewById(ResourceIds.modifiedText);
            timeView.setText(TimeFormatter.format(entity.getLastModify(), "yyyy-MM-dd HH:mm:ss"));
            TextView sizeView = findViewById(ResourceIds.sizeText);
            sizeView.setText(sizeStr);
            TextView countView = findViewById(ResourceIds.albumCountText);
            countView.setText(getString(StringRes.albumItemCount, entity.getCount()));
            if (showPath) {
                // The path shown is the parent folder of the album's stored path, not the path
                // itself.
                File file = new File(entity.getPath());
                File parent = file.getParentFile();
                TextView pathView = findViewById(ResourceIds.pathText);
                pathView.setText(parent.getAbsolutePath());
            } else {
                findViewById(ResourceIds.pathRow).setVisibility(View.GONE);
                findViewById(ResourceIds.pathText).setVisibility(View.GONE);
            }
            // For an album whose id is 17, the extra info label and row are hidden.
            if (entity.getAlbumId() == 17) {
                findViewById(ResourceIds.extraInfoLabel).setVisibility(View.GONE);
                findViewById(ResourceIds.extraInfoRow).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the fling detector before normal dispatch, so the swipe-to-close
        // works over any child view.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish() so the closing transition replaces the default animation.
        overridePendingTransition(AnimIds.enter, AnimIds.exit);
    }
}

/*
 * Runs a similar-media scan in the background and shows its progress over a radar animation.
 * onPreCreate reads the scan type from the data_type extra. onInitView uses that type to pick a
 * photo, video or default scanner and its texts, then hands this Runnable to the background
 * executor. run loads candidate items from HideDBManager and passes them to the scanner with this
 * activity as listener. The listener callbacks post their UI work back with runOnUiThread, and
 * finishing or destroying the activity cancels the scanner and stops the radar.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;

import app.common.AppConfig;
import app.common.ViewUtils;

import app.data.HideDBManager;

import app.dialog.DialogHelper;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import app.similar.BaseHashTask;
import app.similar.SimilarImageGrouper;
import similar.SimilarPhotoScanner;
import similar.SimilarVideoScanner;

import executor.BackgroundExecutor;

import java.util.List;

public class ScanActivity extends BaseActivity implements Runnable, BaseHashTask.ProgressListener {
    /**
     * 1 selects photos and 2 selects videos. Any other value, including the missing-extra default
     * 0, selects the default grouper.
     */
    private int scanType;
    private RadarView radarView;
    private TextView countText;
    private BaseHashTask scanner;
    private TextView titleText;
    private TextView subtitleText;

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        CustomToolbarLayout toolbar = findViewById(ResourceIds.scanToolbar);
        titleText = (TextView) findViewById(ResourceIds.scanTitle);
        subtitleText = (TextView) findViewById(ResourceIds.scanSubtitle);
        if (scanType == 1) {
            scanner = new SimilarPhotoScanner();
            toolbar.setTitleRes(this, StringRes.scanPhotosTitle);
            titleText.setText(StringRes.scanPhotosHint);
            subtitleText.setText(StringRes.scanPhotosSubHint);
        } else if (scanType == 2) {
            scanner = new SimilarVideoScanner();
            toolbar.setTitleRes(this, StringRes.scanVideosTitle);
            titleText.setText(StringRes.scanVideosHint);
            subtitleText.setText(StringRes.scanVideosSubHint);
        } else {
            scanner = new SimilarImageGrouper();
            toolbar.setTitleRes(this, StringRes.scanDefaultTitle);
        }
        countText = (TextView) findViewById(ResourceIds.scanCount);
        // The counter starts at zero before the scanner has reported anything.
        countText.setText("0");
        radarView = findViewById(ResourceIds.scanRadar);
        radarView.start();
        // The scanner is assigned above before this call because run, on the background thread,
        // calls execute on it.
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.scanLayout;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // onInitView branches on scanType, so the extra has to be read before that method runs.
        scanType = getIntent().getIntExtra("data_type", 0);
        return super.onPreCreate(savedInstanceState);
    }

    /**
     * Cancels the scan and stops the radar before closing. onDestroy repeats both for exits that
     * do not pass through finish.
     */
    @Override
    public void finish() {
        scanner.cancel();
        radarView.stop();
        super.finish();
    }

    /**
     * isDoubleClick drops a repeated back press. Otherwise a confirmation dialog with a
     * type-specific message is shown, and the scan finishes only on confirm.
     */
    @Override
    public void onBackPressed() {
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        String msg;
        if (scanType == 1) {
            msg = getString(StringRes.exitScanPhotos);
        } else if (scanType == 2) {
            msg = getString(StringRes.exitScanVideos);
        } else {
            msg = getString(StringRes.exitScanDefault);
        }
        DialogHelper.showTextConfirm(this,
                getString(StringRes.exitScanTitle), msg, true, false, v -> finish());
    }

    @Override
    protected void onDestroy() {
        scanner.cancel();
        radarView.stop();
        super.onDestroy();
    }

    /**
     * Called by the scanner. Updates are posted to the UI thread and skipped once the activity is
     * destroyed. When current equals total, the texts switch to the done state, with
     * photo-specific texts for type 1.
     */
    @Override
    public void onProgress(int total, int current) {
        runOnUiThread(() -> {
            if (!isDestroyed()) {
                countText.setText(String.valueOf(total));
                if (current == total) {
                    if (scanType == 1) {
                        titleText.setText(StringRes.scanPhotosDone);
                        subtitleText.setText(StringRes.scanPhotosDoneSub);
                    } else {
                        titleText.setText(StringRes.scanDone);
                        subtitleText.setText(StringRes.scanDoneSub);
                    }
                }
            }
        });
    }

    /**
     * Formats the reported count into the count text on the UI thread.
     */
    @Override
    public void onCount(int count) {
        runOnUiThread(() -> countText.setText(getString(StringRes.scanCountFormat, count)));
    }

    /**
     * For videos, an empty list stops the radar and shows a no-result dialog that finishes the
     * activity on confirm. For other types, the result list opens ScanResultActivity with the scan
     * type, and this screen ends.
     */
    @Override
    public void onResult(Object result) {
        runOnUiThread(() -> {
            if (!isDestroyed()) {
                if (scanType == 2) {
                    if (((List<?>) result).isEmpty()) {
                        if (radarView != null) {
                            radarView.stop();
                        }
                        DialogHelper.showTextConfirm(ScanActivity.this, getString(StringRes.noResultTitle), getString(StringRes.noResultMessage), false, true, v -> finish());
                    }
                } else {
                    ScanResultActivity.start(ScanActivity.this, (List) result, scanType);
                    AndroidUtil.end(this);
                }
            }
        });

    }

    /**
     * Runs on the background executor. Type 2 loads video items and every other type loads image
     * items; the scanner then receives them with this activity as listener.
     */
    @Override
    public void run() {
        /// 在后台加载数据的方法
        List similarData = HideDBManager.getInstance().
                getSimilarImages(scanType == 2 ? AppConfig.MEDIA_TYPE_VIDEO : AppConfig.MEDIA_TYPE_IMAGE);
        scanner.execute(this, similarData, this);
    }
}

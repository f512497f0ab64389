/*
 * Runs one of three background scans over images from HideDBManager while a radar animation and
 * counters show progress. The data_type extra picks the scanner and its texts in initView: 1 and 2
 * select their own scan tasks, and any other value selects the similar-image grouper. run() loads
 * the image list on the background executor and starts the scanner with this activity as the
 * listener. The listener callbacks move to the UI thread to update counts and titles. A result
 * opens ScanResultActivity, except that an empty type 2 result shows a closing dialog.
 */
package com.prisario.gallery.activity;

import app.dialog.MessageDialog4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;

import app.common.AppConfig;
import app.common.ViewUtils;
import executor.BackgroundExecutor;

import java.util.List;

import app.data.HideDBManager;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import app.base.BaseDialog;

import app.similar.BaseHashTask;
import app.similar.SimilarImageGrouper;
import app.similar.TypeOneScanTask;
import app.similar.TypeTwoScanTask;

public class NewScanActivity extends BaseActivity implements Runnable, BaseHashTask.ProgressListener {
    private BaseHashTask scanner;
    private TextView countView;
    private RadarView radarView;
    private TextView titleView;
    private TextView subtitleView;
    private int dataType;

    public static void startTypeZeroScan(BaseActivity activity) {
        Intent intent = new Intent(activity, NewScanActivity.class);
        // Starts the default similar-image scan.
        intent.putExtra("data_type", 0);
        activity.startActivity(intent);
    }

    public static void startTypeOneScan(BaseActivity activity) {
        Intent intent = new Intent(activity, NewScanActivity.class);
        intent.putExtra("data_type", 1);
        activity.startActivity(intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing extra defaults to 0, which selects the similar-image scan.
        dataType = intent.getIntExtra("data_type", 0);
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.newScanLayout;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(ResourceIds.toolbarLayout);
        titleView = (TextView) findViewById(ResourceIds.scanTitle);
        subtitleView = (TextView) findViewById(ResourceIds.scanSubtitle);
        if (dataType == 1) {
            scanner = new TypeOneScanTask();
            toolbarLayout.setup(this, StringRes.typeOneScanTitle);
            titleView.setText(StringRes.typeOneScanningTitle);
            subtitleView.setText(StringRes.typeOneScanningSubtitle);
        } else if (dataType == 2) {
            scanner = new TypeTwoScanTask();
            toolbarLayout.setup(this, StringRes.typeTwoScanTitle);
            titleView.setText(StringRes.typeTwoScanningTitle);
            subtitleView.setText(StringRes.typeTwoScanningSubtitle);
        } else {
            scanner = new SimilarImageGrouper();
            toolbarLayout.setup(this, StringRes.similarScanTitle);
        }

        countView = findViewById(ResourceIds.scanCount);
        countView.setText("0");
        radarView = findViewById(ResourceIds.scanRadar);
        // The animation starts before the background work so it runs through the whole scan;
        // finish and onDestroy stop it.
        radarView.startScan();

        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    public void onBackPressed() {
        // Rapid repeated presses are ignored. super.onBackPressed is not called, so leaving goes
        // only through the dialog's confirm action, which calls finish.
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        String message = null;
        if (dataType == 1) {
            message = getString(StringRes.exitTypeOneScanMessage);
        } else if (dataType == 2) {
            message = getString(StringRes.exitTypeTwoScanMessage);
        } else {
            message = getString(StringRes.exitSimilarScanMessage);
        }
        new MessageDialog4(this, getString(StringRes.exitScanTitle), message,
                v -> finish()).show();
    }

    @Override
    public void run() {
        // Only type 1 uses its own group mode; types 0 and 2 both load with the default mode.
        int groupMode = dataType == 1 ? AppConfig.GROUP_MODE_TYPE_ONE : AppConfig.GROUP_MODE_DEFAULT;
        List imageList = HideDBManager.getInstance().getSimilarImages(groupMode);
        // The scanner reports progress, counts and the result back through this activity as its
        // ProgressListener.
        scanner.start(this, imageList, this);
    }

    @Override
    public void finish() {
        // Cancelling in finish stops the scan as soon as the user leaves; onDestroy repeats it for
        // teardown that does not pass through finish.
        scanner.cancel();
        radarView.stopScan();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        scanner.cancel();
        radarView.stopScan();
        super.onDestroy();
    }

    @Override
    public void onResult(Object o) {
        runOnUiThread(() -> {
            // Callbacks can arrive after teardown, so UI work is skipped once the activity is
            // destroyed.
            if (!isDestroyed()) {
                // For data type 2 only an empty result is handled here
                if (dataType == 2) {
                    List groups = (List) o;
                    if (groups.isEmpty()) {
                        if (radarView != null) {
                            radarView.stopScan();
                        }
                        BaseDialog dialog = new MessageDialog4(this, getString(StringRes.noResultTitle), getString(StringRes.noResultMessage), true,
                                v -> finish());
                        // The no-result dialog cannot be dismissed by back or by an outside touch,
                        // so its button, which calls finish, is the only way out.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        return;
                    }
                } else {
                    // Other types hand the result list and the type to ScanResultActivity and end
                    // this screen.
                    ScanResultActivity.start(this, (List) o, dataType);
                    AndroidUtil.end(this);
                }
            }
        });
    }

    @Override
    public void onProgress(int total, int progress) {
        runOnUiThread(() -> {
            if (!isDestroyed()) {
                countView.setText(String.valueOf(total));
                // When progress reaches total, for example 120 of 120, the headings switch to
                // completion text; type 1 has its own text and the other types share the generic
                // one.
                if (progress == total) {
                    if (dataType == 1) {
                        titleView.setText(StringRes.typeOneCompleteTitle);
                        subtitleView.setText(StringRes.typeOneCompleteSubtitle);
                    } else {
                        titleView.setText(StringRes.scanCompleteTitle);
                        subtitleView.setText(StringRes.scanCompleteSubtitle);
                    }
                }
            }
        });
    }

    @Override
    public void onCount(int total) {
        // Writes a formatted count into the same view that onProgress fills with the bare total,
        // so whichever callback runs last decides the text.
        runOnUiThread(() -> countView.setText(getString(StringRes.scannedCountFormat, total)));
    }
}

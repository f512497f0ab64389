/*
 * Shows the similar-photo scan screen: a radar animation, a progress text starting at "0", and
 * ScanTask run on the background executor. ScanState.idle is false from onCreate until onDestroy
 * sets it back to true.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.util.ScanState;
import com.prisario.gallery.util.thread.BackgroundExecutor;
import com.prisario.gallery.view.RadarView;

import media.album.photo.gallery.R;

public class SimilarPhotoScanActivity extends BaseActivity {

    private RadarView radarView;
    TextView progressText;

    Runnable scanRunnable = new ScanTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_similar_photo);
        // Cleared before the scan task starts, so idle is already false while the task runs.
        ScanState.idle = false;

        findViewById(R.id.back).setOnClickListener(new BackClickListener(this));

        progressText = (TextView) findViewById(R.id.similarphoto_message);
        progressText.setText("0");
        radarView = (RadarView) findViewById(R.id.similarphoto_radarview);
        radarView.start();
        applyTheme();
        BackgroundExecutor.getExecutor().execute(scanRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restored even when the activity is closed before the scan finishes.
        ScanState.idle = true;
        radarView.stop();
    }
}

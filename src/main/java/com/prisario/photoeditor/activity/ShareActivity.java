/*
 * Waits for the save running on SaveTaskExecutor by rechecking it every 200 ms, then shows the
 * first saved path and enables sharing. A missing or empty result list shows a failure message
 * instead. Sharing sends the file through a FileProvider content URI. Home brings back the
 * existing MainActivity. onDestroy cancels any pending recheck.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.manager.params.ShareParams;

import java.io.File;
import java.util.List;

import app.save.SaveTaskExecutor;
import loader.ImageLoader;
import media.album.photo.gallery.R;

/**
 * After an editor saved: waits for the save running on SaveTaskExecutor, then shows the saved
 * image and lets it be shared. Home closes the editor screens back to where they were opened.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One kept instance, so removeCallbacks in onDestroy matches the exact Runnable that was
     * posted.
     */
    private final Runnable waitForSave = this::showResult;
    private ImageView preview;
    private TextView state;
    private View shareButton;
    private String savedPath;

    public static void start(Activity activity, ShareParams params) {
        activity.startActivity(new Intent(activity, ShareActivity.class).putExtra(ShareParams.TAG, params));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e3b_activity_share;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        preview = findViewById(R.id.e3bSharePreview);
        state = findViewById(R.id.e3bShareState);
        shareButton = findViewById(R.id.e3bShareSend);
        shareButton.setOnClickListener(this);
        shareButton.setEnabled(false);
        findViewById(R.id.e3bShareBack).setOnClickListener(this);
        findViewById(R.id.e3bShareHome).setOnClickListener(this);
        showResult();
    }

    private void showResult() {
        // A recheck can still run after the activity is destroyed, when its views must not be
        // touched.
        if (isDestroyed()) {
            return;
        }
        if (!SaveTaskExecutor.getInstance().isFinished()) {
            // Not done yet: check again in 200 ms; the share button stays disabled meanwhile.
            preview.postDelayed(waitForSave, 200);
            return;
        }
        List results = SaveTaskExecutor.getInstance().getResults();
        if (results == null || results.isEmpty()) {
            state.setText(R.string.e3b_save_failed);
            return;
        }
        // Only the first result is shown and shared; it is taken to be a file path.
        savedPath = (String) results.get(0);
        state.setText(R.string.e3b_saved);
        shareButton.setEnabled(true);
        ImageLoader.load(this, (Object) savedPath, preview);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.e3bShareBack) {
            finish();
        } else if (id == R.id.e3bShareHome) {
            // CLEAR_TOP with SINGLE_TOP removes the screens above an existing MainActivity and
            // reuses that instance instead of starting a new one.
            startActivity(new Intent(this, com.prisario.gallery.activity.MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        } else if (id == R.id.e3bShareSend && savedPath != null) {
            // The authority must match a FileProvider declared for this package covering the saved
            // file's folder, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(savedPath));
            // The grant lets the chosen app read the content URI.
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(R.string.e3b_share)));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending recheck from firing after the activity is gone.
        preview.removeCallbacks(waitForSave);
        super.onDestroy();
    }
}

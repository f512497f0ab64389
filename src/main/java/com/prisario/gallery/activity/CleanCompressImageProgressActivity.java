/*
 * Runs the compress-clean job and shows its progress and result. startProgress stores the list in
 * StateStorage, and initData takes it back, returning early when it is empty. initView creates one
 * ImageSizeRefresher and starts refreshImageSizes on that list. Progress and completion then
 * arrive as CleanProgressEvent and CleanFinishEvent. The refresher is cancelled both in finish and
 * in onDestroy so the job stops however the screen goes away.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import clean.CleanFinishEvent;
import clean.CleanProgressEvent;
import app.media.ImageSizeRefresher;
import res.Ids;
import res.Layouts;
import res.Strings;
import app.util.ListUtil;
import utils.StateStorage;
import util.StatusBarUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.waveview.WaveView;

import java.util.List;
import org.greenrobot.eventbus.Subscribe;

public class CleanCompressImageProgressActivity extends BaseActivity {
    private List cleanList;
    private ImageSizeRefresher cleaner;

    private WaveView waveView;

    private ImageView resultIcon, progressIcon, scanIcon;
    private TextView progressText, sizeText;

    public static void startProgress(Activity activity, List groupList) {
        Intent intent = new Intent(activity, CleanCompressImageProgressActivity.class);
        StateStorage.put("group_entity", groupList);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activityCleanCompressProgress;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        cleanList = (List) StateStorage.get("group_entity", true);
        // An empty list returns true at once and skips the status-bar setup and the base class's
        // initData.
        if (ListUtil.getSize(cleanList) == 0) {
            return true;
        }
        StatusBarUtils.applyStatusBar(this, false, 0, true,
                false, 0);
        return super.initData(savedInstanceState);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    protected boolean shouldRegisterBus() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(Ids.backButton).setOnClickListener(v -> onBackPressed());
        waveView = rootView.findViewById(Ids.waveView);
        resultIcon = rootView.findViewById(Ids.resultIcon);
        progressIcon = rootView.findViewById(Ids.progressIcon);
        scanIcon = rootView.findViewById(Ids.scanIcon);
        progressText = rootView.findViewById(Ids.progressText);
        sizeText = rootView.findViewById(Ids.sizeText);
        // The null check keeps the refresher from being created and started more than once on this
        // instance.
        if (cleaner == null) {
            this.cleaner = new ImageSizeRefresher();
            this.cleaner.refreshImageSizes(this, cleanList);
        }
    }

    /**
     * Cancelling before super.finish stops the job as soon as the user leaves, for example with
     * the back button.
     */
    @Override
    public void finish() {
        if (cleaner != null) {
            cleaner.cancel();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe
    public void onCleanProgress(CleanProgressEvent event) {
        // Shows the prefix followed by the percent, for example the prefix then "40%...".
        String text = getString(Strings.cleaningPrefix) + event.getPercent() + "%...";
        progressText.setText(text);
    }

    @Subscribe
    public void onCleanFinish(CleanFinishEvent event) {
        // The scan animation stops and its icon and the progress icon give way to the result icon
        // and wave view.
        scanIcon.clearAnimation();
        scanIcon.setVisibility(View.GONE);
        progressIcon.setVisibility(View.GONE);
        resultIcon.setVisibility(View.VISIBLE);
        waveView.setVisibility(View.VISIBLE);
        String cleanedSizeText = getString(Strings.cleanedSizePrefix) + Formatter.formatFileSize(this, event.getFreedSize());
        sizeText.setText(cleanedSizeText);
        // With several items, a count of 3 shows the deleted-count text with "3". With one item,
        // any positive count shows the single-item text. A count of 0 shows the nothing-cleaned
        // text in both cases.
        if (event.getItems().size() > 1) {
            if (event.getCount() > 0) {
                progressText.setText(getString(Strings.deletedCountFormat, "" + event.getCount()));
            } else {
                progressText.setText(Strings.nothingCleanedText);
            }
        } else {
            if (event.getCount() > 0) {
                progressText.setText(Strings.cleanedSingleText);
            } else {
                progressText.setText(Strings.nothingCleanedText);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Also cancels here for a destroy that does not go through finish.
        if (cleaner != null) {
            cleaner.cancel();
        }
        super.onDestroy();
    }
}

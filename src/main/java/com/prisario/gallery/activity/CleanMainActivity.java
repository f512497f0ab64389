/*
 * Runs the clean-up hub: four CleanItemView rows are tagged with modes 0 to 3, and that same
 * number is the type used for loading, routing and results. initView asks loadData for every type.
 * loadInBackground returns bucket-grouped lists for types 1 to 3; for type 0 it starts a
 * SimilarImageGrouper, whose progress, count and result callbacks come back to this activity off
 * the UI thread. onDataLoaded hands each list to the row of its type, and it is reused when a
 * detail screen stores its edited list under "group_entity" and posts a CleanResultEvent. A row's
 * action reaches onCleanAction, which on Android 11 and later first demands all-files access and
 * keeps the request until onActivityResult sees that access granted.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import app.album.AlbumHelper;

import clean.CleanResultEvent;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.module.clean.view.CleanItemView;

import app.common.AppConfig;

import app.data.HideDBManager;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import app.storage.StorageAccess;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import app.similar.BaseHashTask;
import app.similar.SimilarImageGrouper;

import theme.ThemeConfig;

import theme.ThemeManager;

import utils.StateStorage;
import util.StatusBarUtils;

public class CleanMainActivity extends BaseActivity implements BaseHashTask.ProgressListener, CleanItemView.OnCleanActionListener {
    private CleanItemView compressImageView;
    private SimilarImageGrouper cleanHelper;
    private CleanItemView largeVideoView;
    /**
     * The list and type of a clean action are held back here while all-files access is requested;
     * onActivityResult replays them.
     */
    private List pendingList;
    private int pendingType;
    private CleanItemView similarImageView;
    private CleanItemView smallImageView;
    /**
     * Written by onProgress from the grouper's callbacks and read inside onCount's UI-thread
     * runnable, hence volatile; the initial 1 keeps onCount from dividing by zero before any
     * progress arrives.
     */
    private volatile int similarTotal = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CleanMainActivity.class));
    }

    // Scanning fills the first half of the similar-image progress.
    @Override
    public void onProgress(int i, int i2) {
        similarTotal = i2;
        runOnUiThread(() -> {
            CleanItemView cleanItemView = similarImageView;
            if (cleanItemView != null) {
                // Integer math halves the scan percentage, e.g. 30 of 120 scanned gives 30*100/120
                // = 25, then 25/2 = 12.
                int i3 = ((i * 100) / i2) / 2;
                cleanItemView.setDetail(getString(StringRes.scanProgress, Integer.valueOf(i3)));
            }
        });
    }

    // Comparing fills the second half of the similar-image progress.
    @Override
    public void onCount(int i) {
        runOnUiThread(() -> {
            CleanItemView cleanItemView = similarImageView;
            if (cleanItemView != null) {
                // The photos compared, of the total scanned, map onto 50..100; e.g. 40 of 100 shows 70.
                int i2 = 50 + (i * 50 / similarTotal);
                cleanItemView.setDetail(getString(StringRes.scanProgress, Integer.valueOf(i2)));
            }
        });
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        findViewById(ResourceIds.backButton).setOnClickListener(view2 -> onBackPressed());
        similarImageView = (CleanItemView) findViewById(ResourceIds.cleanSimilarItem);
        // Each row's mode is the type that loadData, onDataLoaded and onCleanAction use for it;
        // here 0 is the similar-image row.
        similarImageView.setListener(this);
        similarImageView.setMode(0);
        smallImageView = (CleanItemView) findViewById(ResourceIds.cleanSmallItem);
        smallImageView.setListener(this);
        smallImageView.setMode(1);
        compressImageView = (CleanItemView) findViewById(ResourceIds.cleanCompressItem);
        compressImageView.setListener(this);
        compressImageView.setMode(2);
        largeVideoView = (CleanItemView) findViewById(ResourceIds.cleanVideoItem);
        largeVideoView.setListener(this);
        largeVideoView.setMode(3);
        // Types 1 to 3 come back as lists from loadInBackground; type 0 only starts the grouper,
        // whose list arrives later through onResult.
        loadData(1);
        loadData(2);
        loadData(3);
        loadData(0);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityCleanMain;
    }

    @Override
    protected boolean initData(Bundle bundle) {
        StatusBarUtils.setStatusBar(this, true, true);
        // Whether the navigation bar is light follows the current theme.
        setNavigationBarColor2(0, ((ThemeConfig) ThemeManager.getInstance().getCurrentTheme()).isNavigationLight());
        return super.initData(bundle);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    protected Object loadInBackground(Object obj) {
        if (obj != null) {
            int intValue = (Integer) obj;
            if (intValue == 0) {
                // The grouper is built only once, so a repeated type 0 load does not start a
                // second scan.
                if (cleanHelper == null) {
                    cleanHelper = new SimilarImageGrouper();
                    List similarImages = HideDBManager.getInstance().getSimilarImages(AppConfig.SIMILAR_SOURCE);
                    // This activity is passed as the listener, so onProgress, onCount and onResult
                    // receive the scan's updates.
                    cleanHelper.start(this, similarImages, this);
                }
            } else if (intValue == 1) {
                return AlbumHelper.groupImagesByBucket(HideDBManager.getInstance().getSmallImages());
            } else {
                if (intValue == 2) {
                    return AlbumHelper.groupImagesByBucket(HideDBManager.getInstance().getLargeBucketImages());
                }
                if (intValue == 3) {
                    return AlbumHelper.groupImagesByBucket(HideDBManager.getInstance().getVideosSorted());
                }
            }
        }
        // Type 0, unknown types and a null argument all fall through to the base loader.
        return super.loadInBackground(obj);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onCleanAction(List list, int i) {
        if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
            // Remember the request and retry it once all-files access is granted.
            StorageAccess.requestAllFilesAccess(this, 2013);
            this.pendingList = list;
            this.pendingType = i;
            return;
        }
        // Types 1 and 3 open the same screen and pass the type along, so its CleanResultEvent
        // updates the right row here.
        if (i == 0) {
            CleanSimilarImageActivity.start(this, list);
        } else if (i == 1) {
            CleanSmallImageActivity.start(this, i, list);
        } else if (i == 2) {
            CleanCompressImageActivity.startCompressClean(this, list);
        } else if (i != 3) {
        } else {
            CleanSmallImageActivity.start(this, i, list);
        }
    }

    @Override
    protected void onDataLoaded(Object obj, Object obj2) {
        // Nothing is shown for a missing type or list.
        if (obj == null || obj2 == null) {
            return;
        }
        int intValue = (Integer) obj;
        List list = (List) obj2;
        if (intValue == 0) {
            similarImageView.setItems(list);
        } else if (intValue == 1) {
            smallImageView.setItems(list);
        } else if (intValue == 2) {
            compressImageView.setItems(list);
        } else if (intValue != 3) {
        } else {
            largeVideoView.setItems(list);
        }
    }

    @Subscribe
    public void cleanResult(CleanResultEvent event) {
        // Detail screens put their edited list under "group_entity" before posting, so this reads
        // that list back, and the event's type picks the row to update.
        onDataLoaded(event.getType(), StateStorage.get("group_entity", false));
    }

    @Override
    public void finish() {
        // Cancelling in both finish and onDestroy stops the scan whichever way the screen ends.
        if (cleanHelper != null) {
            cleanHelper.cancel();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // The permission is checked again; if it is still missing, the held request is not
        // replayed.
        if (i == 2013 && Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
            onCleanAction(this.pendingList, this.pendingType);
        }
    }

    @Override
    protected void onDestroy() {
        if (cleanHelper != null) {
            cleanHelper.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResult(Object obj) {
        List list = (List) obj;
        runOnUiThread(() -> {
            // The scan can finish after the screen is gone, so late results are dropped.
            if (isDestroyed()) {
                return;
            }
            onDataLoaded(0, list);
        });
    }
}

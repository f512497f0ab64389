/*
 * Shows a list of downloadable background or sticker groups, picked by the module type passed in,
 * and lets the user preview a group or use one that is already downloaded. loadData either parses
 * the list JSON cached in DownloadPreference or first downloads a small code file; a code equal to
 * the stored one reuses the cached list, and a new code makes downloadWithCode fetch and store a
 * fresh list. Each success path ends in showRecyclerView, which attaches a RecyclerView backed by
 * GroupAdapter to the container, and failures end in showEmptyView. Rows read the shared
 * downloadBean and moduleType, and the button of a downloaded group either opens
 * PictureSelectActivity or returns the group name to the caller, depending on sourceType.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.photo.editor.R;
import app.photo.editor.util.DownloadCheckUtil;
import app.photo.editor.util.DownloadPreference;
import app.photo.editor.util.DrawableUtil;
import app.photo.editor.util.ImageLoader;
import app.photo.editor.util.NameUtil;
import app.photo.editor.view.decoration.SpaceItemDecoration;
import app.photo.editor.view.dialog.GroupPreviewDialog;

import com.google.gson.Gson;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.lb.library.DensityUtil;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the RecyclerView that showRecyclerView adds once the group list is ready.
     */
    private FrameLayout container;
    /**
     * Spinner drawn as the loading view's background; setLoading starts and stops it.
     */
    private CircularProgressDrawable loadingDrawable;
    /**
     * Parsed group list, null until a load path succeeds; the adapter and every holder read it
     * afterwards.
     */
    private DownloadBean downloadBean;
    /**
     * Folder of the group bound most recently; each bindData call overwrites it and uses it
     * straight away for the downloaded check.
     */
    private String groupDir;
    /**
     * 0 selects backgrounds and 1 stickers; for any other value getItemCount returns 0, so no row
     * is bound.
     */
    private int moduleType = 0;
    /**
     * Decides what using a group does: 0 opens photo selection, 1 to 3 return the group name to
     * the caller, and other values do nothing.
     */
    private int sourceType = 0;
    private GroupAdapter groupAdapter;
    /**
     * One Intent serves as the result or as the next screen's launch Intent, and
     * GroupPreviewDialog receives the same instance.
     */
    private Intent resultIntent;

    /**
     * Started for a result so that, when sourceType is 1 to 3, the caller receives USE_GROUP in
     * onActivityResult under requestCode.
     */
    public static void start(Activity activity, int moduleType, int sourceType, int requestCode) {
        Intent intent = new Intent(activity, MoreActivity.class);
        intent.putExtra("INDEX_KEY", moduleType);
        intent.putExtra("SOURCE_KEY", sourceType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Rebinding every row re-runs the downloaded check, so button states follow files that have
     * appeared since; before the list exists this does nothing.
     */
    public void refreshList() {
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Missing extras fall back to 0, which means the background module and the source that
        // opens PictureSelectActivity.
        moduleType = getIntent().getIntExtra("INDEX_KEY", 0);
        sourceType = getIntent().getIntExtra("SOURCE_KEY", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this);
        // Every moduleType other than 0 gets the sticker title.
        toolbar.setTitle(moduleType == 0 ? R.string.background : R.string.sticker);
        container = (FrameLayout) findViewById(R.id.container);
        loadingDrawable = DrawableUtil.createLoadingDrawable(this);
        findViewById(R.id.loading_view).setBackground(loadingDrawable);
        // Created before loadData, because the cache path can show the list and accept clicks
        // straight away.
        resultIntent = new Intent();
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    /**
     * Only the toolbar navigation registers this listener, so every click here means back.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared DownloadManager once this screen is gone.
        DownloadManager.release();
    }

    /**
     * Runs only after the code file reported a new code. On success the raw list JSON, the new
     * code and the current time are stored, so a later loadData within a day, or with an unchanged
     * code, skips this download; on failure a toast and the empty view are shown.
     */
    private void downloadWithCode(String code) {
        DownloadManager.download(DownloadUrls.LIST_URL, DownloadUrls.LIST_PATH, true, new DownloadListener() {
            @Override
            public void onDownloadStart(String path) {

            }

            @Override
            public void onDownloadEnd(String path, boolean success) {
                if (success) {
                    // Reads back the file the download just wrote to LIST_PATH; that text is both
                    // cached and parsed.
                    String data = FileUtil.readFile(new File(DownloadUrls.LIST_PATH));
                    DownloadPreference.getInstance().setListJson(data);
                    DownloadPreference.getInstance().setCode(code);
                    // Restarts the one-day window that loadData checks.
                    DownloadPreference.getInstance().saveUpdateTime();
                    downloadBean = new Gson().fromJson(data, DownloadBean.class);
                    showRecyclerView();
                } else {
                    ToastUtil.showToast(MoreActivity.this, R.string.download_failed);
                    showEmptyView();
                }
            }

            @Override
            public void onDownloadProgress(String path, long current, long length) {

            }
        });
    }

    private void showRecyclerView() {
        setLoading(false);
        groupAdapter = new GroupAdapter();
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Spacing is converted from dp to pixels so it scales with density; on a 3x screen 1 dp
        // becomes 3 px and 6 dp becomes 18 px.
        int margin = DensityUtil.dp2px(this, 1);
        recyclerView.addItemDecoration(new SpaceItemDecoration(margin, false, true, DensityUtil.dp2px(this, 6), 0));
        recyclerView.setAdapter(groupAdapter);
    }

    private void showEmptyView() {
        setLoading(false);
        // After inflation a ViewStub is removed from the hierarchy, so a second lookup returns
        // null and the check keeps it from inflating twice.
        ViewStub stub = (ViewStub) findViewById(R.id.empty_stub);
        if (stub != null) {
            stub.inflate();
        }
    }

    /**
     * Ends in one of three ways: a cache under a day old is parsed directly, a matching server
     * code reuses the cached list, or a new code downloads the list. When the code matches, the
     * update time is not renewed, so later opens keep checking the code until a new list is saved.
     */
    private void loadData() {
        setLoading(true);
        long time = DownloadPreference.getInstance().getUpdateTime();
        // The cached list is reused for one day before the server is asked again
        if (time != 0L && System.currentTimeMillis() - time <= 24 * 60 * 60 * 1000) {
            String data = DownloadPreference.getInstance().getListJson();
            downloadBean = new Gson().fromJson(data, DownloadBean.class);
            showRecyclerView();
        } else {
            DownloadManager.download(DownloadUrls.CODE_URL, DownloadUrls.CODE_PATH, true, new DownloadListener() {
                @Override
                public void onDownloadStart(String path) {

                }

                @Override
                public void onDownloadEnd(String path, boolean success) {
                    if (success) {
                        // The code file is read as JSON with a string "code" field; unparsable
                        // text or a missing key throws and lands in the catch, which shows the
                        // empty view.
                        String date = FileUtil.readFile(new File(DownloadUrls.CODE_PATH));
                        try {
                            JSONObject obj = new JSONObject(date);
                            String code = obj.getString("code");
                            // An unchanged code means the stored list is still current, so it is
                            // parsed again instead of downloading the list.
                            if (code.equals(DownloadPreference.getInstance().getCode())) {
                                String listJson = DownloadPreference.getInstance().getListJson();
                                downloadBean = new Gson().fromJson(listJson, DownloadBean.class);
                                showRecyclerView();
                            } else {
                                downloadWithCode(code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showEmptyView();
                        }
                    } else {
                        ToastUtil.showToast(MoreActivity.this, R.string.download_failed);
                        showEmptyView();
                    }
                }


                @Override
                public void onDownloadProgress(String path, long current, long length) {

                }
            });
        }
    }

    /**
     * Only starts or stops the animation; this method does not change the loading view's
     * visibility.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingDrawable.start();
        } else {
            loadingDrawable.stop();
        }
    }


    /**
     * One row per group, with a preview, a localized name, an item count and a download button;
     * the row and the button share one onClick, which tells them apart by view id.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView previewImage;
        private TextView titleText;
        private TextView countText;
        private ButtonProgressView downloadButton;

        public GroupViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.group_preview);
            titleText = itemView.findViewById(R.id.group_name);
            countText = itemView.findViewById(R.id.group_count);
            downloadButton = itemView.findViewById(R.id.group_download);
            itemView.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
        }

        /**
         * Picks the group for moduleType, formats its item count and builds its folder, for
         * example group "x" in module 0 gives DOWNLOAD_PATH + "/Background/x". The button is set
         * to state 2 when DownloadCheckUtil reports the group's data list as present in that
         * folder, otherwise to 0.
         */
        void bindData(int pos) {
            String count = null;
            DownloadBean.GroupBean groupBean = null;
            switch (moduleType) {
                case 0:
                    groupBean = downloadBean.getBackgrounds().get(pos);
                    count = String.format(getString(R.string.background_count), groupBean.getDataList().size());
                    groupDir = DownloadManager.DOWNLOAD_PATH + "/Background/" + groupBean.getGroup_name();
                    break;
                case 1:
                    groupBean = downloadBean.getStickers().get(pos);
                    count = String.format(getString(R.string.sticker_count), groupBean.getDataList().size());
                    groupDir = DownloadManager.DOWNLOAD_PATH + "/Sticker/" + groupBean.getGroup_name();
                    break;
            }

            titleText.setText(NameUtil.getGroupName(MoreActivity.this, groupBean.getGroup_name()));
            countText.setText(count);

            List<DownloadBean.GroupBean.DataListBean> dataList = groupBean.getDataList();
            previewImage.setTag(R.id.group_preview, pos);
            ImageLoader.loadPreview(MoreActivity.this, DownloadUrls.PREVIEW_BASE_URL + groupBean.getPreview_bg_url(), R.drawable.preview_placeholder, previewImage, R.id.group_preview, pos);
            if (DownloadCheckUtil.isDownloaded(dataList, groupDir)) {
                downloadButton.setState(2);
            } else {
                downloadButton.setState(0);
            }
        }

        /**
         * The dialog receives the whole list with the clicked position, and the same resultIntent
         * this activity uses.
         */
        void showPreviewDialog(int currentPosition) {
            new GroupPreviewDialog(MoreActivity.this, moduleType, sourceType, downloadBean, currentPosition, resultIntent).show();
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, not kept from bind time, so it matches
            // the adapter's current order.
            int currentPosition = getAdapterPosition();
            // A button click in state 0 falls through to the else branch and opens the preview,
            // just as a tap on the row does.
            if (v.getId() == R.id.group_download && downloadButton.getState() != 0) {
                // Only a fully downloaded group can be used; other states ignore the click
                if (downloadButton.getState() == 2) {
                    // The name is read again from downloadBean, because the holder keeps no group
                    // from bind time.
                    String groupName = moduleType == 0 ? downloadBean.getBackgrounds().get(currentPosition).getGroup_name()
                            : downloadBean.getStickers().get(currentPosition).getGroup_name();
                    switch (sourceType) {

                        // resultIntent becomes an explicit launch of PictureSelectActivity with
                        // MODULE_ID 1, which makes that screen's confirm button open
                        // GridCollageActivity with this group; this screen then closes.
                        case 0:
                            resultIntent.setClass(MoreActivity.this, PictureSelectActivity.class);
                            resultIntent.putExtra("MODULE_ID", 1);
                            resultIntent.putExtra("OPEN_KEY", moduleType);
                            resultIntent.putExtra("OPEN_GROUP_NAME", groupName);
                            startActivity(resultIntent);
                            finish();
                            break;

                        // Callers started through start() with sourceType 1 to 3 get the group
                        // name under USE_GROUP with RESULT_OK.
                        case 1:
                        case 2:
                        case 3:
                            resultIntent.putExtra("USE_GROUP", groupName);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                            break;

                        default:
                            break;
                    }
                }
            } else {
                showPreviewDialog(currentPosition);
            }
        }
    }

    /**
     * Counts rows from the list that matches moduleType and inflates item_more_group for each; it
     * is built only in showRecyclerView, after downloadBean has been assigned.
     */
    private class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {
        private LayoutInflater inflater;

        public GroupAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            switch (moduleType) {
                case 0:
                    return downloadBean.getBackgrounds().size();
                case 1:
                    return downloadBean.getStickers().size();
            }
            return 0;
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(inflater.inflate(R.layout.item_more_group, parent, false));
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            holder.bindData(position);
        }
    }


}

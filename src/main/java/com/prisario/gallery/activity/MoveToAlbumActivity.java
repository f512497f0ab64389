/*
 * Lets the user pick a destination album for images handed over by a caller, then copies or moves
 * them there and finishes with RESULT_OK. start stashes the image list in StateStorage and
 * initData reads it back. initView builds the toolbar search and the album list, then runs this
 * activity on a background executor. There, run loads the custom albums, drops the album all the
 * images already share, and posts the list to the UI thread. The adapter keeps a fixed new-album
 * row at position 0 ahead of the albums, and a search filters a copy of the loaded groups into the
 * adapter.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.album.AlbumHelper;
import app.common.AlbumNameHelper;
import app.common.AppConfig;
import app.common.ImageActions;
import app.common.MediaFileUtils;
import app.data.HideDBManager;
import app.dialog.NewFileDialog;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;
import gallery.adapter.HeaderAdapter;

import theme.ThemeManager;
import executor.BackgroundExecutor;
import theme.ThemeConfig;
import app.storage.StorageAccess;
import loader.ImageLoader;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.search.SpannableEditText;

import app.util.FileUtils;
import util.KeyboardUtils;
import app.util.ListUtil;
import utils.StateStorage;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own background album loader through run, and receives the copy or move outcome as
 * the ImageActions callback.
 */
public class MoveToAlbumActivity extends BaseGalleryActivity implements Runnable, ImageActions.ActionCallback {

    private SpannableEditText searchEditText;
    private ViewFlipper viewFlipper;
    private AlbumAdapter adapter;
    /**
     * Full album list from the last load. The search watcher filters from it and restores it when
     * the text is cleared, while the adapter holds its own copy.
     */
    private final List<GroupEntity> groups = new ArrayList<>();
    
    /**
     * Package-private because NewAlbumCallback reads selectedImages and isCopy directly when a new
     * album is confirmed.
     */
    List<ImageEntity> selectedImages = new ArrayList<>();
    boolean isCopy;
    /**
     * Passed to checkPathAccess on every bind and click. It is set in updateGroups from whether
     * all selected images are not private.
     */
    private boolean needsSafPermission;

    public static void start(BaseActivity activity, List<ImageEntity> list, boolean isCopy) {
        Intent intent = new Intent(activity, MoveToAlbumActivity.class);
        intent.putExtra("is_copy", isCopy);
        // The list travels through StateStorage rather than the Intent extras, and initData reads
        // it back under the same key.
        StateStorage.put("move_or_cpoy_list", list);
        activity.startActivityForResult(intent, 8);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        isCopy = getIntent().getBooleanExtra("is_copy", false);
        selectedImages = (List<ImageEntity>) StateStorage.get("move_or_cpoy_list", true);
        // If nothing is stored under the key, the list is null, so the activity shows a failure
        // toast and closes instead of going on with base initialisation.
        if (selectedImages == null) {
            ToastUtils.show(this, StringRes.operationFailed);
            finish();
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityMoveToAlbum;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        View actionView = getLayoutInflater().inflate(ResourceIdsGroupOne.toolbarSearchLayout, null);
        // The inflated title/search bar fills the whole toolbar.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbar.addView(actionView, layoutParams);
        viewFlipper = actionView.findViewById(ResourceIds.toolbarFlipper);
        TextView title = actionView.findViewById(ResourceIds.toolbarTitle);
        title.setText(this.getString(isCopy ? StringRes.copyTo : StringRes.moveTo));
        searchEditText = actionView.findViewById(ResourceIds.searchEdit);
        searchEditText.setOnEditorActionListener(editorActionListener);
        searchEditText.addTextChangedListener(searchTextWatcher);
        ThemeConfig theme = (ThemeConfig) ThemeManager.getInstance().getTheme();
        // The hint colour depends only on whether the current theme is light. The text colour
        // comes from the theme.
        searchEditText.setHintTextColor(theme.isLight() ? -3355444 : -855638017);
        searchEditText.setTextColor(theme.getTextColor());
        searchEditText.setHint(StringRes.searchHint);

        final ImageView searchIcon = findViewById(ResourceIds.searchButton);
        // Toggles the flipper between the title (child 0) and the search field (child 1). Closing
        // the search clears the text, which through the watcher restores the full album list.
        searchIcon.setOnClickListener(v -> {
            if (viewFlipper.getDisplayedChild() == 1) {
                searchEditText.setText("");
                viewFlipper.setDisplayedChild(0);
                KeyboardUtils.hideKeyboard(searchEditText, this);
                searchIcon.setImageResource(DrawableIds.searchIcon);
            } else {
                viewFlipper.setDisplayedChild(1);
                searchEditText.requestFocus();
                KeyboardUtils.showKeyboard(searchEditText,MoveToAlbumActivity.this);
                searchIcon.setImageResource(DrawableIds.closeIcon);
            }
        });

        GalleryRecyclerView recyclerView = findViewById(ResourceIds.recyclerView);
        adapter = new AlbumAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter.setHasStableIds(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setFastScrollEnabled(false);
        recyclerView.setAdapter(adapter);

        // Loads albums off the UI thread through run. Until updateGroups fills the adapter, it
        // shows only the new-album row.
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2003: result of the storage access request
        if (requestCode == 2003 && Build.VERSION.SDK_INT >= 30 && StorageAccess.hasAllFilesAccess()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Position 0 is the new-album row and album i sits at position i + 1, so every lookup into
     * items subtracts one.
     */
    class AlbumAdapter extends HeaderAdapter {

        private final List<GroupEntity> items = new ArrayList<>();

        @Override
        protected int getDataCount() {
            // The +1 is the new-album row, so an empty album list still shows one row.
            return items.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void bindHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
            // Position 0 binds nothing here because NewAlbumHolder sets its own text when it is
            // created.
            if (position > 0) {
                AlbumHolder albumHolder = (AlbumHolder) holder;
                GroupEntity groupEntity = items.get(position - 1);
                boolean locked = MediaFileUtils.checkPathAccess(MoveToAlbumActivity.this, groupEntity.getAlbumPath(), needsSafPermission);
                // Locked rows are dimmed to 0.3 but stay clickable. A click on one asks for
                // storage access instead of copying or moving.
                if (locked) {
                    albumHolder.itemView.setAlpha(0.3f);
                } else {
                    albumHolder.itemView.setAlpha(1.0f);
                }

                boolean isPin = groupEntity.isPin();
                albumHolder.pinIcon.setVisibility(isPin ? View.VISIBLE : View.GONE);
                albumHolder.pinColorIcon.setVisibility(isPin ? View.VISIBLE : View.GONE);
                // hiddenIcon shows only when the SD logo setting is on, the album is not a system
                // album, and its path is on the SD card.
                boolean showLock = AppConfig.showSdLogo && !AlbumHelper.isSystemAlbum(groupEntity) && FileUtils.isSdCardPath(groupEntity.getPath());
                albumHolder.hiddenIcon.setVisibility(showLock ? View.VISIBLE : View.GONE);
                albumHolder.nameView.setText(groupEntity.getBucketName());
                ImageLoader.loadAlbumCover(MoveToAlbumActivity.this, groupEntity, albumHolder.coverView);
                albumHolder.countView.setText(MoveToAlbumActivity.this.getString(StringRes.photoCount, groupEntity.getCount()));
            }
        }

        @Override
        public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new NewAlbumHolder(LayoutInflater.from(MoveToAlbumActivity.this).inflate(ResourceIdsGroupOne.itemNewAlbum, parent, false));
            } else {
                return new AlbumHolder(LayoutInflater.from(MoveToAlbumActivity.this).inflate(ResourceIdsGroupOne.itemAlbum, parent, false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        class AlbumHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener {
            ImageView coverView;
            ImageView pinIcon;
            ColorImageView pinColorIcon;
            public TextView nameView;
            public TextView countView;
            ImageView hiddenIcon;
            AlbumHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(ResourceIds.albumCover);
                pinIcon = itemView.findViewById(ResourceIds.albumPin);
                pinColorIcon = itemView.findViewById(ResourceIds.albumPinColor);
                nameView = itemView.findViewById(ResourceIds.albumName);
                countView = itemView.findViewById(ResourceIds.albumCount);
                hiddenIcon = itemView.findViewById(ResourceIds.albumHiddenIcon);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Subtracting the header row makes the header 0 - 1 = -1 and an unbound holder's
                // -1 position -2, and both are rejected below.
                int pos = getAdapterPosition() - 1;
                if (pos < 0) {
                    return;
                }
                GroupEntity groupEntity = items.get(pos);
                boolean locked = MediaFileUtils.checkPathAccess(MoveToAlbumActivity.this, groupEntity.getAlbumPath(), needsSafPermission);
                if (locked) {
                    // Below API 30, a click on a locked album is simply ignored.
                    if (Build.VERSION.SDK_INT >= 30) {
                        StorageAccess.requestAllFilesAccess(MoveToAlbumActivity.this, 2003);
                    }
                    return;
                }
                // Both paths report back through onResult, which closes this activity.
                if (isCopy) {
                    ImageActions.copyToAlbum(MoveToAlbumActivity.this, selectedImages, groupEntity, MoveToAlbumActivity.this);
                } else {
                    ImageActions.moveToAlbum(MoveToAlbumActivity.this, selectedImages, groupEntity, MoveToAlbumActivity.this);
                }
            }
        }

        class NewAlbumHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener {

            NewAlbumHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                TextView textView = itemView.findViewById(ResourceIds.newAlbumText);
                textView.setText(StringRes.newAlbum);
            }

            @Override
            public void onClick(View v) {
                showNewAlbumDialog();
            }
        }

        /**
         * Copies the given list, so later changes to groups or to a filter result don't alter the
         * shown rows until the next call.
         */
        public void setItems(List<GroupEntity> groups) {
            items.clear();
            items.addAll(groups);
            notifyDataSetChanged();
        }
    }


    @Override
    public void run() {
        final List<GroupEntity> list;
        list = AlbumHelper.getCustomAlbums(MoveToAlbumActivity.this);
        int bucketId = getCommonBucketId();
        if (bucketId != 0) {
            if (bucketId == HideDBManager.bucketIdSecond) {
                bucketId = HideDBManager.bucketIdFirst;
            }
            int finalBucketId = bucketId;
            ListUtil.removeIf(list, groupEntity -> finalBucketId == groupEntity.getBucketId());
        }
        // The groups field and the adapter are touched only on the UI thread.
        runOnUiThread(()-> {
            AlbumNameHelper.init();
            updateGroups(list);
        });
    }

    
    @Override
    public void onResult(boolean needRefresh) {
        // Closes regardless of needRefresh, and the caller receives RESULT_OK for request code 8.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Returns the parent bucket id shared by every selected image, or 0 when the list is null,
     * empty or mixed. A single image returns its own id directly.
     */
    private int getCommonBucketId() {
        if (selectedImages != null && selectedImages.size() == 1) {
            return selectedImages.get(0).getParentBucketId();
        }
        if (selectedImages == null || selectedImages.isEmpty()) {
            return 0;
        }
        int bucketId = selectedImages.get(0).getParentBucketId();
        for (ImageEntity item : selectedImages) {
            if (bucketId != item.getParentBucketId()) {
                return 0;
            }
        }
        return bucketId;
    }

    private void showNewAlbumDialog() {
        NewFileDialog dialog = new NewFileDialog(MoveToAlbumActivity.this, new NewAlbumCallback(this));
        try {
            // Any exception from show is swallowed, so the picker stays open without the dialog.
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    private void updateGroups(List<GroupEntity> list) {
        groups.clear();
        groups.addAll(list);
        // Computed before setItems so the rebind that follows uses the new value.
        needsSafPermission = AlbumHelper.allNotPrivate(selectedImages);
        adapter.setItems(list);
    }

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            KeyboardUtils.hideKeyboard(searchEditText, MoveToAlbumActivity.this);
            // Consumes every editor action and only hides the keyboard, since filtering already
            // happens as the text changes.
            return true;
        }
    };

    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An album matches when its name contains any search key, ignoring case. The break
            // keeps an album from being added twice, so with keys "cam" and "ra" the name "Camera"
            // is added once.
            if (s.length() > 0) {
                List<GroupEntity> temp = new ArrayList<>();
                List<SearchKeyEntity> searchKeyEntities = searchEditText.getSearchKeys();
                for (GroupEntity item : groups) {
                    for (SearchKeyEntity key : searchKeyEntities) {
                        if (item.getBucketName().toLowerCase().contains(key.getKey().toLowerCase())) {
                            temp.add(item);
                            break;
                        }
                    }
                }
                adapter.setItems(temp);
            } else {
                // Empty text shows every loaded album again.
                adapter.setItems(groups);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}

/*
 * Lets the user pick photos from the device, either a single photo that is returned or cropped at
 * once, or several, at most nine through addPhoto, collected in a horizontal strip and sent on to
 * GridCollageActivity. A ViewPager with tabs holds a photo page and an album page; AlbumPanel
 * shows one album and PhotoPreviewHelper a photo preview, and onBackPressed closes these layers
 * from the top down. Every pick goes through addPhoto, which checks the count and aspect ratio and
 * then crops, returns a result or adds to SelectedPhotoAdapter. A MediaObserver watches the media
 * store, and reloadPhotos queries again, drops selected photos whose files are gone and refreshes
 * the pages and the album panel.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.photo.editor.R;
import app.photo.editor.adapter.PhotoPagerAdapter;
import app.photo.editor.adapter.SelectedPhotoAdapter;
import app.photo.editor.fragment.AlbumFragment;
import app.photo.editor.fragment.PhotoFragment;
import app.photo.editor.model.listener.OnAlbumSelectListener;
import app.photo.editor.model.media.MediaObserver;
import app.photo.editor.model.media.PhotoDataHolder;
import app.photo.editor.util.CropUtil;
import app.photo.editor.util.MediaUtil;
import app.photo.editor.view.AlbumPanel;
import app.photo.editor.view.PhotoPreviewHelper;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.OriginalPhoto;
import com.prisario.photoeditor.entity.Photo;
import com.lb.library.ToastUtil;
import com.lb.library.thread.ThreadExecutor;

import java.io.File;
import java.util.ArrayList;

public class PictureSelectActivity extends BaseActivity implements View.OnClickListener, OnAlbumSelectListener {

    private PhotoPreviewHelper cameraHelper;
    private AlbumPanel albumPanel;

    private RecyclerView selectedList;

    /**
     * The action "PICTURE_SELECT_ACTIVITY_SELECT_ONE" switches to single-pick mode, which hides
     * the selection strip and ends at the first accepted photo.
     */
    private String action;
    /**
     * -1 when absent; 0 crops the picked photo in single mode and shows the edit icon, and 1 lets
     * the confirm button open GridCollageActivity.
     */
    private int moduleId;
    /**
     * -1 when absent; only 0 and 1 are forwarded, with openGroupName, to the collage screen.
     */
    private int openKey;
    private String openGroupName;
    /**
     * Registered in initView and unregistered in onDestroy; it is paused while the screen is in
     * the background and checked for changes in onResume.
     */
    private MediaObserver mediaObserver;
    private Toolbar toolbar;
    private AppCompatImageView cameraButton;
    private PhotoPagerAdapter pagerAdapter;
    private SelectedPhotoAdapter photoAdapter;
    /**
     * Blocks a second crop from starting while one is open; onResume clears it when the screen
     * comes back.
     */
    private boolean waitingCrop;


    @Override
    public void onAlbumSelected(Album album) {
        // The toolbar title follows the album the panel now shows.
        albumPanel.showAlbum(album);
        toolbar.setTitle(album.getName());
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        action = getIntent().getAction();
        moduleId = getIntent().getIntExtra("MODULE_ID", -1);
        openKey = getIntent().getIntExtra("OPEN_KEY", -1);
        openGroupName = getIntent().getStringExtra("OPEN_GROUP_NAME");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cameraButton = findViewById(R.id.select_button);
        cameraButton.setOnClickListener(this);

        TabLayout tableLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);
        tableLayout.setupWithViewPager(viewPager);
        pagerAdapter = new PhotoPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        selectedList = (RecyclerView) findViewById(R.id.selected_list);
        selectedList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        photoAdapter = new SelectedPhotoAdapter(this);
        selectedList.setAdapter(photoAdapter);

        TextView countText = findViewById(R.id.selected_count_text);
        // The counter starts at 0 before any preset paths are added below.
        countText.setText(String.format(getString(R.string.selected_count), 0));
        TextView sureText = findViewById(R.id.selected_sure);
        sureText.setOnClickListener(this);
        photoAdapter.bindViews(countText, sureText);

        View selectedHint = findViewById(R.id.selected_hint);
        View splitLine = findViewById(R.id.split_line);
        View clearButton = findViewById(R.id.selected_clear);
        clearButton.setOnClickListener(this);
        // Single-pick mode hides every view that belongs to collecting several photos.
        if (action != null && action.equals("PICTURE_SELECT_ACTIVITY_SELECT_ONE")) {
            selectedHint.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            selectedList.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            sureText.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }

        cameraHelper = new PhotoPreviewHelper(this);
        albumPanel = new AlbumPanel(this);
        // Preset paths go through addPhoto, so the nine-photo limit and the ratio check apply to
        // them as well.
        ArrayList<String> paths = getIntent().getStringArrayListExtra("SELECTED_PATH");
        if (paths != null && paths.size() > 0) {
            for (String path : paths) {
                addPhoto(path);
            }
        }
        mediaObserver = new MediaObserver();
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        mediaObserver.setListener(new MediaObserver.OnChangeListener() {
            @Override
            public void onChange() {
                reloadPhotos();
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_select;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request used to open GridCollageActivity, whose RESULT_OK carries a photo list
        // that replaces the current selection. A result code of 17 from any request is passed on
        // to this screen's own caller, and the screen closes.
        if (requestCode == 17 && resultCode == RESULT_OK) {
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("PHOTO_DATUM");
            photoAdapter.setPhotos(photos);
        } else if (resultCode == 17) {
            setResult(17);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the preview first, then the album panel, and only then the screen; after the
        // preview closes, the title goes back to the album name or to the default and the add
        // button is hidden.
        if (cameraHelper.isShowing()) {
            cameraHelper.hide();
            if (albumPanel.isShowing()) {
                toolbar.setTitle(albumPanel.getTitle());
            } else {
                toolbar.setTitle(R.string.select_photo);
            }
            cameraButton.setVisibility(View.INVISIBLE);
        } else if (albumPanel.isShowing()) {
            albumPanel.hide();
            toolbar.setTitle(R.string.select_photo);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.selected_clear) {
            if (photoAdapter.getItemCount() > 0) {
                photoAdapter.clear();
            }
        } else if (id == R.id.selected_sure) {
            // Confirm acts only with at least one photo selected and MODULE_ID 1; otherwise the
            // click is ignored.
            if (photoAdapter.getItemCount() > 0 && moduleId == 1) {
                Intent intent = new Intent(this, GridCollageActivity.class);
                intent.putParcelableArrayListExtra("PHOTO_DATUM", photoAdapter.getPhotos());
                // With the default OPEN_KEY of -1 neither extra is set, so the collage opens
                // without a group.
                if (openKey == 0) {
                    intent.putExtra("OPEN_KEY", 0);
                    intent.putExtra("OPEN_GROUP_NAME", openGroupName);
                }
                if (openKey == 1) {
                    intent.putExtra("OPEN_KEY", 1);
                    intent.putExtra("OPEN_GROUP_NAME", openGroupName);
                }
                startActivityForResult(intent, 17);
            }
        } else if (id == R.id.select_button) {
            if (photoAdapter.getItemCount() >= 9) {
                ToastUtil.showMessage(this, getString(R.string.max_select_count, 9));
            } else if (cameraHelper.isShowing()) {
                addPhoto(cameraHelper.getCurrentPath());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaObserver != null) {
            getContentResolver().unregisterContentObserver(mediaObserver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaObserver != null) {
            // While paused the observer is told to hold back, and onResume then reloads once if it
            // recorded a change.
            mediaObserver.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back, for example from the crop screen, allows a new crop to start.
        waitingCrop = false;
        if (mediaObserver != null) {
            mediaObserver.resume();
            if (mediaObserver.isChanged()) {
                mediaObserver.resume();
                reloadPhotos();
            }
        }
    }


    /**
     * Rejects any pick once nine are selected, then reads only the image bounds, without decoding
     * pixels, to get the width-to-height ratio. A 3000x1000 image gives 3.0 and is accepted;
     * 4000x1000 gives 4.0 and is rejected, because the upper bound is exclusive.
     */
    public void addPhoto(String path) {
        if (photoAdapter.getItemCount() >= 9) {
            ToastUtil.showMessage(this, getString(R.string.max_select_count, 9));
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float scale = options.outWidth * 1.0f / options.outHeight;
        // Only aspect ratios between 1:4 and 4:1 are accepted; an undecodable file is rejected too
        if (!(scale > 0.25f && scale < 4)) {
            ToastUtil.showNotice(this, R.string.unsupported_ratio);
        } else {
            Photo photo = new Photo(path);
            if (action != null && action.equals("PICTURE_SELECT_ACTIVITY_SELECT_ONE")) {
                if (moduleId == 0) {
                    if (waitingCrop) {
                        return;
                    }
                    waitingCrop = true;
                    CropUtil.startCrop(this, Uri.parse("file://" + path), 2);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("PHOTO_DATUM", photo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                photoAdapter.addPhoto(photo);
                // Scrolling to the item count brings the newly added last photo into view.
                selectedList.smoothScrollToPosition(photoAdapter.getItemCount());
            }
        }
    }

    public void showOriginalPhotos(ArrayList<OriginalPhoto> photos, int clickIndex) {
        // Opens the preview on the given list, starting at clickIndex.
        cameraHelper.show(photos, clickIndex);
    }

    /**
     * Shows the add button, whose icon tells whether a pick will be edited (MODULE_ID 0) or added.
     */
    public void showTitle(String title) {
        toolbar.setTitle(title);
        cameraButton.setVisibility(View.VISIBLE);
        cameraButton.setImageResource(moduleId == 0 ? R.drawable.ic_select_edit : R.drawable.ic_select_add);
    }

    /**
     * The media query and the file checks run on ThreadExecutor, and the selection and page 0 are
     * updated back on the UI thread. The album panel and page 1 are refreshed right away on the
     * calling thread, without waiting for that query.
     */
    private void reloadPhotos() {
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Photo> photos = MediaUtil.queryPhotos(getContentResolver());
                // The new list is also stored in the PhotoDataHolder singleton.
                PhotoDataHolder.getInstance().setPhotos(photos);
                ArrayList<Photo> nowPhotos = photoAdapter.getPhotos();
                // Selected photos whose files were deleted are dropped from the selection
                final ArrayList<Photo> deleteSelected = new ArrayList<>();
                if (nowPhotos != null && !nowPhotos.isEmpty()) {
                    for (Photo photo : nowPhotos) {
                        if (!new File(photo.getPath()).exists()) {
                            deleteSelected.add(photo);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deleteSelected.size() > 0) {
                            photoAdapter.removePhotos(deleteSelected);
                        }
                        // Page 0 is found by the tag pagerAdapter builds for it; if that fragment
                        // does not exist yet, it is skipped and the list is only kept in
                        // PhotoDataHolder.
                        PhotoFragment fragment = (PhotoFragment) getSupportFragmentManager().findFragmentByTag(
                                pagerAdapter.getFragmentTag(R.id.view_pager, 0));
                        if (fragment != null) {
                            fragment.setPhotos(photos);
                        }
                    }
                });

            }
        });

        if (albumPanel.isShowing()) {
            albumPanel.refresh();
        }

        // Page 1, the album list, is looked up the same way and refreshed only if it exists.
        AlbumFragment fragment = (AlbumFragment) getSupportFragmentManager().findFragmentByTag(
                pagerAdapter.getFragmentTag(R.id.view_pager, 1));
        if (fragment != null) {
            fragment.refresh();
        }
    }
}

/*
 * Lets the user choose a story's cover from the story's visible images, shown in a three-column
 * grid. The activity itself is the Runnable handed to BackgroundExecutor: it queries HideDBManager
 * off the main thread and passes the list back through runOnUiThread. The adapter's holders handle
 * taps. One tap kind opens the inherited preview at that image. The other saves the image path as
 * the cover, broadcasts StoryChangeEvent, and returns the path to the caller.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.AlbumNameHelper;
import app.common.AppConfig;
import app.common.DateFormatter2;
import app.data.HideDBManager;
import app.event.MainThreadEventBus;
import app.event.StoryChangeEvent;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import util.ToastUtils;

import executor.BackgroundExecutor;

import loader.ImageLoader;

import widget.ImageCellView;

import java.util.ArrayList;
import java.util.List;

public class SetStoryCoverActivity extends BasePreviewActivity implements Runnable {
    private GalleryRecyclerView recyclerView;
    private CoverAdapter adapter;
    private Story story;

    /**
     * The scroll is posted so it runs after the adapter has the new items. With
     * AppConfig.reverseOrder it jumps to the last item, otherwise to the first.
     */
    private void showImages(List images) {
        adapter.setItems(images);
        recyclerView.post(() -> recyclerView.scrollToPosition(AppConfig.reverseOrder ? adapter.getItemCount() - 1 : 0));
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // The story arrives as a parcelable under "group_entity", placed there by start(). run()
        // needs it for its id.
        story = getIntent().getParcelableExtra("group_entity");
        CustomToolbarLayout toolbarLayout = findViewById(ResourceIds.toolbarLayout);
        toolbarLayout.setup(this, StringRes.titleSetCover);

        recyclerView = findViewById(ResourceIds.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.setAdapter(adapter = new CoverAdapter());
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activitySetStoryCover;
    }

    @Override
    public void onBackPressed() {
        // An open preview consumes the back press first; only otherwise does the activity handle
        // it.
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void run() {
        List images = HideDBManager.getInstance().getVisibleStoryImages(story.getId());
        runOnUiThread(() -> showImages(images));
    }

    class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.CoverHolder> {
        private List<ImageEntity> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(CoverHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public CoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CoverHolder(new ImageCellView(parent.getContext()));
        }

        /**
         * Keeps the passed list itself rather than a copy, then redraws every row.
         */
        public void setItems(List<ImageEntity> t) {
            items = t;
            notifyDataSetChanged();
        }

        class CoverHolder extends RecyclerView.ViewHolder implements ImageCellView.ImageCellListener {
            ImageCellView thumbView;
            ImageEntity image;

            CoverHolder(View itemView) {
                super(itemView);
                this.thumbView = (ImageCellView) itemView;
                thumbView.setListener(this);
            }

            @Override
            public void onItemClick(boolean showCheck) {
                thumbView.startClickAnim();
                // With showCheck the tap opens the preview at this image's index in the full list.
                // Otherwise the image becomes the cover: it is saved to the database, the change
                // is broadcast, and the path returns under "data_type" on the launching intent
                // with RESULT_OK.
                if (showCheck) {
                    getActivity().showPreviewAt(items, items.indexOf(image), new SelectionManager());
                } else {
                    story.setCoverPath(image.getPath());
                    HideDBManager.getInstance().updateStoryCover(story);
                    MainThreadEventBus.getInstance().post(StoryChangeEvent.create());
                    ToastUtils.show(SetStoryCoverActivity.this, StringRes.toastCoverSet);
                    Intent intent = getIntent();
                    intent.putExtra("data_type", image.getPath());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onLongPress(boolean isLongPress) {

            }

            /**
             * Videos get no date text. For other images the date shows only while the grid column
             * setting is below 5. The cell is marked selected when its path equals the story's
             * current cover path.
             */
            void bind(ImageEntity image) {
                this.image = image;
                ImageLoader.load(SetStoryCoverActivity.this, image, thumbView);
                if (!image.isVideo()) {
                    thumbView.setInfoText(DateFormatter2.format(image.getDateTaken()));
                    thumbView.setInfoVisible(ViewConfig.getInstance().getColumnCount() < 5);
                } else {
                    thumbView.setInfoText("");
                }
                thumbView.setLabel(image.getDisplayName());
                thumbView.setSelected(image.getPath().equals(story.getCoverPath()));
            }
        }

        final SetStoryCoverActivity getActivity() {
            return SetStoryCoverActivity.this;
        }
    }


    /**
     * Callers receive the chosen cover path in onActivityResult under request code 20010.
     */
    public static void start(BaseActivity activity, Story story) {
        Intent intent = new Intent(activity, SetStoryCoverActivity.class);
        intent.putExtra("group_entity", story);
        activity.startActivityForResult(intent, 20010);
    }
}

/*
 * Builds a multi-photo editor in which one shared look is applied to every photo. The photo
 * entries are decoded at preview size off the main thread; unreadable ones are removed from the
 * entry list and the bitmap list together, and then the thumbnail strip, the main menu and the
 * filter panel work on the same MultiFitConfigure. Any change to that configure, or to the frame,
 * goes through changed, which marks the screen edited and queues a preview render on a single
 * background thread, where only the newest request is drawn. Saving renders each photo again from
 * its file and writes the photos one at a time, in order.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.view.editor.frame.FrameView;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.editor.multifit.MultiFitMenu;
import app.editor.multifit.TabPanel;
import app.save.FileSaver;
import app.save.ImageSaveTask;
import app.save.SaveTaskExecutor;
import helper.AppSettings;
import loader.ImageLoader;
import media.ImageFormats;
import media.album.photo.gallery.R;
import menu.BaseMenuPanel;

/**
 * The multi-fit editor: every chosen photo (MultiFitParams, intent extra MultiFitParams.TAG) is
 * fitted into a canvas of one ratio over one background, with the same border, shadow, scale,
 * filter and frame (MultiFitConfigure). The strip below the canvas picks the photo shown; the menu
 * (MultiFitMenu) and the filter menu (TabPanel) change the look. Save writes one image per photo
 * into the params' output folder and finishes with RESULT_OK.
 */
public class MultiFitActivity extends BaseEditorActivity implements View.OnClickListener {
    /**
     * Long-side limit for the decoded working copies and the width of every preview render: a 4000
     * x 3000 photo is sampled by 4 to 1000 x 750, then scaled to 720 x 540.
     */
    private static final int PREVIEW_SIZE = 720;
    /**
     * Request codes whose picked photo path onActivityResult passes to the menu: 52 goes to
     * setPanelTitle and 51 to setPanelText.
     */
    private static final int REQUEST_BLUR_IMAGE = 51;
    private static final int REQUEST_BG_IMAGE = 52;

    private MultiFitParams params;
    /**
     * After onDataLoaded, photos and bitmaps have the same length and order; the strip, render and
     * saveFrom all index them by the same position.
     */
    private final List<ImageEntity> photos = new ArrayList<>();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private MultiFitConfigure configure;
    private FrameBean.Frame frame;
    /**
     * Index of the photo shown in the preview and highlighted in the strip; it starts at 0.
     */
    private int current;
    /**
     * Set by the first change to the look, and passed to leaveEditor on Back.
     */
    private boolean edited;
    /**
     * A single thread, so renders never overlap; it is shut down in onDestroy.
     */
    private final ExecutorService renderExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bumped by each requestRender; a queued or finished render whose number no longer matches is
     * dropped.
     */
    private volatile int renderGeneration;
    private ImageView preview;
    private FrameLayout menuContainer;
    private MultiFitMenu menu;
    private TabPanel tabPanel;
    /**
     * The panel now in the menu container, either menu or tabPanel; null until loading ends.
     */
    private BaseMenuPanel shownMenu;
    private RecyclerView.Adapter photoAdapter;
    /**
     * Paths collected across the chain of save tasks; cleared when a new save starts.
     */
    private final List<String> savedPaths = new ArrayList<>();

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(MultiFitParams.TAG);
        // A missing parcel or an empty photo list closes the screen; returning true stops the
        // setup.
        if (finishIf(params == null || params.getPhotos() == null || params.getPhotos().isEmpty(), 0)) {
            return true;
        }
        // The photo list is copied into this activity's own list, which onDataLoaded later trims.
        photos.addAll(params.getPhotos());
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e2b_activity_multi_fit;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        configure = new MultiFitConfigure(this);
        preview = findViewById(R.id.e2bMultiFitPreview);
        menuContainer = findViewById(R.id.e2bMultiFitMenu);
        findViewById(R.id.e2bMultiFitSave).setOnClickListener(this);
        findViewById(R.id.e2bMultiFitFilter).setOnClickListener(this);
        findViewById(R.id.e2bMultiFitFrame).setOnClickListener(this);
        RecyclerView strip = findViewById(R.id.e2bMultiFitPhotos);
        strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Thumbnail side from resources; margins are a tenth of it and padding a twentieth, so a
        // 100 px thumbnail gets 10 px margins and 5 px padding.
        final int size = getResources().getDimensionPixelSize(R.dimen.e2b_thumb_size);
        photoAdapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return photos.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView view = new ImageView(MultiFitActivity.this);
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
                lp.setMargins(size / 10, size / 10, size / 10, size / 10);
                view.setLayoutParams(lp);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setPadding(size / 20, size / 20, size / 20, size / 20);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ImageView view = (ImageView) holder.itemView;
                ImageLoader.load(MultiFitActivity.this, photos.get(position), view);
                // Only the current photo gets the selected background; 0 clears it from recycled
                // views.
                view.setBackgroundResource(position == current ? R.drawable.e2b_selected : 0);
                // The position is read from the holder at click time because views are reused;
                // NO_POSITION is -1, which showPhoto rejects.
                view.setOnClickListener(v -> showPhoto(holder.getAdapterPosition()));
            }
        };
        strip.setAdapter(photoAdapter);
        showLoading(true);
        // The loader gets its own copy, so the background walk does not share the list that
        // onDataLoaded later trims.
        loadData(new ArrayList<>(photos));
    }

    @Override
    protected Object loadInBackground(Object param) {
        List<Bitmap> result = new ArrayList<>();
        for (ImageEntity photo : (List<ImageEntity>) param) {
            // An unreadable photo adds null instead of being skipped, so positions still line up
            // with photos when onDataLoaded removes both.
            result.add(PhotoEditorActivity.decode(photo.getPath(), PREVIEW_SIZE));
        }
        return result;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        showLoading(false);
        List<Bitmap> loaded = (List<Bitmap>) result;
        // photos that cannot be read are left out; with none left there is nothing to edit
        for (int i = loaded.size() - 1; i >= 0; i--) {
            // Walking from the end backwards keeps the indices still to be visited valid in both
            // lists while items are removed.
            if (loaded.get(i) == null) {
                loaded.remove(i);
                photos.remove(i);
            }
        }
        if (finishIf(photos.isEmpty(), R.string.edit_unsupported)) {
            return;
        }
        bitmaps.addAll(loaded);
        photoAdapter.notifyDataSetChanged();
        // The panels are built only once there is something to show; onClick and onActivityResult
        // check bitmaps or menu before using them.
        menu = new MultiFitMenu(this, configure);
        tabPanel = new TabPanel(this, configure);
        showMenu(menu);
        requestRender();
    }

    private void showPhoto(int index) {
        if (index < 0 || index >= photos.size()) {
            return;
        }
        current = index;
        // The whole strip is rebound, so the old highlight clears and the new one shows.
        photoAdapter.notifyDataSetChanged();
        requestRender();
    }

    /**
     * One photo with the current look, width x (width / ratio) pixels, its frame included. The
     * screen keeps the photos at preview size; full is read from the file again (for saving).
     */
    public Bitmap render(int index, int width, boolean full) {
        // The height follows the width and the configure's ratio and is never below 1: at width
        // 720 and ratio 1.5 it is 480.
        int height = Math.max(1, Math.round(width / configure.getRatio()));
        // A full render decodes the file again with the width as its long-side limit; if that
        // fails, the preview copy is used instead.
        Bitmap photo = full ? PhotoEditorActivity.decode(photos.get(index).getPath(), width) : bitmaps.get(index);
        Bitmap result = configure.render(photo == null ? bitmaps.get(index) : photo, width, height);
        // The frame is drawn last, over the finished canvas, and only when one is set.
        return frame == null ? result : FrameView.drawFrame(result, frame);
    }

    /** Redraws the shown photo off the main thread; a newer request drops an older one. */
    private void requestRender() {
        // Nothing is loaded yet, so there is nothing to draw.
        if (bitmaps.isEmpty()) {
            return;
        }
        // The index is captured now, so a later switch of photo does not change what this task
        // draws. The generation is checked before rendering and again before showing.
        final int generation = ++renderGeneration;
        final int index = current;
        renderExecutor.execute(() -> {
            if (generation != renderGeneration) {
                return;
            }
            final Bitmap result = render(index, PREVIEW_SIZE, false);
            runOnUiThread(() -> {
                // isDestroyed keeps a late result off a closed screen.
                if (generation == renderGeneration && !isDestroyed()) {
                    preview.setImageBitmap(result);
                }
            });
        });
    }

    private void changed() {
        edited = true;
        requestRender();
    }

    public void updateBackground() {
        changed();
    }

    public void updateBorder() {
        changed();
    }

    public void onShadowChanged() {
        changed();
    }

    public void onScaleChanged() {
        changed();
    }

    public void onFilterChanged() {
        changed();
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        changed();
    }

    /** Puts a menu at the bottom in place of the one shown. */
    private void showMenu(BaseMenuPanel panel) {
        // The outgoing panel gets onHide and hidePanel before its view is removed.
        if (shownMenu != null) {
            shownMenu.onHide();
            shownMenu.hidePanel();
        }
        menuContainer.removeAllViews();
        View view = panel.getRootView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The height comes from the panel itself, not from its content.
        menuContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panel.getPanelHeight()));
        shownMenu = panel;
        panel.onShow();
    }

    /** Leaves the filter menu for the main menu. */
    public void hideMenu() {
        if (shownMenu != menu) {
            showMenu(menu);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Until bitmaps are filled no panel exists, so every button is ignored.
        if (bitmaps.isEmpty()) {
            return;
        }
        if (id == R.id.e2bMultiFitSave) {
            save();
        } else if (id == R.id.e2bMultiFitFilter) {
            if (shownMenu != tabPanel) {
                // The filter panel's tabs are set up again, with 100 as the argument, each time it
                // is opened from another menu.
                tabPanel.setupTabs(100);
                showMenu(tabPanel);
            }
        } else if (id == R.id.e2bMultiFitFrame) {
            // The frame tool is a fragment on the back stack, so backToFragment closes it before
            // any menu handling.
            getSupportFragmentManager().beginTransaction().add(R.id.e2bMultiFitFragment, new app.crop.rotate.FrameFragment2())
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /** Writes every photo with the current look as a new file, one after the other; then closes. */
    private void save() {
        showLoading(true);
        savedPaths.clear();
        saveFrom(0);
    }

    private void saveFrom(final int index) {
        // Past the last photo, the result is set and the screen closed only if at least one file
        // was written; otherwise the screen stays open with loading hidden.
        if (index >= photos.size()) {
            showLoading(false);
            if (!savedPaths.isEmpty()) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("key_saved_paths", new ArrayList<>(savedPaths)));
                finish();
            }
            return;
        }
        // The output width is read from the app settings for each photo.
        final int width = AppSettings.getInstance().getOutputWidth();
        // Rendering is passed as a lambda rather than done here; it uses the width read above and
        // reads the photo file again through render with full set.
        final ImageSaveTask task = new ImageSaveTask(() -> render(index, width, true), params.getOutputDir(),
                ImageFormats.formats[0], photos.get(index), FileSaver.MODE_NEW_FILE);
        task.setSaveListener(params.getPhotoSaveListener());
        // Only the last photo's task gets the share delegate. Each finish action starts the next
        // photo, so the files are written strictly in order.
        task.setFinishAction(this, index == photos.size() - 1 ? params.getGoShareDelegate() : null, () -> {
            List results = task.getResults();
            // A missing or empty result stops the chain: the later photos are not written and the
            // screen stays open.
            if (results == null || results.isEmpty()) {
                showLoading(false);
                return;
            }
            savedPaths.addAll(results);
            saveFrom(index + 1);
        });
        SaveTaskExecutor.getInstance().execute(task);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch needs a picked result, an intent and a built menu.
        if (resultCode != Activity.RESULT_OK || data == null || menu == null) {
            return;
        }
        ImageEntity photo = data.getParcelableExtra("key_selected_photo");
        if (photo == null) {
            return;
        }
        if (requestCode == REQUEST_BG_IMAGE) {
            menu.setPanelTitle(photo.getPath());
        } else if (requestCode == REQUEST_BLUR_IMAGE) {
            menu.setPanelText(photo.getPath());
        } else if (requestCode == 34 || requestCode == 39) {
            // 34 and 39 are the same codes FreestyleActivity uses for its shop screens; the menu
            // releases its panel, and when key_use_group is set it also receives the group name.
            menu.releasePanel();
            String group = data.getStringExtra("key_use_group");
            if (group != null) {
                menu.setPanelSubtitle(group);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes first to a frame fragment, then to any enabled dispatcher callback, then to a
        // non-main menu, and only then leaves.
        if (backToFragment(R.id.e2bMultiFitFragment)) {
            return;
        } else if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            // a background panel shown over the menu takes back
            super.onBackPressed();
        } else if (shownMenu != null && shownMenu != menu) {
            // If a panel's own onBackPressed returns true, the panel stays open; otherwise the
            // main menu comes back.
            if (!shownMenu.onBackPressed()) {
                hideMenu();
            }
        } else {
            // From the main menu, Back leaves the editor, with edited as the first argument.
            leaveEditor(edited, false);
        }
    }

    @Override
    protected void onDestroy() {
        // shutdownNow stops the render thread; any result it still posts is dropped by the
        // isDestroyed check.
        renderExecutor.shutdownNow();
        super.onDestroy();
    }
}

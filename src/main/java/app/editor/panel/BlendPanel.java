/*
 * Drives the blend tools under the canvas: a reset button, a color pick button, two item lists, a
 * strength seek bar and a list of downloadable overlays. Choices are kept on FitView, not here:
 * blend type 0 after reset, 1 for a list or picked color, and 2 after an overlay blend, with
 * selected position, strength flag and texture flag telling the list choices apart. Every path
 * that sets type 0 or 1 first restores the activity's current bitmap when the type was 2.
 * refreshAll redraws every control from FitView's state. Overlays download as zip files through
 * DownloadHelper, are unzipped, and their two image files are blended into the current bitmap with
 * BitmapBlender.
 */
package app.editor.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.view.ColorButton;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import adapter.ItemAdapter;
import app.crop.rotate.CanvasToolFragment;
import app.ids.ColorRes;
import app.ids.DrawableIds;
import res.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StringRes;
import color.ColorRepository;
import util.DensityUtils;
import util.PeriodicRefresher;
import util.PermissionUtils;
import util.ToastUtils;
import decoration.GridSpaceDecoration;
import resource.DownloadHelper;
import download.DownloadManager;
import loader.ImageLoader;
import download.DownloadListener;
import model.BlendItem;
import repository.TextureRepository;
import util.BitmapBlender;
import app.util.FileUtils;
import file.ZipUtils;
import listener.SeekBarListener;

import java.io.File;
import java.util.List;

/**
 * Listens to its own buttons and seek bar; the BlendContainer is only handed to Adjuster.show.
 */
public class BlendPanel implements View.OnClickListener, SeekBarListener {
    private final PhotoEditorActivity activity;
    private final CanvasToolFragment host;
    private final BlendContainer listener;
    private final FitView fitView;
    private final View rootView;
    /**
     * One drawable is shared as the foreground of both buttons to mark the active one: 2dp accent
     * stroke with 4dp corners.
     */
    private final GradientDrawable selectionBorder;
    private final FrameLayout resetButton;
    private final FrameLayout pickButton;
    private final ColorButton firstColorButton;
    private final ColorButton secondColorButton;
    private final RecyclerView textureList;
    private final RecyclerView colorList;
    private final CustomSeekBar strengthBar;
    private final RecyclerView bitmapList;
    private final BlendAdapter overlayAdapter;
    private final ItemAdapter textureAdapter;
    private final ItemAdapter colorAdapter;
    /**
     * overlayItems comes from TextureRepository, while textureItems comes from host.getColorItems
     * and can be replaced by reloadTextures.
     */
    private List overlayItems;
    private List textureItems;
    /**
     * Created on the first tap of an overlay that is already selected, then reused.
     */
    private Adjuster adjuster;
    /**
     * Set to the overlay last blended and cleared by reset and by every list or picked color
     * choice. It is compared by reference to decide whether a tap opens the Adjuster or blends
     * again.
     */
    private BlendItem selectedItem;

    public BlendPanel(PhotoEditorActivity activity, CanvasToolFragment host, FitView fitView, BlendContainer listener) {
        this.activity = activity;
        this.host = host;
        this.fitView = fitView;
        this.listener = listener;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.blendPanel, null);
        // Consume touches so the panel below doesn't receive them.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        selectionBorder = new GradientDrawable();
        int cornerPx = DensityUtils.dp2px(activity, 4.0f);
        selectionBorder.setStroke(DensityUtils.dp2px(activity, 2.0f), ContextCompat.getColor(activity, ColorRes.colorAccent));
        selectionBorder.setCornerRadius(cornerPx);
        resetButton = (FrameLayout) rootView.findViewById(ResourceIds.blendResetButton);
        pickButton = (FrameLayout) rootView.findViewById(ResourceIds.blendPickButton);
        resetButton.setOnClickListener(this);
        pickButton.setOnClickListener(this);
        firstColorButton = (ColorButton) rootView.findViewById(ResourceIds.firstColorButton);
        // The first button stays in mode 0; the second, in mode 1, is recolored by
        // updatePickButton.
        firstColorButton.setMode(0);
        secondColorButton = (ColorButton) rootView.findViewById(ResourceIds.secondColorButton);
        secondColorButton.setMode(1);
        textureList = (RecyclerView) rootView.findViewById(ResourceIds.textureList);
        colorList = (RecyclerView) rootView.findViewById(ResourceIds.colorList);
        strengthBar = (CustomSeekBar) rootView.findViewById(ResourceIds.strengthSeekBar);
        strengthBar.setOnSeekBarChangeListener(this);
        // The maximum comes from fitView, so progress values go straight to setStrength.
        strengthBar.setMax(fitView.getMaxStrength());
        textureItems = host.getColorItems();
        textureList.setNestedScrollingEnabled(false);
        textureList.setFocusableInTouchMode(false);
        textureList.setHasFixedSize(true);
        textureList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        textureAdapter = new ItemAdapter(activity, textureItems, new ItemAdapter.ItemListener() {
            @Override
            public int getSelectedIndex() {
                // This list is highlighted only for type 1 in texture mode; otherwise it reports
                // 0.
                if (fitView.getBlendType() == 1 && fitView.isTextureMode()) {
                    return fitView.getBlendValue();
                }
                return 0;
            }

            @Override
            public void onItemClick(int category, int position) {
                if (fitView.getBlendType() == 2) {
                    // Leaving an overlay blend restores the unblended current bitmap before the
                    // type changes.
                    fitView.setBitmap(getActivity(BlendPanel.this).getCurrentBitmap(), true);
                }
                fitView.setBlendType(1);
                fitView.setSelectedPosition(position);
                // Strength off with texture mode on is the pair this list's getSelectedIndex
                // checks.
                fitView.setStrengthEnabled(false);
                fitView.setTextureMode(true);
                host.closeSubPanel();
                setSelectedItem(BlendPanel.this, null);
                refreshAll();
            }
        });
        textureList.setAdapter(textureAdapter);
        colorList.setNestedScrollingEnabled(false);
        colorList.setFocusableInTouchMode(false);
        colorList.setHasFixedSize(true);
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ItemAdapter(activity, ColorRepository.getInstance(activity).getColors(), new ItemAdapter.ItemListener() {
            @Override
            public int getSelectedIndex() {
                // Requires strength off and texture mode off, which keeps this list unmarked after
                // applyTexture, whose strength-on state marks the pick button instead.
                if (fitView.getBlendType() == 1 && !fitView.isStrengthEnabled() && !fitView.isTextureMode()) {
                    return fitView.getBlendValue();
                }
                return 0;
            }

            @Override
            public void onItemClick(int category, int position) {
                if (fitView.getBlendType() == 2) {
                    fitView.setBitmap(getActivity(BlendPanel.this).getCurrentBitmap(), true);
                }
                fitView.setBlendType(1);
                fitView.setSelectedPosition(position);
                fitView.setStrengthEnabled(false);
                fitView.setTextureMode(false);
                host.closeSubPanel();
                setSelectedItem(BlendPanel.this, null);
                refreshAll();
            }
        });
        colorList.setAdapter(colorAdapter);
        // Both buttons are drawn from fitView's state at construction.
        updateResetButton();
        updatePickButton();
        bitmapList = (RecyclerView) rootView.findViewById(ResourceIds.overlayList);
        int spacing = DensityUtils.dp2px(activity, 8.0f);
        overlayItems = TextureRepository.getInstance().getTextures();
        bitmapList.setHasFixedSize(true);
        // Uses an 8dp gap in pixels between overlay items.
        bitmapList.addItemDecoration(new GridSpaceDecoration(spacing, true, false, 0, spacing));
        bitmapList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        overlayAdapter = new BlendAdapter();
        bitmapList.setAdapter(overlayAdapter);
    }

    static List getOverlayItems(BlendPanel panel) {
        return panel.overlayItems;
    }

    static BlendItem getSelectedItem(BlendPanel panel) {
        return panel.selectedItem;
    }

    static CanvasToolFragment getHost(BlendPanel panel) {
        return panel.host;
    }

    static void setAdjuster(BlendPanel panel, Adjuster adjuster) {
        panel.adjuster = adjuster;
    }

    static Adjuster getAdjuster(BlendPanel panel) {
        return panel.adjuster;
    }

    static BlendContainer getListener(BlendPanel panel) {
        return panel.listener;
    }

    static FitView getFitView(BlendPanel panel) {
        return panel.fitView;
    }

    static void setSelectedItem(BlendPanel panel, BlendItem item) {
        panel.selectedItem = item;
    }

    static PhotoEditorActivity getActivity(BlendPanel panel) {
        return panel.activity;
    }

    private void updateResetButton() {
        if (fitView.getBlendType() == 0) {
            resetButton.setForeground(selectionBorder);
        } else {
            resetButton.setForeground(null);
        }
    }

    private void updatePickButton() {
        // Type 1 with strength on is the state applyTexture sets; the second color button then
        // shows the blend value, otherwise it is cleared with 0 and false.
        if (fitView.getBlendType() == 1 && fitView.isStrengthEnabled()) {
            pickButton.setForeground(selectionBorder);
            secondColorButton.setColor(fitView.getBlendValue(), true);
            return;
        }
        pickButton.setForeground(null);
        secondColorButton.setColor(0, false);
    }

    /**
     * Returns to type 0 at position 0 with both flags off and clears the overlay selection.
     */
    private void resetSelection() {
        if (fitView.getBlendType() == 2) {
            fitView.setBitmap(activity.getCurrentBitmap(), true);
        }
        fitView.setBlendType(0);
        fitView.setSelectedPosition(0);
        fitView.setStrengthEnabled(false);
        fitView.setTextureMode(false);
        host.closeSubPanel();
        selectedItem = null;
        refreshAll();
    }

    public void attachTo(FrameLayout container) {
        container.addView(rootView);
    }

    public void showIn(FrameLayout container) {
        container.bringChildToFront(rootView);
        // Raising the panel may also reveal the strength bar.
        updateStrengthBar(true);
    }

    public void reloadTextures() {
        textureItems = host.getColorItems();
        textureAdapter.setItems(textureItems);
    }

    /**
     * Every control is redrawn after any blend change; overlay rows get only the lightweight check
     * payload.
     */
    public void refreshAll() {
        updateResetButton();
        updatePickButton();
        colorAdapter.refresh();
        textureAdapter.refresh();
        BlendAdapter.refreshChecks(this.overlayAdapter);
        updateStrengthBar(true);
        // (downloads report to the bound holders through DownloadHelper's listeners: nothing more to refresh)
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.blendResetButton) {
            resetSelection();
        } else if (id == ResourceIds.blendPickButton) {
            host.showColorPicker();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change strength, so setting progress in code feeds nothing back.
        if (fromUser) {
            fitView.setStrength(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Sets type 1 with strength on and texture off, which marks the pick button and neither list.
     * Unlike the list clicks, it does not close the sub panel.
     */
    public void applyTexture(int index) {
        if (fitView.getBlendType() == 2) {
            fitView.setBitmap(activity.getCurrentBitmap(), true);
        }
        fitView.setBlendType(1);
        fitView.setSelectedPosition(index);
        fitView.setStrengthEnabled(true);
        fitView.setTextureMode(false);
        selectedItem = null;
        refreshAll();
    }

    public void updateStrengthBar(boolean visible) {
        // Shown only when visible is true, the type is 1 and the blend value is not 0; after reset
        // (type 0, value 0) or an overlay blend (type 2) it stays hidden.
        if (!visible || fitView.getBlendType() != 1 || fitView.getBlendValue() == 0) {
            strengthBar.setVisibility(View.GONE);
        } else {
            strengthBar.setVisibility(View.VISIBLE);
        }
    }

    private class BlendAdapter extends RecyclerView.Adapter {
        /**
         * The check payload makes onBindViewHolder with payloads call updateState only, so
         * thumbnails are not reloaded.
         */
        static void refreshChecks(BlendAdapter adapter) {
            adapter.notifyChecked();
        }

        private void notifyChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BlendPanel panel = BlendPanel.this;
            return panel.new ItemHolder(LayoutInflater.from(getActivity(panel)).inflate(LayoutIds.blendItem, parent, false));
        }

        public void bindItem(ItemHolder holder, int position) {
            holder.bind(position);
        }

        public void bindItemWithPayload(ItemHolder holder, int position, List payloads) {
            // An empty payload list goes to RecyclerView's default, which calls the two-argument
            // onBindViewHolder and so runs a full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState(position);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the list size on each call.
            return getOverlayItems(BlendPanel.this).size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((ItemHolder) viewHolder, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
            bindItemWithPayload((ItemHolder) viewHolder, i, list);
        }
    }

    /**
     * Each holder is the DownloadListener for its bound item's key; every callback checks the key
     * because holders are recycled for other items.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private final ImageView thumbnail;
        private final ImageView statusIcon;
        private final DownloadProgressView progressView;
        private BlendItem item;

        public ItemHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(ResourceIds.itemThumbnail);
            statusIcon = (ImageView) itemView.findViewById(ResourceIds.itemStatusIcon);
            progressView = (DownloadProgressView) itemView.findViewById(ResourceIds.itemProgress);
            itemView.setOnClickListener(this);
        }

        static BlendItem getItem(ItemHolder holder) {
            return holder.item;
        }

        @Override
        public void onDownloadFinished(final String key, int state) {
            if (item != null && item.getKey() != null && item.getKey().equals(key)) {
                // State 2 resets the progress view and prompts a retry; state 0 unzips
                // asynchronously; any other state resets the progress view.
                if (state == 2) {
                    progressView.setState(0);
                    DownloadHelper.promptRetry(BlendPanel.getActivity(BlendPanel.this));
                } else if (state == 0) {
                    progressView.setState(3);
                    // The item is captured now because the holder may be rebound to another item
                    // before unzipping ends.
                    final BlendItem downloadedItem = item;
                    ZipUtils.unzipAsync(item.getZipUrl(), item.getDirectory(), new ZipUtils.Callback() {
                        @Override
                        public void onComplete() {
                            // Blends only if DownloadTracker still contains the key, and does the
                            // work in a Runnable posted to PeriodicRefresher.
                            if (resource.DownloadTracker.getInstance().contains(key)) {
                                PeriodicRefresher.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        BlendPanel.setSelectedItem(BlendPanel.this, downloadedItem);
                                        Bitmap bitmap = BlendPanel.getActivity(BlendPanel.this).getCurrentBitmap();
                                        String directory = BlendPanel.getSelectedItem(BlendPanel.this).getDirectory();
                                        String separator = File.separator;
                                        // Files are found in the item's directory by name; the
                                        // first is decoded as the overlay and the second as the
                                        // mask.
                                        Bitmap overlay = BitmapFactory.decodeFile(directory + separator + BlendPanel.getSelectedItem(BlendPanel.this).getFirstFileName());
                                        Bitmap mask = BitmapFactory.decodeFile(BlendPanel.getSelectedItem(BlendPanel.this).getDirectory() + separator + BlendPanel.getSelectedItem(BlendPanel.this).getSecondFileName());
                                        BlendPanel.getFitView(BlendPanel.this).setBitmap(BitmapBlender.blend(bitmap, overlay, mask), true);
                                        BlendPanel.getFitView(BlendPanel.this).setBlendType(2);
                                        BlendPanel.this.refreshAll();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    progressView.setState(0);
                }
            }
        }

        @Override
        public void onDownloadStart(String key) {
            if (item != null && item.getKey() != null) {
                if (item.getKey().equals(key)) {
                    progressView.setState(2);
                    progressView.setProgress(0.0f);
                }
            }
        }

        @Override
        public void onDownloadProgress(String key, long downloaded, long total) {
            if (item != null && item.getKey() != null && item.getKey().equals(key)) {
                progressView.setState(2);
                // Converts byte counts to a fraction: 512 of 2048 bytes gives 0.25.
                progressView.setProgress(((float) downloaded) / total);
            }
        }

        /**
         * Called on every bind and check refresh, so the listener is registered again each time.
         * In state 3 the progress view is hidden and the zip is unzipped synchronously if its
         * directory is missing.
         */
        public void updateState(int position) {
            int state = DownloadHelper.getState(item.getKey(), item.getZipUrl());
            progressView.setState(state);
            DownloadHelper.addListener(item.getKey(), this);
            if (state == 3) {
                progressView.setVisibility(View.GONE);
                if (!FileUtils.exists(item.getDirectory())) {
                    ZipUtils.unzip(item.getZipUrl(), item.getDirectory());
                }
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
            // The status icon appears only on the holder whose item is the selected overlay.
            if (BlendPanel.getSelectedItem(BlendPanel.this) == item) {
                statusIcon.setVisibility(View.VISIBLE);
            } else {
                statusIcon.setVisibility(View.GONE);
            }
        }

        public void bind(int position) {
            BlendItem item = (BlendItem) BlendPanel.getOverlayItems(BlendPanel.this).get(position);
            this.item = item;
            // Background, scale type and color filter are reset because a recycled view may carry
            // another item's styling.
            thumbnail.setBackground(null);
            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumbnail.setColorFilter(null);
            ImageLoader.load(BlendPanel.getActivity(BlendPanel.this), item.getThumbnailUrl(), thumbnail);
            statusIcon.setBackgroundResource(DrawableIds.statusBackground);
            statusIcon.setImageResource(DrawableIds.statusIcon);
            updateState(position);
        }

        @Override
        public void onClick(View view) {
            BlendPanel.getHost(BlendPanel.this).closeSubPanel();
            int state = DownloadHelper.getState(item.getKey(), item.getZipUrl());
            // States 1 and 2 ignore the tap. State 0 starts a download when permission is granted,
            // otherwise shows a toast; any other state needs ensureUnzipped to return true before
            // anything is applied.
            if (state != 2 && state != 1) {
                if (state != 0) {
                    if (ZipUtils.ensureUnzipped(item.getZipUrl(), item.getDirectory())) {
                        // A second tap on the blended overlay opens the Adjuster for it instead of
                        // blending again.
                        if (BlendPanel.getSelectedItem(BlendPanel.this) == this.item) {
                            if (BlendPanel.getAdjuster(BlendPanel.this) == null) {
                                BlendPanel.setAdjuster(BlendPanel.this, new Adjuster(BlendPanel.getActivity(BlendPanel.this), BlendPanel.getFitView(BlendPanel.this)));
                            }
                            BlendPanel.getAdjuster(BlendPanel.this).show(BlendPanel.getListener(BlendPanel.this));
                            BlendPanel.getAdjuster(BlendPanel.this).setItem(this.item);
                        } else {
                            BlendPanel.setSelectedItem(BlendPanel.this, this.item);
                            Bitmap bitmap = BlendPanel.getActivity(BlendPanel.this).getCurrentBitmap();
                            String directory = BlendPanel.getSelectedItem(BlendPanel.this).getDirectory();
                            String separator = File.separator;
                            Bitmap overlay = BitmapFactory.decodeFile(directory + separator + BlendPanel.getSelectedItem(BlendPanel.this).getFirstFileName());
                            Bitmap mask = BitmapFactory.decodeFile(BlendPanel.getSelectedItem(BlendPanel.this).getDirectory() + separator + BlendPanel.getSelectedItem(BlendPanel.this).getSecondFileName());
                            BlendPanel.getFitView(BlendPanel.this).setBitmap(BitmapBlender.blend(bitmap, overlay, mask), true);
                            BlendPanel.getFitView(BlendPanel.this).setBlendType(2);
                            BlendPanel.this.refreshAll();
                        }
                    }
                } else if (!PermissionUtils.isGranted(BlendPanel.getActivity(BlendPanel.this))) {
                    ToastUtils.show(BlendPanel.getActivity(BlendPanel.this), StringRes.permissionDenied, 500);
                } else {
                    // The progress view moves to state 1 before the download starts, and this
                    // holder is passed as its listener.
                    progressView.setState(1);
                    DownloadHelper.startDownload(item.getKey(), item.getZipUrl(), true, this);
                }
            }
        }
    }
}

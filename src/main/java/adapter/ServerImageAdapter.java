/*
 * Lays out a grid of image choices: a header cell at position 0, a custom-image cell at position
 * 1, and from position 2 the repository's ServerImage entries. Each entry is drawn as a divider
 * when isLine is true and as a downloadable cell otherwise. The Callback supplies all selection
 * and editing state and receives every click, so refreshAll only resends a "check" payload and
 * each holder rereads that state to redraw its border. Download cells register with
 * DownloadManager for their item's path and start downloads on click. When a download finishes
 * they unzip it and, if the task is still running, report the item as clicked.
 */
package adapter;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ColorRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.photoeditor.entity.ServerImage;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import util.DensityUtils;
import util.PeriodicRefresher;
import util.PermissionUtils;
import util.ToastUtils;

import download.DownloadListener;
import download.DownloadManager;

import task.DownloadHelper;
import task.DownloadTaskManager;

import app.util.FileUtils;
import file.ZipUtils;

import loader.ImageLoader;
import image.ServerImageRepository;

import java.util.List;

public class ServerImageAdapter extends RecyclerView.Adapter {
    /**
     * The header and custom-image types are fixed by position; the divider and download types are
     * chosen from each ServerImage.
     */
    private final static int TYPE_HEADER = 0;

    private final static int TYPE_IMAGE = 1;
    private final static int TYPE_DIVIDER = 2;
    private final static int TYPE_DOWNLOAD = 3;

    /**
     * Taken from the repository once in the constructor; adapter positions map to it with an
     * offset of two.
     */
    private List items;
    private AppCompatActivity activity;
    private Callback callback;
    /**
     * One shape with a 2 dp outline and 8 dp corners, shared by every holder and set as the
     * foreground of whichever cells count as selected.
     */
    private GradientDrawable borderDrawable;

    public interface Callback {
        boolean isChecked();

        void onItemClick(int position, ServerImage image);

        String getThumbUrl();

        ServerImage getCurrentItem();

        boolean isEditing();
    }

    public ServerImageAdapter(AppCompatActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        items = ServerImageRepository.getInstance().getImages();

        borderDrawable = new GradientDrawable();
        int strokeRadius = DensityUtils.dp2px(activity, 8);
        borderDrawable.setStroke(DensityUtils.dp2px(activity, 2), ContextCompat.getColor(activity, ColorRes.colorSelected));
        borderDrawable.setCornerRadius(strokeRadius);
    }

    // Positions 0 and 1 are fixed entries; server images follow from position 2.
    @Override
    public int getItemCount() {
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1) {
            return TYPE_IMAGE;
        } else {
            // Example: position 5 reads items index 3.
            ServerImage serverImage = (ServerImage) items.get(position - 2);
            if (serverImage.isLine()) {
                return TYPE_DIVIDER;
            } else {
                return TYPE_DOWNLOAD;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than header, image or divider falls through to a download cell.
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.serverImageHeaderLayout, parent, false));
        } else if (viewType == TYPE_IMAGE) {
            return new ImageHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.serverImageCustomLayout, parent, false));
        } else if (viewType == TYPE_DIVIDER) {
            return new DividerHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.serverImageDividerLayout, parent, false));
        }
        return new DownloadHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.serverImageDownloadLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Divider rows need no binding, because their shape is fixed when the holder is built.
        if (getItemViewType(position) == TYPE_HEADER) {
            ((HeaderHolder) holder).bind(position);
        } else if (getItemViewType(position) == TYPE_IMAGE) {
            ((ImageHolder) holder).bind(position);
        } else if (getItemViewType(position) == TYPE_DIVIDER) {
        } else {
            ((DownloadHolder) holder).bind(position);
        }
    }

    public void refreshAll() {
        // Rebinds every row, including the fixed ones, with the "check" payload, so only the
        // update methods run and download thumbnails are not reloaded.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload rebinds fully through the base class; a payload only refreshes borders,
        // the custom thumbnail and download state.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (getItemViewType(position) == TYPE_HEADER) {
                ((HeaderHolder) holder).updateForeground();
            } else if (getItemViewType(position) == TYPE_IMAGE) {
                ((ImageHolder) holder).updateContent();
            } else if (getItemViewType(position) == TYPE_DIVIDER) {
            } else {
                ((DownloadHolder) holder).updateState();
            }
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(ResourceIds.itemIcon);

            itemView.setOnClickListener(this);

            // The holder gets a rounded 5 dp background in the item colour and an icon tinted to
            // the normal colour, both set once.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ContextCompat.getColor(activity, ColorRes.colorItemBackground));
            int radius = DensityUtils.dp2px(activity, 5);
            gradientDrawable.setCornerRadius(radius);
            imageView.setBackground(gradientDrawable);

            imageView.setColorFilter(ContextCompat.getColor(activity, ColorRes.colorNormal));
        }

        public void bind(int position) {
            updateForeground();
        }

        public void updateForeground() {
            // The border shows while the callback reports editing mode.
            if (callback.isEditing()) {
                ((FrameLayout) itemView).setForeground(borderDrawable);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            // Header and custom-image clicks pass no image, so the callback tells them apart by
            // the index, 0 or 1.
            callback.onItemClick(index, null);
        }
    }

    class DividerHolder extends RecyclerView.ViewHolder {
        private View divider;

        public DividerHolder(@NonNull View itemView) {
            super(itemView);

            divider = itemView.findViewById(ResourceIds.divider);

            GradientDrawable gradientDrawable = new GradientDrawable();
            int radius = DensityUtils.dp2px(activity, 1);
            gradientDrawable.setColor(ContextCompat.getColor(activity, ColorRes.colorNormal));
            gradientDrawable.setCornerRadius(radius);
            divider.setBackground(gradientDrawable);
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverView;
        private ImageView iconView;
        private GradientDrawable selectedBackground;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(ResourceIds.itemCover);
            iconView = (ImageView) itemView.findViewById(ResourceIds.itemIcon);
            itemView.setOnClickListener(this);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ContextCompat.getColor(activity, ColorRes.colorItemBackground));
            int radius = DensityUtils.dp2px(activity, 5);
            gradientDrawable.setCornerRadius(radius);
            coverView.setBackground(gradientDrawable);

            iconView.setColorFilter(ContextCompat.getColor(activity, ColorRes.colorNormal));

            selectedBackground = new GradientDrawable();
            // An alpha of 200 out of 255 makes the icon's backing partly transparent; it is
            // applied only while a thumbnail URL exists.
            int alphaColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(activity, ColorRes.colorItemBackground), 200);
            selectedBackground.setColor(alphaColor);
            selectedBackground.setCornerRadius(radius);
        }

        public void bind(int position) {
            updateContent();
        }

        public void updateContent() {
            // A null or empty URL clears the cover and the icon backing, so a recycled holder
            // keeps no earlier thumbnail.
            if (TextUtils.isEmpty(callback.getThumbUrl())) {
                coverView.setImageDrawable(null);
                iconView.setBackground(null);
            } else {
                ImageLoader.loadRounded(activity, callback.getThumbUrl(), coverView, 5);
                iconView.setBackground(selectedBackground);
            }

            if (callback.isChecked()) {
                ((FrameLayout) itemView).setForeground(borderDrawable);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            callback.onItemClick(index, null);
        }
    }

    class DownloadHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView thumbView;
        private DownloadProgressView progressView;
        private ServerImage serverImage;

        public DownloadHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(ResourceIds.itemCover);
            progressView = (DownloadProgressView) itemView.findViewById(ResourceIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();

            // In states 1 and 2 a click does nothing, and state 0 starts a download after the
            // permission check. In any other state the callback runs only when
            // ZipUtils.ensureUnzipped returns true.
            int state = DownloadHelper.getState(serverImage.getDownloadPath(), serverImage.getSavePath());
            if (state == 2 || state == 1) {
            } else if (state == 0) {
                if (!PermissionUtils.isGranted(activity)) {
                    ToastUtils.show(activity, StringRes.stringNeedPermission, 500);
                    return;
                }
                // The progress view changes before the download starts so the cell reacts at once;
                // this holder is passed in as the download's listener.
                progressView.setState(1);
                DownloadHelper.startDownload(serverImage.getDownloadPath(), serverImage.getSavePath(), true, this);
            } else {
                if (ZipUtils.ensureUnzipped(serverImage.getSavePath(), serverImage.getUnzipPath())) {
                    callback.onItemClick(index, serverImage);
                }
            }
        }

        @Override
        public void onProgress(String downloadPath, long currentSize, long totalSize) {
            // Events are matched by download path to the item currently bound here, so a recycled
            // holder ignores callbacks for other paths.
            if (serverImage != null && serverImage.getDownloadPath() != null) {
                if (serverImage.getDownloadPath().equals(downloadPath)) {
                    progressView.setState(2);
                    // This is the fraction of bytes done; for example, 512 of 2048 gives 0.25.
                    progressView.setProgress((float) currentSize / (float) totalSize);
                }
            }
        }

        @Override
        public void onReset(String downloadPath) {
            if (serverImage != null && serverImage.getDownloadPath() != null) {
                if (serverImage.getDownloadPath().equals(downloadPath)) {
                    progressView.setState(2);
                    progressView.setProgress(0);
                }
            }
        }

        @Override
        public void onStateChanged(final String downloadPath, int state) {
            if (serverImage != null && serverImage.getDownloadPath() != null) {
                if (serverImage.getDownloadPath().equals(downloadPath)) {
                    // State 2 resets the cell and shows a failure notice. State 0 sets progress
                    // state 3 and unzips. Any other state resets the view.
                    if (state == 2) {
                        progressView.setState(0);
                        DownloadHelper.notifyDownloadFailed(activity);
                    } else if (state == 0) {
                        progressView.setState(3);
                        // Captured so that the later callback reports this image even if the
                        // holder is rebound to another item in the meantime.
                        final ServerImage finishedImage = serverImage;

                        ZipUtils.unzipAsync(finishedImage.getSavePath(), finishedImage.getUnzipPath(), new ZipUtils.Callback() {
                            @Override
                            public void onComplete() {
                                // The click is reported only while the task manager still lists
                                // this path as running. It is posted through PeriodicRefresher
                                // rather than called directly.
                                if (DownloadTaskManager.getInstance().isRunning(downloadPath)) {
                                    PeriodicRefresher.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The position is looked up from the item list when the
                                            // posted runnable runs, not from this holder.
                                            callback.onItemClick(items.indexOf(finishedImage) + 2, finishedImage);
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
        }

        public void bind(int position) {
            // This must run before any click or download event, because every other method reads
            // serverImage.
            serverImage = (ServerImage) items.get(position - 2);
            int state = DownloadHelper.getState(serverImage.getDownloadPath(), serverImage.getSavePath());
            // In state 3 the unpacked folder's thumb file is shown. If the folder is missing, the
            // remote thumbnail is used and the archive is unzipped synchronously during the bind.
            if (state == 3) {
                if (FileUtils.exists(serverImage.getUnzipPath())) {
                    ImageLoader.loadRounded(activity, serverImage.getUnzipPath().concat("/thumb"), thumbView, 5);
                } else {
                    ImageLoader.loadRounded(activity, serverImage.getThumb(), thumbView, 5);
                    ZipUtils.unzip(serverImage.getSavePath(), serverImage.getUnzipPath());
                }
            } else {
                ImageLoader.loadRounded(activity, serverImage.getThumb(), thumbView, 5);
            }

            updateState();
        }

        public void updateState() {
            int state = DownloadHelper.getState(serverImage.getDownloadPath(), serverImage.getSavePath());
            progressView.setState(state);
            // Registration repeats on each bind and refresh; the path check in the callbacks keeps
            // events tied to the item currently bound.
            DownloadManager.addListener(serverImage.getDownloadPath(), this);
            // In state 3 the progress view is removed from layout; in every other state it stays
            // visible.
            if (state == 3) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }

            // Compares against the callback's current item with equals, so the border follows the
            // item, not the position.
            if (serverImage.equals(callback.getCurrentItem())) {
                ((FrameLayout) itemView).setForeground(borderDrawable);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }
    }
}

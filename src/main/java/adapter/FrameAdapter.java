/*
 * Shows frame categories as a vertical list that alternates type headers and horizontal rows of
 * frames. For each type in a FrameBean there is one header, which opens a shared FrameListDialog,
 * and one row, which has its own FrameRowAdapter. A frame tile may be a built-in frame, a
 * downloadable archive or, in the first row only, an empty "no frame" tile. Tapping a tile selects
 * it through the Listener. A tile that is not yet present is first downloaded and unzipped, and
 * then selected. refreshSelection sends the "check" payload, and that payload travels down to
 * every tile's updateState so that highlights and progress follow the current selection.
 */
package adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.FrameDownloadDialog;
import app.dialog2.FrameListDialog;

import app.ids.ColorRes;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import decoration.GridSpaceDecoration;

import util.DensityUtils;
import util.PeriodicRefresher;
import util.PermissionUtils;
import util.ToastUtils;

import download.DownloadListener;
import download.DownloadManager;

import helper.FrameHelper;

import editor.ActivityNavigator;

import resource.DownloadHelper;
import resource.DownloadTracker;
import resource.LibraryPaths;

import util.CollectionUtils;
import app.util.FileUtils;
import file.ZipUtils;

import loader.ImageLoader;
import helper.NameFormatter;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter {
    private AppCompatActivity activity;
    private Listener listener;
    /**
     * Null until setFrame is called. While it is null, getItemCount returns zero.
     */
    private FrameBean frame;
    /**
     * Created lazily on the first header tap and shared by all headers.
     */
    private FrameListDialog dialog;
    private Drawable placeholder;
    private FrameDownloadDialog frameEditDialog;

    public interface Listener {
        void onSelect(FrameBean.Frame frame);

        FrameBean.Frame getSelected();
    }

    public FrameAdapter(AppCompatActivity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        this.placeholder = ContextCompat.getDrawable(activity, DrawableIds.selectedForeground);
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions are type headers and odd positions are frame rows, so the two view types
        // always alternate.
        return position % 2 == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Each type takes two positions. For example, three types give six items: headers at 0, 2
        // and 4, and rows at 1, 3 and 5.
        return frame == null ? 0 : frame.getTypes().size() * 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((TypeHolder) holder).bind(position);
        } else {
            ((RowHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new TypeHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.frameTypeItem, parent, false));
        } else {
            return new RowHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.frameRowItem, parent, false));
        }
    }


    private class RowHolder extends RecyclerView.ViewHolder {
        private RecyclerView list;
        private FrameRowAdapter adapter;
        private FrameBean.Type type;

        public RowHolder(View itemView) {
            super(itemView);
            list = itemView.findViewById(ResourceIds.frameList);
            int space = DensityUtils.dp2px(activity, 8);
            list.addItemDecoration(new GridSpaceDecoration(space, true, false, space, space));
            list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            adapter = new FrameRowAdapter(activity);
            list.setAdapter(adapter);
        }

        public void bind(int position) {
            // Integer division maps a row back to its type. For example, position 5 gives type
            // index 2.
            type = frame.getTypes().get(position / 2);
            // Only position 1, the row of the first type, may add the empty "no frame" tile.
            adapter.setFrames(FrameHelper.getFrames(frame, type.getType()), position == 1);
        }

        public void refresh() {
            adapter.refresh();
        }
    }

    private class TypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView label;
        private FrameBean.Type type;

        public TypeHolder(View view) {
            super(view);
            label = view.findViewById(ResourceIds.typeLabel);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            type = frame.getTypes().get(position / 2);
            label.setText(NameFormatter.format(activity, type.getType()));
        }

        @Override
        public void onClick(View v) {
            // The dialog is opened only when it is not already showing. It receives the current
            // selection and this type's frames.
            if (dialog == null) {
                dialog = new FrameListDialog(activity);
            }
            if (!dialog.isShowing()) {
                dialog.showFrames(listener.getSelected(), type, FrameHelper.getFrames(frame, type.getType()));
            }
        }
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setFrame(FrameBean frame) {
        this.frame = frame;
        // A full reset is needed because a new FrameBean can change how many header and row pairs
        // there are.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Headers ignore payloads. Rows pass the refresh to their inner adapter, which rebinds
            // its tiles with the same "check" payload.
            if (getItemViewType(position) == 1) {
                ((RowHolder) holder).refresh();
            }
        }
    }

    private class FrameRowAdapter extends RecyclerView.Adapter {
        private List frames;
        private LayoutInflater inflater;
        /**
         * True only for the first type's row. Whether the extra tile actually appears also depends
         * on the navigator config.
         */
        private boolean showEmptyItem;

        public FrameRowAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // The empty tile takes one extra slot only when the navigator config is disabled and
            // this is the first row.
            if (!ActivityNavigator.getInstance().getConfig().isEnabled() && showEmptyItem) {
                return CollectionUtils.size(frames) + 1;
            }
            return CollectionUtils.size(frames);
        }

        public void refresh() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public void bindItem(FrameHolder holder, int position) {
            if (!ActivityNavigator.getInstance().getConfig().isEnabled() && showEmptyItem) {
                // With the empty tile present, slot 0 binds null and every other slot shifts back
                // by one. For example, slot 3 shows frames.get(2).
                if (position == 0) {
                    holder.bind(null);
                } else {
                    holder.bind((FrameBean.Frame) frames.get(position - 1));
                }
            } else {
                holder.bind((FrameBean.Frame) frames.get(position));
            }
        }

        public void bindItemWithPayloads(FrameHolder holder, int position, List payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState();
            }
        }

        @Override
        public FrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FrameHolder(inflater.inflate(ResourceIdsGroupOne.frameItem, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((FrameHolder) holder, position);
        }

        public void setFrames(List frames, boolean firstType) {
            this.frames = frames;
            this.showEmptyItem = firstType;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            bindItemWithPayloads((FrameHolder) holder, position, payloads);
        }
    }

    private class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView thumbnail;
        private FrameBean.Frame frame;
        private DownloadProgressView progress;

        public FrameHolder(View view) {
            super(view);
            thumbnail = view.findViewById(ResourceIds.frameImage);
            progress = view.findViewById(ResourceIds.progressView);
            view.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String downPath, long progress, long max) {
            // The frame is null for the empty tile, and its download path may be null, so both are
            // checked before the path is compared.
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(downPath)) {
                this.progress.setState(2);
                // The fraction is progress over max. For example, 300 of 1200 gives 0.25.
                this.progress.setProgress( progress / (float) max
                );
            }
        }

        @Override
        public void onDownloadStart(String downPath) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(downPath)) {
                this.progress.setState(2);
                this.progress.setProgress(0);
            }
        }

        @Override
        public void onDownloadFinished(String downPath, int status) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(downPath)) {
                if (status == 2) {
                    progress.setState(0);
                    DownloadHelper.showDownloadFailed(activity);
                    return;
                }
                if (status == 0) {
                    progress.setState(3);
                    // Kept in a final local so the frame selected after unzipping is the one that
                    // finished downloading, even if this holder is rebound during the unzip.
                    final FrameBean.Frame downloaded = frame;
                    // The archive is unpacked off the calling thread. Selection happens only if
                    // the activity is a BaseEditorActivity and DownloadTracker still holds the
                    // path, and it is posted through PeriodicRefresher.
                    ZipUtils.unzipAsync(frame.getSavePath(), frame.getUnzipPath(), new ZipUtils.Callback() {
                        @Override
                        public void onComplete() {
                            if (activity instanceof BaseEditorActivity) {
                                if (DownloadTracker.getInstance().contains(downPath)) {
                                    PeriodicRefresher.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onSelect(downloaded);
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    progress.setState(0);
                }
            }
        }

        public void bind(FrameBean.Frame frame) {
            this.frame = frame;
            // A null frame is the "no frame" tile. It gets its own background, a tinted icon drawn
            // centered inside, and the loader's request for this view is cleared before the local
            // icon is set.
            if (null == frame) {
                itemView.setBackground(ContextCompat.getDrawable(activity, DrawableIds.emptyFrameBackground));
                thumbnail.setColorFilter(ContextCompat.getColor(activity, ColorRes.normalText));
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(activity, thumbnail);
                thumbnail.setImageResource(DrawableIds.emptyFrameIcon);
            } else {
                itemView.setBackground(null);
                thumbnail.setColorFilter(null);
                thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The preview is loaded from LibraryPaths.baseUrl joined with the frame's preview
                // path.
                ImageLoader.load(activity, LibraryPaths.baseUrl + frame.getPreview(), thumbnail);
                if (!FrameHelper.isBuiltIn(frame)) {
                    // A downloaded archive (file state 3) whose unzip folder is missing is
                    // unpacked synchronously during bind.
                    if (DownloadHelper.getFileState(frame.getDownloadPath(), frame.getSavePath()) == 3) {
                        if (!FileUtils.exists(frame.getUnzipPath())) {
                            ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
                        }
                    }
                }
            }
            updateState();
        }

        @Override
        public void onClick(View v) {
            // The empty tile and built-in frames need no files, so they are selected directly.
            if (frame == null || FrameHelper.isBuiltIn(frame)) {
                listener.onSelect(frame);
            } else {
                int state = DownloadHelper.getFileState(frame.getDownloadPath(), frame.getSavePath());
                // File states 1 and 2 ignore the tap. State 0 needs permission, may show the
                // download dialog, and then starts the download. Any other state is selected only
                // after ensureUnzipped succeeds.
                if (state == 2 || state == 1)
                    return;
                else if (state == 0) {
                    if (!PermissionUtils.isGranted(activity)) {
                        ToastUtils.show(activity, StringRes.downloadNotAvailable, 500);
                        return;
                    }
                    // The dialog is shown only when the navigator flag is set. The download below
                    // starts either way.
                    if (ActivityNavigator.showDownloadDialog) {
                        frameEditDialog = FrameDownloadDialog.newInstance(frame);
                        frameEditDialog.show(activity.getSupportFragmentManager(), frameEditDialog.getTag());
                    }
                    progress.setState(1);
                    DownloadHelper.downloadFile(frame.getDownloadPath(), frame.getSavePath(), true, this);
                } else {
                    if (ZipUtils.ensureUnzipped(frame.getSavePath(), frame.getUnzipPath())) {
                        listener.onSelect(frame);
                    }
                }
            }
        }

        public void updateState() {
            if (frame == null) {
                // The empty tile has no download progress. It is highlighted when nothing is
                // selected.
                progress.setVisibility(View.GONE);
                if (listener.getSelected() == null) {
                    ((FrameLayout) itemView).setForeground(placeholder);
                } else {
                    ((FrameLayout) itemView).setForeground(null);
                }
            } else {
                if (FrameHelper.isBuiltIn(frame)) {
                    progress.setVisibility(View.GONE);
                } else {
                    int state = DownloadHelper.getFileState(frame.getDownloadPath(), frame.getSavePath());
                    progress.setState(state);
                    // Registers this holder for the frame's download path on every state refresh,
                    // including payload-only refreshes.
                    DownloadHelper.addListener(frame.getDownloadPath(), this);
                    // State 3 hides the progress view. Any other state keeps it visible.
                    if (state == 3) {
                        progress.setVisibility(View.GONE);
                    } else {
                        progress.setVisibility(View.VISIBLE);
                    }
                }
                // Uses equals, so an equal frame object returned by the listener highlights this
                // tile.
                if (frame.equals(listener.getSelected())) {
                    ((FrameLayout) itemView).setForeground(placeholder);
                } else {
                    ((FrameLayout) itemView).setForeground(null);
                }
            }
        }
    }
}

/*
 * Shows one category of poster templates as a grid of rounded previews, each with its own download
 * indicator, and turns a tap into either a download or applying the template. The constructor
 * inflates the layout, sets up a spaced grid and hands the list to the inner adapter. Each holder
 * reads an integer download state from DownloadHelper, registers itself as listener for its
 * template's download path, and drives its progress view from the callbacks. The
 * PosterEditFragment reports the selected template and receives applied ones, while refresh
 * repaints only the selection frames through a partial "check" rebind.
 */
package template;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import decoration.SpaceItemDecoration;

import util.DensityUtils;
import app.util.DisplayUtils;
import util.PermissionUtils;
import util.ToastUtils;

import panel.BasePanel2;

import download.DownloadListener;
import download.DownloadManager;

import dialog.DownloadDialog;

import app.crop.rotate.PosterEditFragment;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import editor.ActivityNavigator;

import resource.DownloadHelper;
import resource.LibraryPaths;

import java.util.List;

import app.util.FileUtils;
import file.ZipUtils;

import loader.ImageLoader;

public class TemplatePageView extends BasePanel2 {
    private PosterEditFragment listener;
    private TemplateGridAdapter adapter;
    /**
     * Raw list whose entries are cast to TemplateBean.Template when bound.
     */
    private List templates;
    private DownloadDialog downloadDialog;
    private RecyclerView recyclerView;

    public TemplatePageView(AppCompatActivity activity, PosterEditFragment listener, List templates) {
        super(activity);
        this.templates = templates;
        this.listener = listener;

        initView();
        updateAdapter();
    }

    private void updateAdapter() {
        adapter.setTemplates(templates);
    }

    private void initView() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.templatePage, null);
        recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.templateRecyclerView);
        // Six columns on tablets, four otherwise; 4dp is converted to pixels for the spacing
        // between items.
        int gridSize = DisplayUtils.isTablet(activity) ? 6 : 4;
        int padding = DensityUtils.dp2px(activity, 4f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(padding));
        GridLayoutManager layoutManager = new GridLayoutManager(activity, gridSize);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TemplateGridAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void attachTo(ViewGroup parent) {
        super.attachTo(parent);
    }

    @Override
    public void detach() {
        super.detach();
    }


    @Override
    public void refresh() {
        // The "check" payload routes through bindWithPayload to updateState, so previews are not
        // reloaded and no unzip is attempted.
        adapter.notifyCheckChanged();
    }

    private class TemplateGridAdapter extends RecyclerView.Adapter {

        private List templates;
        private LayoutInflater inflater;
        /**
         * One drawable shared by all holders, set as the frame foreground of whichever template
         * the listener reports as selected.
         */
        private Drawable selectedForeground;


        public TemplateGridAdapter(Activity context) {
            inflater = context.getLayoutInflater();
            selectedForeground = androidx.core.content.ContextCompat.getDrawable(activity, DrawableIds.selectedForeground);
        }

        private void notifyCheckChanged() {
            // Partial change over every item, so each visible holder gets the "check" payload
            // rather than a full bind.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return templates == null ? 0 : templates.size();
        }

        public void bindItem(TemplateViewHolder holder, int position) {
            holder.bind((TemplateBean.Template) templates.get(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TemplateViewHolder) holder, position);
        }

        public void bindWithPayload(TemplateViewHolder holder, int position, List payloads) {
            // An empty payload list means a full rebind: RecyclerView's base three-argument method
            // calls the two-argument onBindViewHolder, which reaches bindItem.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState();
            }
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(
                    inflater.inflate(ResourceIdsGroupOne.templateItem, parent, false));
        }

        public void setTemplates(List templates) {
            this.templates = templates;
            // Replacing the whole list forces a full rebind of every item.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindWithPayload((TemplateViewHolder) holder, position, payloads);
        }
    }

    /**
     * Holds one grid cell and reacts both to taps and to download events for the template
     * currently bound to it.
     */
    private class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            DownloadListener {
        private FrameLayout frame;
        private ImageView previewImage;
        private DownloadProgressView progressView;
        /**
         * Null until the first bind, which is why each download callback checks it before
         * comparing paths.
         */
        private TemplateBean.Template template;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            frame = (FrameLayout) itemView.findViewById(ResourceIds.templateFrame);
            previewImage = (ImageView) itemView.findViewById(ResourceIds.templatePreview);
            progressView = (DownloadProgressView) itemView.findViewById(ResourceIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        public void bind(TemplateBean.Template template) {
            this.template = template;
            ImageLoader.loadRounded(activity, LibraryPaths.baseUrl + this.template.getPreview(),
                    previewImage, 8);
            // State 3 is treated as downloaded; when the unzip folder is missing, the saved
            // archive is extracted before the state is shown.
            int statue = DownloadHelper.getState(this.template.getDownloadPath(), this.template.getSavePath());
            // Downloaded but not yet unzipped
            if (statue == 3 && !FileUtils.exists(template.getUnzipPath())) {
                ZipUtils.unzip(this.template.getSavePath(), this.template.getUnzipPath());
            }
            updateState();
        }

        public void updateState() {
            int statue = DownloadHelper.getState(this.template.getDownloadPath(), this.template.getSavePath());
            progressView.setState(statue);

            // Called on every bind and partial update; because a recycled holder can have been
            // registered for earlier templates, the callbacks compare the reported path with the
            // current template's.
            DownloadHelper.addListener(this.template.getDownloadPath(), this);

            if (statue == 3) {
                // A finished download needs no indicator; any other state keeps the progress view
                // visible.
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
            // Selection is decided by equals against the listener's selected template, so a tap
            // that applies a template changes which frame gets the overlay on the next update.
            if (template.equals(listener.getSelectedTemplate())) {
                frame.setForeground(adapter.selectedForeground);
            } else {
                frame.setForeground(null);
            }
        }

        @Override
        public void onClick(View v) {
            // The code reads states as 0 not downloaded, 1 or 2 in progress (ignored on tap), and
            // anything else as downloaded.
            int status = DownloadHelper.getState(template.getDownloadPath(), template.getSavePath());
            if (status == 2 || status == 1) {
                return;
            }
            if (status == 0) {
                // Without permission the download is not started and a short 500 ms message is
                // shown instead.
                if (!PermissionUtils.isGranted(activity)) {
                    ToastUtils.show(activity, StringRes.downloadNotAllowed, 500);
                    return;
                }
                // The dialog is optional; the download starts whether or not it is shown.
                if (ActivityNavigator.showDownloadDialog) {
                    downloadDialog = DownloadDialog.newInstance(template);
                    downloadDialog.show(activity.getSupportFragmentManager(), downloadDialog.getTag());
                }
                // State 1 is shown at once so the cell reflects the request before onDownloadStart
                // arrives.
                progressView.setState(1);
                DownloadHelper.download(this.template.getDownloadPath(),
                        this.template.getSavePath(), true, this);
            } else {
                // The template is applied only when the unzip folder exists or can be produced
                // from the archive; the rebind afterwards moves the selection frame.
                if (ZipUtils.ensureUnzipped(template.getSavePath(), template.getUnzipPath())) {
                    listener.applyTemplate(template);
                    adapter.notifyCheckChanged();
                }
            }
        }

        @Override
        public void onDownloadProgress(String path, long completedSize, long totalSize) {
            // Float division gives the fraction: 512 of 2048 bytes yields 0.25, whereas long
            // division would give 0.
            if (template != null && template.getDownloadPath().equals(path)) {
                progressView.setState(2);
                progressView.setProgress((float) completedSize / totalSize);
            }
        }

        @Override
        public void onDownloadFinished(String path, int result) {
            if (template != null && template.getDownloadPath().equals(path)) {
                // Result 2 is handled as a failure with a message, 0 as success followed by
                // unzipping, and any other value resets the cell to not downloaded without a
                // message.
                if (result == 2) {
                    progressView.setState(0);
                    DownloadHelper.showDownloadFailed(activity);
                } else if (result == 0) {
                    progressView.setState(3);
                    ZipUtils.unzip(this.template.getSavePath(), this.template.getUnzipPath());
                } else {
                    progressView.setState(0);
                }
            }
        }

        @Override
        public void onDownloadStart(String path) {
            // Progress restarts at 0 with the in-progress state 2 until the first progress
            // callback.
            if (template != null && template.getDownloadPath().equals(path)) {
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }
    }
}

/*
 * Lists downloadable fonts, each shown as a preview image with a download progress view. Each
 * holder reads the font's state from DownloadHelper using its download and save paths, registers
 * for events on the download path, and unzips the archive once it is downloaded. A click on a font
 * not yet downloaded checks permission, may show a download dialog, and starts the download. A
 * click on a downloaded font makes sure it is unzipped and passes it to ShopActivity.selectFont,
 * so the host activity has to be a ShopActivity.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.FontDownloadDialog;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import app.util.ListUtil;
import util.PermissionUtils;
import util.ToastUtils;

import download.DownloadListener;

import editor.ActivityNavigator;

import resource.DownloadHelper;
import resource.LibraryPaths;

import app.util.FileUtils;
import file.ZipUtils;

import loader.ImageLoader;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final BaseActivity activity;
    /**
     * Null until setFonts; the item count goes through ListUtil.getSize rather than fonts.size().
     */
    private List fonts;
    /**
     * Dialog most recently shown by a click.
     */
    private FontDownloadDialog listener ;

    public FontAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return ListUtil.getSize(fonts);
    }

    public void setFonts(List fonts) {
        // Keeps the caller's list by reference and redraws every row.
        this.fonts = fonts;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FontViewHolder) holder).bind((FontEntity) fonts.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(activity, inflater.inflate(ResourceIdsGroupOne.itemFont, parent, false));
    }

    private class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private final BaseActivity activity;
        private ImageView thumbnail;
        private FontEntity font;
        private DownloadProgressView progressView;

        public FontViewHolder(BaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            this.thumbnail = itemView.findViewById(ResourceIds.fontPreview);
            this.progressView = itemView.findViewById(ResourceIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String path, long dlLen, long totalLen) {
            // Events are keyed by download path. Events for other fonts, and any event before the
            // holder is bound, are ignored. Progress is a ratio: 512 of 2048 bytes gives 0.25.
            if (font != null && font.getDownloadPath() != null && font.getDownloadPath().equals(path)) {
                progressView.setState(2);
                progressView.setProgress((float) dlLen / totalLen);
            }
        }

        @Override
        public void onDownloadStart(String path) {
            if (font != null && font.getDownloadPath() != null && font.getDownloadPath().equals(path)) {
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadFinished(String path, int state) {
            if (font != null && font.getDownloadPath() != null && font.getDownloadPath().equals(path)) {
                // Finish state 2 resets the view and reports the failure, state 0 marks it done,
                // and any other state resets to 0.
                if (state == 2) {
                    progressView.setState(0);
                    DownloadHelper.showDownloadFailed(activity);
                } else if (state == 0) {
                    progressView.setState(3);
                    // 文件下载但未解压
                    ZipUtils.unzip(font.getSavePath(), font.getUnzipPath());
                } else {
                    progressView.setState(0);
                }
            }
        }

        public void bind(FontEntity font) {
            this.font = font;
            // When the state is 3, the local preview is used if the archive is already unzipped.
            // Otherwise the remote thumbnail is shown and the archive is unzipped now, so later
            // binds find the preview.
            int state = DownloadHelper.getState(font.getDownloadPath(), font.getSavePath());
            if (state == 3) {
                // 已下载
                if (FileUtils.exists(font.getUnzipPath())) {
                    ImageLoader.load(activity, font.getUnzipPath().concat("/preview"), thumbnail);
                } else {
                    ImageLoader.load(activity, LibraryPaths.RESOURCE_URL + font.getThumbPath(), thumbnail);
                    ZipUtils.unzip(font.getSavePath(), font.getUnzipPath());
                }
            } else {
                ImageLoader.load(activity, LibraryPaths.RESOURCE_URL + font.getThumbPath(), thumbnail);
            }
            // Sets the progress view and registers this holder for the font's events.
            updateProgress();
        }

        public void updateProgress() {
            int state = DownloadHelper.getState(font.getDownloadPath(), font.getSavePath());
            progressView.setState(state);
            DownloadHelper.addListener(font.getDownloadPath(), this);
            // State 3 hides the progress view; any other state shows it with that state.
            if (state == 3) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            int state = DownloadHelper.getState(font.getDownloadPath(), font.getSavePath());
            // States 1 and 2 ignore the click.
            if (state == 2 || state == 1) {
                return;
            }
            if (state == 0) {
                // Without permission only a toast is shown and nothing starts.
                if (!PermissionUtils.isGranted(activity)) {
                    ToastUtils.show(activity, StringRes.messagePermissionDenied, 500);
                    return;
                }
                // The dialog appears only while the global flag is set; the download starts either
                // way.
                if(ActivityNavigator.showDownloadDialog){
                    listener = FontDownloadDialog.newInstance(font);
                    listener.show(activity.getSupportFragmentManager(), listener.getTag());
                }

                // Shows state 1 at once, before the helper's first callback arrives.
                progressView.setState(1);
                DownloadHelper.download(font.getDownloadPath(), font.getSavePath(), true, this);
            } else {
                // The font is selected only when ensureUnzipped returns true.
                if (ZipUtils.ensureUnzipped(font.getSavePath(), font.getUnzipPath())) {
                    ((ShopActivity) activity).selectFont(font);
                }
            }
        }
    }
}

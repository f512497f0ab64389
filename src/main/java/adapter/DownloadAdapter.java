/*
 * Lists the filters from a FilterManager as rows with a thumbnail, a name, a selection mark tinted
 * in the filter's tool color, and a download progress view. A tap does one of three things: it
 * clears the current selection, starts a download for a DownloadFilter that is not yet present, or
 * selects the filter through the Callback. A filter counts as selected only when both the filter
 * and its tool index match the callback. Each holder also listens for download events on its
 * filter's path, shows progress, and after a successful download posts a selection through
 * PeriodicRefresher when DownloadTracker holds that path.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ColorRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.photoeditor.model.download.DownloadProgressView;

import util.PeriodicRefresher;
import util.PermissionUtils;
import util.ToastUtils;

import download.DownloadListener;

import filter.DownloadFilter;
import filter.Filter;

import manager.FilterManager;

import resource.DownloadHelper;
import resource.DownloadTracker;

import tool.ToolInfo;

import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter {
    private AppCompatActivity activity;
    private Callback listener;
    private FilterManager source;
    /**
     * Read once from source.getAllItems() in the constructor. getItemCount treats a null list as
     * zero rows.
     */
    private List items;

    public DownloadAdapter(AppCompatActivity activity, FilterManager source,
                           Callback listener) {
        this.activity = activity;
        this.source = source;
        this.items = source.getAllItems();
        this.listener = listener;
    }

    @Override
    public MaterialHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MaterialHolder(
                LayoutInflater.from(activity).inflate(
                        ResourceIdsGroupOne.filterItem,
                        parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((MaterialHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindItemWithPayloads((MaterialHolder) holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void bindItem(MaterialHolder holder, int position) {
        holder.bind(position);
    }

    public void bindItemWithPayloads(MaterialHolder holder, int position, List payloads) {
        // An empty payload list goes to the base class, which calls the two-argument bind. A
        // "check" payload from refreshAll only reruns applyState.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.applyState(position);
        }
    }

    public void refreshAll() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Holders are recycled, and a holder registers as a listener for whichever download path it
     * was last bound to. Every callback therefore first checks that the event's path equals the
     * current downloadPath.
     */
    class MaterialHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView thumbnail;
        private TextView nameLabel;
        private ImageView selectedMark;
        private DownloadProgressView progressView;
        private Filter item;
        /**
         * Null for filters that are not DownloadFilter instances, which makes all three download
         * callbacks do nothing for those rows.
         */
        private String downloadPath;
        /**
         * Holds the tool index returned by source.getToolIndex, not the adapter position. It
         * selects the ToolInfo for the mark color and is the index passed to select and compared
         * with getSelectedIndex.
         */
        private int position;

        MaterialHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ResourceIds.thumbnail);
            selectedMark = itemView.findViewById(ResourceIds.selectedMark);
            nameLabel = itemView.findViewById(ResourceIds.nameLabel);
            progressView = itemView.findViewById(ResourceIds.progressView);
            itemView.setOnClickListener(this);
        }

        private void applyState(int position) {
            // The check uses the tool index stored by bind. A filter equal to the selection but
            // bound under another tool index shows as unselected.
            if (listener.getSelected().equals(item) && listener.getSelectedIndex() == this.position) {
                selectedMark.setVisibility(View.VISIBLE);
                nameLabel.setTextColor(ContextCompat.getColor(activity, ColorRes.accent));
            } else {
                selectedMark.setVisibility(View.GONE);
                nameLabel.setTextColor(ContextCompat.getColor(activity, ColorRes.normalText));
            }
        }

        @Override
        public void onDownloadProgress(String downPath, long progress, long max) {
            if (null != downloadPath && downloadPath.equals(downPath)) {
                progressView.setState(2);
                // The fraction is progress over max as a float. For example, progress 512 with max
                // 2048 gives 0.25.
                progressView.setProgress( progress / (float) max);
            }
        }

        @Override
        public void onDownloadStart(String downPath) {
            if (null != downloadPath && downloadPath.equals(downPath)) {
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadFinished(String downPath, int status) {
            if (null != downloadPath && downloadPath.equals(downPath)) {
                // Status 2 resets the view to state 0 and shows the failure message. Status 0 sets
                // state 3 and may select the filter. Any other status only resets the view to
                // state 0.
                if (status == 2) {
                    progressView.setState(0);
                    DownloadHelper.showDownloadFailed(activity);
                    return;
                }
                if (status == 0) {
                    progressView.setState(3);
                    if (DownloadTracker.getInstance().contains(downPath)) {
                        // The selection is posted through PeriodicRefresher rather than made
                        // inside the callback. item and position are read when the runnable runs.
                        PeriodicRefresher.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.select(item, position);
                                refreshAll();
                            }
                        });
                    }
                } else {
                    progressView.setState(0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the row that is already selected clears the selection through the callback
            // and stops there.
            if (listener.getSelected().equals(item) && listener.getSelectedIndex() == position) {
                listener.clearSelection();
                return;
            }
            int state;
            if (item instanceof DownloadFilter) {
                DownloadFilter filter = (DownloadFilter) item;
                state = DownloadHelper.getState(filter.getDownloadPath());
                // For a DownloadFilter, states 1 and 2 ignore the tap. State 0 needs permission
                // and then starts a download with this holder as listener. The view shows state 1
                // at once. Any other state falls through to a normal selection. Filters of other
                // types always select.
                if (state == 2 || state == 1)
                    return;
                else if (state == 0) {
                    if (!PermissionUtils.isGranted(activity)) {
                        ToastUtils.show(activity, StringRes.downloadNotAvailable, 500);
                        return;
                    }
                    progressView.setState(1);
                    DownloadHelper.download(filter.getDownloadPath(), this);
                    return;
                }
            }
            listener.select(item, position);
            refreshAll();
        }

        public void bind(int position) {
            this.item = (Filter) items.get(position);
            // The bind argument is passed to getToolIndex as a hint, and the result replaces the
            // adapter position stored in this holder.
            this.position = source.getToolIndex(item, position);
            ToolInfo toolInfo = (ToolInfo) source.getTools().get(this.position);
            selectedMark.setBackgroundColor(toolInfo.getColor());
            // Filters that are not downloadable keep state 3, the same state a finished download
            // is set to.
            int downloadState = 3;
            if (item instanceof DownloadFilter) {
                downloadPath = ((DownloadFilter) item).getDownloadPath();
                downloadState = DownloadHelper.getState(downloadPath);
                // Registering here ties download callbacks for this path to the holder, and the
                // path check in each callback relies on this.
                if (null != downloadPath) {
                    DownloadHelper.addListener(downloadPath, this);
                }
            } else {
                downloadPath = null;
            }
            progressView.setState(downloadState);
            int thumbRes = item.getThumbnail();
            thumbnail.setImageResource(thumbRes);
            // The display name is looked up by the thumbnail resource id, not by the filter
            // object.
            nameLabel.setText(source.getFilterName(thumbRes));
            applyState(position);
        }
    }

    public interface Callback {
        Filter getSelected();

        int getSelectedIndex();

        void select(Filter material, int index);

        void clearSelection();
    }
}

/*
 * Shows background groups: built-in groups with negative indexes, built once in the constructor,
 * followed by downloadable groups whose index is their position in the list given to setResources.
 * Nothing appears until setResources runs, because getItemCount reads only visibleGroups. Each
 * view holder draws its group by resources index as an icon, a colour swatch or a remote
 * thumbnail. For downloadable groups it also reads the download state from DownloadHelper and
 * registers itself to update its progress view. Clicks and the selected group go through
 * BackgroundListener, and refreshSelection redraws only the highlight through the "check" payload.
 */
package adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ColorRes;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.view.ColorButton;

import util.DensityUtils;
import util.StringUtils;

import download.DownloadListener;
import download.DownloadManager;

import editor.ActivityNavigator;

import model.BackgroundItem;

import resource.DownloadHelper;
import resource.LibraryPaths;

import loader.ImageLoader;
import helper.NameFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter {
    /**
     * Groups actually shown. setResources rebuilds it from allGroups plus one entry per
     * downloadable group.
     */
    private final List visibleGroups = new ArrayList<>();
    /**
     * Built-in groups, assembled once in the constructor. Their negative indexes choose the branch
     * taken in bind.
     */
    private final List allGroups = new ArrayList();
    private BackgroundListener listener;
    private AppCompatActivity activity;
    /**
     * Filled rounded background for groups -1, -3 and -4. This drawable and selectedStroke are
     * single instances shared by every holder.
     */
    private GradientDrawable selectedBackground;
    /**
     * Outline set as the foreground of the group whose index equals listener.getSelected().
     */
    private GradientDrawable selectedStroke;
    /**
     * 5dp converted to pixels, shared by both drawables.
     */
    private int cornerRadius;

    public BackgroundAdapter(AppCompatActivity activity, BackgroundListener listener) {
        this.activity = activity;
        this.listener = listener;
        cornerRadius = DensityUtils.dp2px(activity, 5f);
        selectedBackground = new GradientDrawable();
        selectedBackground.setColor(ContextCompat.getColor(activity, ColorRes.colorBackgroundFill));
        selectedBackground.setCornerRadius(cornerRadius);
        selectedStroke = new GradientDrawable();
        selectedStroke.setStroke(DensityUtils.dp2px(activity, 2f), ContextCompat.getColor(activity, ColorRes.colorStroke));
        selectedStroke.setCornerRadius(cornerRadius);

        // Group -1 is added only when the config enables it, so getGroupCount and the positions of
        // later groups depend on that flag.
        if(ActivityNavigator.getInstance().getConfig().isConditionalBackgroundEnabled()) {
            allGroups.add(new BgGroup(-1, DrawableIds.iconGroupOne, StringRes.nameGroupOne));
        }
        allGroups.add(new BgGroup(-3, DrawableIds.iconGroupThree, StringRes.nameGroupThree));
        allGroups.add(new BgGroup(-4, DrawableIds.iconGroupFour, StringRes.nameGroupFour));
        // Groups -5 and -6 have no icon (0); bind draws them as white and black swatches instead.
        allGroups.add(new BgGroup(-5, 0, StringRes.nameGroupFive));
        allGroups.add(new BgGroup(-6, 0, StringRes.nameGroupSix));
        // Configured items of type 0, 1 and 2 map to indexes -7, -8 and -9, and items of any other
        // type are dropped. Items of the same type get the same index, so they also match the same
        // selected value in updateSelection.
        for (BackgroundItem bi : (List<BackgroundItem>) ActivityNavigator.getInstance().getConfig().getBackgroundItems()) {
            if (bi.getType() == 0) {
                allGroups.add(new BgGroup(-7, bi.getIconId(), bi.getNameId()));
            } else if (bi.getType() == 1) {
                allGroups.add(new BgGroup(-8, bi.getIconId(), bi.getNameId()));
            } else if (bi.getType() == 2) {
                allGroups.add(new BgGroup(-9, bi.getIconId(), bi.getNameId()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return visibleGroups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BackgroundViewHolder) holder).bind(position);
    }

    /**
     * Counts only the built-in groups, not the downloadable ones and not the rows currently shown.
     */
    public int getGroupCount() {
        return allGroups.size();
    }

    /**
     * The "check" payload reaches the three-argument onBindViewHolder, which redraws highlight and
     * progress without reloading thumbnails.
     */
    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // With no payload the base call routes to the two-argument overload, which does a full
        // bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            ((BackgroundViewHolder) holder).updateSelection(position);
        }
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.itemBackgroundGroup, parent, false));
    }

    /**
     * Built-in groups come first, then one BgGroup per bean with index i. The first downloadable
     * group therefore has index 0, and a null list shows only the built-in groups.
     */
    public void setResources(List groupBeans) {
        this.visibleGroups.clear();
        this.visibleGroups.addAll(allGroups);
        if (groupBeans != null) {
            for (int i = 0; i < groupBeans.size(); i++) {
                visibleGroups.add(new BgGroup(i, (ResourceBean.GroupBean) groupBeans.get(i)));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * One row. It binds a group, reacts to clicks, and as a DownloadListener keeps its progress
     * view in step with the group's download.
     */
    class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private FrameLayout container;
        private ImageView thumbnail;
        private ColorButton colorButton;
        private TextView label;
        private DownloadProgressView progress;
        /**
         * Group bound last. The download callbacks compare its name with the event path to ignore
         * events for other groups.
         */
        private BgGroup group;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ResourceIds.groupContainer);
            thumbnail = itemView.findViewById(ResourceIds.groupImage);
            colorButton = itemView.findViewById(ResourceIds.colorButton);
            label = itemView.findViewById(ResourceIds.groupName);
            progress = itemView.findViewById(ResourceIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String path, long dlLen, long totalLen) {
            // Events are keyed by group name, matching the registration in updateSelection.
            // Built-in groups have no bean and skip every event. Progress is a ratio: 300 of 1200
            // bytes gives 0.25.
            if (group.getGroupBean() != null && StringUtils.isEqual(group.getGroupBean().getGroup_name(), path)) {
                progress.setState(2);
                progress.setProgress((float) dlLen / totalLen);
            }
        }

        @Override
        public void onDownloadStart(String path) {
            if (group.getGroupBean() != null && StringUtils.isEqual(group.getGroupBean().getGroup_name(), path)) {
                progress.setState(2);
                progress.setProgress(0);
            }
        }

        @Override
        public void onDownloadFinished(String path, int state) {
            if (group.getGroupBean() != null && StringUtils.isEqual(group.getGroupBean().getGroup_name(), path)) {
                // Finish state 2 resets the view and reports the failure. State 0 switches to
                // state 3, which updateSelection hides. Any other state resets to 0.
                if (state == 2) {
                    progress.setState(0);
                    DownloadHelper.showDownloadFailed(activity);
                } else if (state == 0) {
                    progress.setState(3);
                } else {
                    progress.setState(0);
                }
            }
        }

        public void bind(int position) {
            // Negative indexes choose how the row is drawn: -1, -3 and -4 show an icon, -2, -5 and
            // -6 a colour swatch, and -7 to -9 a rounded icon. An index of zero or more is a
            // downloadable group.
            group = (BgGroup) visibleGroups.get(position);
            if (group.getResourcesIndex() == -1) {
                label.setText(group.getNameId());
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Clearing the loader first keeps a pending load from an earlier bind of this
                // recycled view from replacing the resource icon.
                ImageLoader.clear(activity, thumbnail);
                thumbnail.setImageResource(group.getIconId());
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -2) {
                label.setText(group.getNameId());
                thumbnail.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setMode(1);
                colorButton.setCornerRadius(DensityUtils.dp2px(activity, 5f));
                colorButton.setColor(0, false);
            } else if (group.getResourcesIndex() == -3) {
                label.setText(group.getNameId());
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(activity, thumbnail);
                thumbnail.setImageResource(group.getIconId());
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -4) {
                label.setText(group.getNameId());
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(activity, thumbnail);
                thumbnail.setImageResource(group.getIconId());
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -5) {
                label.setText(group.getNameId());
                thumbnail.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setMode(3);
                colorButton.setCornerRadius(DensityUtils.dp2px(activity, 5f));
                colorButton.setColor(Color.WHITE, false);
            } else if (group.getResourcesIndex() == -6) {
                label.setText(group.getNameId());
                thumbnail.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setMode(3);
                colorButton.setCornerRadius(DensityUtils.dp2px(activity, 5f));
                colorButton.setColor(Color.BLACK, false);
            } else if (group.getResourcesIndex() == -7) {
                label.setText(group.getNameId());
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadRounded(activity, group.getIconId(), thumbnail, 5);
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -8) {
                label.setText(group.getNameId());
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadRounded(activity, group.getIconId(), thumbnail, 5);
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -9) {
                label.setText(group.getNameId());
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadRounded(activity, group.getIconId(), thumbnail, 5);
                colorButton.setVisibility(View.GONE);
            } else {
                // Downloadable group. The label is built from the bean's group name, and the
                // thumbnail comes from the bean's background url.
                label.setText(NameFormatter.format(activity, group.getGroupBean().getGroup_name()));
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The cache file is named by the hash code of the background url, so one url
                // always maps to the same file.
                String cachePath = LibraryPaths.THUMB_CACHE_DIR + group.getGroupBean().getGroup_bg_url().hashCode();
                File cache = new File(cachePath);
                if (cache.exists()) {
                    ImageLoader.loadRounded(activity, cachePath, thumbnail, 5);
                } else {
                    ImageLoader.loadRounded(activity, LibraryPaths.RESOURCE_URL + group.getGroupBean().getGroup_bg_url(), thumbnail, 5);
                    DownloadHelper.download(LibraryPaths.RESOURCE_URL + group.getGroupBean().getGroup_bg_url(), cachePath, true, null);
                }
                colorButton.setVisibility(View.GONE);
            }
            // Highlight and progress are applied after the content, the same step the "check"
            // payload runs alone.
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // Groups -1, -3 and -4 always get the filled background and tint, selected or not.
            // Selection itself is shown only by the stroke set at the end.
            if (group.getResourcesIndex() == -1 || group.getResourcesIndex() == -3 || group.getResourcesIndex() == -4) {
                container.setBackground(selectedBackground);
                thumbnail.setColorFilter(ContextCompat.getColor(activity, ColorRes.colorTint));
            } else {
                // Clearing both is needed because the holder may last have shown an icon group.
                container.setBackground(null);
                thumbnail.setColorFilter(null);
            }

            // Built-in groups have no download, so their progress view is hidden.
            if (group.getResourcesIndex() < 0) {
                progress.setVisibility(View.GONE);
            } else {
                // The group's folder and the full url of each item let DownloadHelper report one
                // state for the whole group.
                String groupPath = LibraryPaths.BACKGROUND_DIR + group.getGroupBean().getGroup_name();
                List paths = new ArrayList<>();
                for (ResourceBean.GroupBean.DataListBean dataListBean : group.getGroupBean().getDataList()) {
                    paths.add(LibraryPaths.RESOURCE_URL + dataListBean.getUrl());
                }
                int state = DownloadHelper.getGroupState(group.getGroupBean().getGroup_name(), groupPath, paths);
                progress.setState(state);

                // Registers this holder for the group's events by name; the callbacks then filter
                // by the bound group.
                DownloadHelper.addListener(group.getGroupBean().getGroup_name(), this);
                // State 3 hides the progress view; any other state shows it with that state.
                if (state == 3) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                }
            }

            // Compares resources indexes, so the built-in groups (negative) and the downloadable
            // groups (zero and up) never match each other's values.
            container.setForeground(listener.getSelected() == group.getResourcesIndex() ? selectedStroke : null);
        }

        @Override
        public void onClick(View v) {
            // Built-in groups are selected at once. For downloadable groups the state is read
            // again: 1 or 2 ignore the click, 0 asks the listener to download, and any other state
            // selects the group.
            if (group.getResourcesIndex() < 0) {
                listener.onSelectGroup(group);
            } else {
                String groupPath = LibraryPaths.BACKGROUND_DIR + group.getGroupBean().getGroup_name();
                List paths = new ArrayList<>();
                for (ResourceBean.GroupBean.DataListBean dataListBean : group.getGroupBean().getDataList()) {
                    paths.add(LibraryPaths.RESOURCE_URL + dataListBean.getUrl());
                }
                int state = DownloadHelper.getGroupState(group.getGroupBean().getGroup_name(), groupPath, paths);

                if (state == 2 || state == 1) {
                    return;
                }
                if (state == 0) {
                    listener.onDownloadGroup(group.getGroupBean());
                } else {
                    listener.onSelectGroup(group);
                }
            }
        }
    }

    /**
     * Implemented by the host. It receives selections and download requests and reports the
     * selected resources index.
     */
    public interface BackgroundListener {
        void onSelectGroup(BgGroup group);

        void onDownloadGroup(ResourceBean.GroupBean info);

        /**
         * Resources index of the selected group, compared in updateSelection.
         */
        int getSelected();
    }
}

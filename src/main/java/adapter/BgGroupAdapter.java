/*
 * Feeds a RecyclerView of background choices: a fixed set of built-in entries made once in the
 * constructor, followed by the downloadable resource groups passed to setGroups. Each row is a
 * BgGroup whose resources index picks how it is drawn. Negative values mark built-ins, and values
 * of 0 or more are positions in the downloaded list. The inner holder has two binds: a full bind
 * that sets text and images, and a lighter bindExtra that only redraws selection, tint and
 * download progress, which refresh triggers through a payload. Selection is read back from the
 * BgGroupListener on every bind, clicks are routed to it, and download events update the progress
 * view in place.
 */
package adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.view.ColorButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import editor.ActivityNavigator;
import download.DownloadListener;
import download.DownloadManager;
import loader.ImageLoader;
import helper.NameFormatter;
import app.ids.ColorRes;
import app.ids.DrawableIds;
import res.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StringRes;
import model.BackgroundItem;
import resource.DownloadHelper;
import resource.ResourcePaths;
import util.DensityUtils;
import util.StringUtils;

public class BgGroupAdapter extends RecyclerView.Adapter {

    private BaseActivity activity;
    /**
     * Rows actually displayed: the built-ins followed by one BgGroup per downloaded group.
     * setGroups rebuilds it, and it stays empty until that is first called, so getItemCount is 0
     * before then.
     */
    private final List shownGroups = new ArrayList();
    /**
     * Built-in entries, filled once in the constructor; they always lead shownGroups after
     * setGroups.
     */
    private final List builtinGroups = new ArrayList();
    private int cornerRadius;
    private BgGroupListener listener;
    /**
     * One shared instance, set as the frame background of every row with index -1, -3 or -4, so
     * any change to it shows on all of those rows at once.
     */
    private GradientDrawable fillDrawable;
    /**
     * Also shared: set as the frame foreground of whichever rows match the selected index, stroked
     * 2dp wide with the same corner radius as fillDrawable.
     */
    private GradientDrawable strokeDrawable;

    public interface BgGroupListener {
        int getSelectedColor();

        int getSelectedIndex();

        void onBuiltinClick(BgGroup bgGroup);

        void onGroupClick(ResourceBean.GroupBean groupBean);
    }

    /**
     * Converts 5dp to pixels for the corner radius of both drawables, then fills builtinGroups;
     * the order of the adds is the on-screen order of the leading rows.
     */
    public BgGroupAdapter(BaseActivity baseActivity, BgGroupListener bgGroupListener) {
        activity = baseActivity;
        listener = bgGroupListener;
        cornerRadius = DensityUtils.dp2px(baseActivity, 5.0f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        fillDrawable = gradientDrawable;
        gradientDrawable.setColor(ContextCompat.getColor(baseActivity, ColorRes.bg_item_fill));
        fillDrawable.setCornerRadius(cornerRadius);
        GradientDrawable stroke = new GradientDrawable();
        strokeDrawable = stroke;
        stroke.setStroke(DensityUtils.dp2px(baseActivity, 2.0f), ContextCompat.getColor(baseActivity, ColorRes.bg_item_stroke));
        strokeDrawable.setCornerRadius(cornerRadius);
        // The -1 entry is added only when the navigator config enables it; when it is off, the
        // built-ins start at the color entry and every later row sits one position earlier.
        if (ActivityNavigator.getInstance().getConfig().isConditionalBackgroundEnabled()) {
            builtinGroups.add(new BgGroup(-1, DrawableIds.ic_bg_conditional, StringRes.bg_conditional));
        }
        // The entries with icon 0 (-2, -5, -6) are the ones bind draws with the ColorButton
        // instead of an image, so they need no drawable.
        builtinGroups.add(new BgGroup(-2, 0, StringRes.bg_color));
        builtinGroups.add(new BgGroup(-3, DrawableIds.ic_bg_third, StringRes.bg_third));
        builtinGroups.add(new BgGroup(-4, DrawableIds.ic_bg_fourth, StringRes.bg_fourth));
        builtinGroups.add(new BgGroup(-5, 0, StringRes.bg_white));
        builtinGroups.add(new BgGroup(-6, 0, StringRes.bg_black));
        // Configured items map type 0, 1 and 2 to indexes -7, -8 and -9, and items of any other
        // type are skipped. Several items of the same type share one index, so selection, which
        // matches by index, treats them alike.
        for (BackgroundItem backgroundItem : (List<BackgroundItem>) ActivityNavigator.getInstance().getConfig().getBackgroundItems()) {
            if (backgroundItem.getType() == 0) {
                builtinGroups.add(new BgGroup(-7, backgroundItem.getIconId(), backgroundItem.getNameId()));
            } else if (backgroundItem.getType() == 1) {
                builtinGroups.add(new BgGroup(-8, backgroundItem.getIconId(), backgroundItem.getNameId()));
            } else if (backgroundItem.getType() == 2) {
                builtinGroups.add(new BgGroup(-9, backgroundItem.getIconId(), backgroundItem.getNameId()));
            }
        }
    }

    /**
     * Static accessors give the inner holder the adapter's private state; they return the live
     * list and drawables themselves, not copies.
     */
    static List getShownGroups(BgGroupAdapter bgGroupAdapter) {
        return bgGroupAdapter.shownGroups;
    }

    static GradientDrawable getFillDrawable(BgGroupAdapter bgGroupAdapter) {
        return bgGroupAdapter.fillDrawable;
    }

    static BgGroupListener getListener(BgGroupAdapter bgGroupAdapter) {
        return bgGroupAdapter.listener;
    }

    static BaseActivity getActivity(BgGroupAdapter bgGroupAdapter) {
        return bgGroupAdapter.activity;
    }

    static GradientDrawable getStrokeDrawable(BgGroupAdapter bgGroupAdapter) {
        return bgGroupAdapter.strokeDrawable;
    }

    @Override
    public int getItemCount() {
        return shownGroups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BgGroupHolder) viewHolder, i);
    }

    /**
     * Counts the optional -1 entry and the configured items too, so after setGroups it is also the
     * row at which the first downloaded group appears.
     */
    public int getBuiltinCount() {
        return builtinGroups.size();
    }

    /**
     * Posts the payload "check" to every row, so RecyclerView calls the three-argument
     * onBindViewHolder with a non-empty payload list and only bindExtra runs. Loaded images stay,
     * while selection and progress update.
     */
    public void refresh() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindItem(BgGroupHolder bgGroupHolder, int i) {
        bgGroupHolder.bind(i);
    }

    /**
     * An empty payload list means a full rebind: the base three-argument method forwards to the
     * two-argument onBindViewHolder, which reaches bindItem. Any payload, whatever it contains,
     * takes the lighter bindExtra path.
     */
    public void bindItemPayload(BgGroupHolder bgGroupHolder, int i, List list) {
        if (list.isEmpty()) {
            super.onBindViewHolder(bgGroupHolder, i, list);
        } else {
            bgGroupHolder.bindExtra(i);
        }
    }

    @Override
    public BgGroupHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BgGroupHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_bg_group, viewGroup, false));
    }

    /**
     * Rebuilds the rows from scratch, built-ins first and then one entry per element of list; a
     * null list leaves just the built-ins. Each downloaded entry's index is its position in list,
     * not in the adapter: with six built-ins, list element 0 sits at row 6 with index 0.
     */
    public void setGroups(List list) {
        shownGroups.clear();
        shownGroups.addAll(builtinGroups);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                shownGroups.add(new BgGroup(i, (ResourceBean.GroupBean) list.get(i)));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        bindItemPayload((BgGroupHolder) viewHolder, i, list);
    }

    /**
     * One row, which both handles clicks and listens to download events. Its group field is set
     * only in bind and is what bindExtra, onClick and the download callbacks read.
     */
    class BgGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ColorButton colorButton;
        private BgGroup group;
        private FrameLayout frame;
        private ImageView imageView;
        private DownloadProgressView progressView;
        private TextView titleView;

        public BgGroupHolder(View view) {
            super(view);
            frame = (FrameLayout) view.findViewById(ResourceIds.bg_frame);
            imageView = (ImageView) view.findViewById(ResourceIds.bg_image);
            colorButton = (ColorButton) view.findViewById(ResourceIds.bg_color_button);
            titleView = (TextView) view.findViewById(ResourceIds.group_name);
            progressView = (DownloadProgressView) view.findViewById(ResourceIds.download_progress);
            view.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String key, long downloaded, long total) {
            // Events are matched by group name, so a holder recycled onto another row ignores
            // downloads that are no longer its own, and rows whose group bean is null ignore all
            // events.
            if (group.getGroupBean() != null && StringUtils.isEqual(group.getGroupBean().getGroup_name(), key)) {
                progressView.setState(2);
                // This is float division: total of 0 gives NaN or Infinity, not an error.
                progressView.setProgress(((float) downloaded) / ((float) total));
            }

        }

        @Override
        public void onDownloadStart(String key) {
            if (group.getGroupBean() != null && StringUtils.isEqual(group.getGroupBean().getGroup_name(), key)) {
                // A start puts the view in state 2, the same state progress updates use, with the
                // bar reset to 0.
                progressView.setState(2);
                progressView.setProgress(0.0f);
            }

        }

        @Override
        public void onDownloadFinished(String key, int status) {
            if (group.getGroupBean() != null && StringUtils.isEqual(group.getGroupBean().getGroup_name(), key)) {
                // Status 2 resets the view to state 0 and shows the failure message. Status 0 sets
                // state 3, the state in which bindExtra hides the progress view. Any other status
                // resets to 0 without a message.
                if (status == 2) {
                    progressView.setState(0);
                    DownloadHelper.showDownloadFailed(BgGroupAdapter.getActivity(BgGroupAdapter.this));
                } else if (status == 0) {
                    progressView.setState(3);
                } else {
                    progressView.setState(0);
                }
            }

        }

        /**
         * Full bind: looks up the row's BgGroup and picks a layout by its resources index, showing
         * either the ImageView or the ColorButton and hiding the other, then ends with bindExtra
         * so selection and progress match too.
         */
        public void bind(int i) {
            group = (BgGroup) BgGroupAdapter.getShownGroups(BgGroupAdapter.this).get(i);
            if (group.getResourcesIndex() == -1) {
                titleView.setText(group.getNameId());
                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Clearing the loader on the view first keeps an earlier asynchronous load from a
                // recycled row from replacing the local icon set next.
                ImageLoader.clear(BgGroupAdapter.getActivity(BgGroupAdapter.this), imageView);
                imageView.setImageResource(group.getIconId());
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -2) {
                titleView.setText(group.getNameId());
                imageView.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                // The color entry starts with color 0 and no selection flag; bindExtra then shows
                // the listener's selected color if this entry is the selected one.
                colorButton.setMode(1);
                colorButton.setCornerRadius(DensityUtils.dp2px(BgGroupAdapter.getActivity(BgGroupAdapter.this), 5.0f));
                colorButton.setColor(0, false);
            } else if (group.getResourcesIndex() == -3) {
                titleView.setText(group.getNameId());
                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(BgGroupAdapter.getActivity(BgGroupAdapter.this), imageView);
                imageView.setImageResource(group.getIconId());
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -4) {
                titleView.setText(group.getNameId());
                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(BgGroupAdapter.getActivity(BgGroupAdapter.this), imageView);
                imageView.setImageResource(group.getIconId());
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -5) {
                titleView.setText(group.getNameId());
                imageView.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                // -5 and -6 both use mode 3 and differ only in the fixed color passed to the
                // button.
                colorButton.setMode(3);
                colorButton.setCornerRadius(DensityUtils.dp2px(BgGroupAdapter.getActivity(BgGroupAdapter.this), 5.0f));
                colorButton.setColor(-1, false);
            } else if (group.getResourcesIndex() == -6) {
                titleView.setText(group.getNameId());
                imageView.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setMode(3);
                colorButton.setCornerRadius(DensityUtils.dp2px(BgGroupAdapter.getActivity(BgGroupAdapter.this), 5.0f));
                colorButton.setColor(-16777216, false);
            } else if (group.getResourcesIndex() == -7) {
                titleView.setText(group.getNameId());
                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Configured items load their icon through ImageLoader with a rounding value of 5
                // rather than through setImageResource.
                ImageLoader.loadRounded(BgGroupAdapter.getActivity(BgGroupAdapter.this), group.getIconId(), imageView, 5);
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -8) {
                titleView.setText(group.getNameId());
                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadRounded(BgGroupAdapter.getActivity(BgGroupAdapter.this), group.getIconId(), imageView, 5);
                colorButton.setVisibility(View.GONE);
            } else if (group.getResourcesIndex() == -9) {
                titleView.setText(group.getNameId());
                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadRounded(BgGroupAdapter.getActivity(BgGroupAdapter.this), group.getIconId(), imageView, 5);
                colorButton.setVisibility(View.GONE);
            } else {
                // Any index of 0 or more is a downloaded group: the title comes from NameFormatter
                // applied to the group name, and the thumbnail from its background URL.
                titleView.setText(NameFormatter.format(BgGroupAdapter.getActivity(BgGroupAdapter.this), group.getGroupBean().getGroup_name()));
                imageView.setVisibility(View.VISIBLE);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The cache file name is bgCacheDir plus the String hashCode of the relative URL,
                // so the same URL always maps to the same file across binds.
                String cachePath = ResourcePaths.bgCacheDir + group.getGroupBean().getGroup_bg_url().hashCode();
                File file = new File(cachePath);
                if (file.exists()) {
                    ImageLoader.loadRounded(BgGroupAdapter.getActivity(BgGroupAdapter.this), cachePath, imageView, 5);
                } else {
                    BaseActivity activity = BgGroupAdapter.getActivity(BgGroupAdapter.this);
                    ImageLoader.loadRounded(activity, ResourcePaths.serverUrl + group.getGroupBean().getGroup_bg_url(), imageView, 5);
                    // When the cached file is missing, the image is shown from the server URL and
                    // that URL is also downloaded into the cache path, so later binds can take the
                    // local branch.
                    DownloadHelper.download(ResourcePaths.serverUrl + group.getGroupBean().getGroup_bg_url(), cachePath, true, null);
                }
                colorButton.setVisibility(View.GONE);
            }
            bindExtra(i);
        }

        /**
         * Light bind, used after bind and for payload updates. It ignores its position argument
         * and works on the group field, so it depends on bind having run for this holder first.
         */
        public void bindExtra(int i) {
            GradientDrawable drawable = null;
            if (group.getResourcesIndex() == -2) {
                frame.setBackground(null);
                imageView.setColorFilter(null);
                // The color entry shows the chosen color only while it is the selected index;
                // otherwise it falls back to color 0, as in bind.
                if (BgGroupAdapter.getListener(BgGroupAdapter.this).getSelectedIndex() == group.getResourcesIndex()) {
                    colorButton.setColor(BgGroupAdapter.getListener(BgGroupAdapter.this).getSelectedColor(), true);
                } else {
                    colorButton.setColor(0, false);
                }
            } else if (group.getResourcesIndex() == -1 || group.getResourcesIndex() == -3 || group.getResourcesIndex() == -4) {
                // -1, -3 and -4 get the shared rounded fill and a tinted icon. Every other row has
                // both cleared, which undoes them when a view is recycled from one of these rows.
                frame.setBackground(BgGroupAdapter.getFillDrawable(BgGroupAdapter.this));
                imageView.setColorFilter(ContextCompat.getColor(BgGroupAdapter.getActivity(BgGroupAdapter.this), ColorRes.bg_item_tint));
            } else {
                frame.setBackground(null);
                imageView.setColorFilter(null);
            }
            // Built-ins have no download, so their progress view is hidden. Downloaded groups get
            // their state from the group folder and the full server URL of each data item.
            if (group.getResourcesIndex() < 0) {
                progressView.setVisibility(View.GONE);
            } else {
                String groupDir = ResourcePaths.downloadDir + group.getGroupBean().getGroup_name();
                ArrayList urls = new ArrayList();
                Iterator it = group.getGroupBean().getDataList().iterator();
                while (it.hasNext()) {
                    urls.add(ResourcePaths.serverUrl + ((ResourceBean.GroupBean.DataListBean) it.next()).getUrl());
                }
                // This state drives both the progress view's state and its visibility: state 3
                // hides it, and any other state shows it.
                int state = DownloadHelper.getDownloadState(group.getGroupBean().getGroup_name(), groupDir, urls);
                progressView.setState(state);
                // Registers this holder under the group name on every bind, so the download
                // callbacks reach the view that now shows that group.
                DownloadHelper.addListener(group.getGroupBean().getGroup_name(), this);
                if (state == 3) {
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                }
            }
            FrameLayout frameLayout = frame;
            // The stroke is set as the foreground so it draws over the content, and a null
            // foreground removes it from rows that are not selected. Downloaded groups compare
            // their list index here, so the listener's selected index must use the same numbering.
            if (BgGroupAdapter.getListener(BgGroupAdapter.this).getSelectedIndex() == group.getResourcesIndex()) {
                drawable = BgGroupAdapter.getStrokeDrawable(BgGroupAdapter.this);
            }
            frameLayout.setForeground(drawable);
        }

        @Override
        public void onClick(View view) {
            // Built-ins go straight to onBuiltinClick. For downloaded groups the download state is
            // recomputed just as in bindExtra, not read from the view.
            if (group.getResourcesIndex() < 0) {
                BgGroupAdapter.getListener(BgGroupAdapter.this).onBuiltinClick(group);
                return;
            }
            String groupDir = ResourcePaths.downloadDir + group.getGroupBean().getGroup_name();
            ArrayList urls = new ArrayList();
            Iterator it = group.getGroupBean().getDataList().iterator();
            while (it.hasNext()) {
                urls.add(ResourcePaths.serverUrl + ((ResourceBean.GroupBean.DataListBean) it.next()).getUrl());
            }
            int state = DownloadHelper.getDownloadState(group.getGroupBean().getGroup_name(), groupDir, urls);
            // States 1 and 2 ignore the tap. State 0 goes to onGroupClick with the raw group bean,
            // and any other state, 3 included, goes to onBuiltinClick with the BgGroup.
            if (state == 2 || state == 1) {
                return;
            }
            if (state == 0) {
                BgGroupAdapter.getListener(BgGroupAdapter.this).onGroupClick(group.getGroupBean());
            } else {
                BgGroupAdapter.getListener(BgGroupAdapter.this).onBuiltinClick(group);
            }
        }
    }
}

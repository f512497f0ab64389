/*
 * Lays out a group's media as section header rows and image cells in one RecyclerView and runs
 * multi-selection over them through a SelectionManager, which may be shared with other lists.
 * items mixes group header entities, given view type 3 on the first row and 1 elsewhere, with
 * images of type 2. Headers are created and bound through the primary callbacks and images through
 * the secondary ones. Selection starts with a long press or setAllChecked, then grows by tapping
 * or by dragging across the grid through SlidingSelectLayout, whose start and move callbacks share
 * the anchor fields. A bind with any payload only refreshes check and select-all state instead of
 * reloading the image. bindLayout must run before any drag or scroll, since those read
 * recyclerView.
 */
package gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.AlbumNameHelper;
import app.common.DateFormatter2;
import app.common.TipHelper;
import app.event.MainThreadEventBus;
import app.event.SearchTextSaveEvent;
import app.ids.DimenRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import util.DensityUtils;
import app.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import loader.ImageLoader;
import widget.ImageCellView;

public class ImageGroupAdapter2 extends BaseImageAdapter implements SlidingSelectLayout.OnSlideSelectListener {
    private final BaseActivity activity;
    private final GroupEntity group;
    private final SelectionManager selectManager;
    private SlidingSelectLayout sl;
    private RecyclerView recyclerView;

    /**
     * Turns select mode on if needed, then either empties the selection or makes it exactly the
     * non-trash items, and redraws every row.
     */
    public void setAllChecked(boolean allChecked) {
        if (!selectManager.isSelectMode()) {
            selectManager.setSelectMode(true);
        }
        if (!allChecked) {
            selectManager.clearSelected();
        } else {
            selectManager.replaceSelected(getNonTrashItems());
        }
        refreshAll();
    }

    public List<BaseImageEntity> getGroups() {
        return this.items;
    }

    public SelectionManager getSelectManager() {
        return selectManager;
    }

    /**
     * The public constructor gives the page its own SelectionManager.
     */
    public ImageGroupAdapter2(BaseActivity activity, GroupEntity group) {
        this(activity, group, new SelectionManager());
    }

    /** For pages whose selection is shared with other lists. */
    protected ImageGroupAdapter2(BaseActivity activity, GroupEntity group, SelectionManager selectManager) {
        this.activity = activity;
        this.group = group;
        this.selectManager = selectManager;
    }

    /**
     * At least one argument must be non-null: when recyclerView is null, the list is looked up
     * inside sl by its resource id. Passing sl also registers this adapter for drag callbacks and
     * hands the layout to the selection manager.
     */
    public void bindLayout(SlidingSelectLayout sl, RecyclerView recyclerView) {
        if (sl != null) {
            this.sl = sl;
            this.sl.setOnSlideSelectListener(this);
            this.selectManager.setSlidingLayout(this.sl);
        }
        if (recyclerView == null) {
            this.recyclerView = (RecyclerView) this.sl.findViewById(ResourceIds.recyclerView);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Replaces items in place. In select mode the selection is then retained only against the new
     * non-trash items, before every row rebinds.
     */
    public void setGroups(List<BaseImageEntity> groups) {
        this.items.clear();
        this.items.addAll(groups);
        if (selectManager.isSelectMode()) {
            selectManager.retainSelected(getNonTrashItems());
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        selectManager.setSelectMode(true);
        refreshAll();
    }

    public void clearSelection() {
        selectManager.setSelectMode(false);
        refreshAll();
    }

    /**
     * Drag state shared by onSlideStart and onSlideSelect: the row where the drag began, the check
     * state the drag applies, and whether a long press has just selected that anchor row.
     */
    private int anchorPosition;
    private boolean anchorChecked = false;
    private boolean autoScroll;

    @Override
    public void onSlideSelect(int fromPosition, int toPosition) {
        if (!selectManager.isSelectMode())
            return;

        // Only rows currently laid out are updated; rows between from and to that are off screen
        // are skipped.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null)
            return;

        int start = Math.min(fromPosition, toPosition);
        int end = Math.max(fromPosition, toPosition);

        for (int i = start; i <= end; i++) {
            boolean newState;
            // Rows on the far side of the anchor from the drag direction get the opposite state,
            // which undoes marks when the drag turns back. With anchor 5, anchorChecked true and a
            // forward range of 3 to 8, rows 3 and 4 become unchecked and rows 5 to 8 become
            // checked.
            if (i < anchorPosition && fromPosition < toPosition) {
                newState = !anchorChecked;
            } else if (i > anchorPosition && fromPosition > toPosition) {
                newState = !anchorChecked;
            } else {
                newState = anchorChecked;
            }

            // After a long press, onLongPress has already selected the anchor, so that row is left
            // as it is.
            if (autoScroll && i == anchorPosition)
                continue;

            View view = layoutManager.findViewByPosition(i);
            if (view == null)
                continue;

            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof GroupImageHolder) {
                ((GroupImageHolder) holder).setChecked(newState);
            }
        }
    }

    @Override
    public void onSlideEnd() {

    }

    @Override
    public void onSlideStart(int downPosition) {
        // Each new drag clears autoScroll and takes the opposite of the pressed cell's current
        // check as the state to apply. If that row is not laid out, anchorChecked keeps its
        // previous value.
        autoScroll = false;
        anchorPosition = downPosition;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null)
            return;
        View view = layoutManager.findViewByPosition(downPosition);
        if (view == null)
            return;
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder instanceof GroupImageHolder) {
            anchorChecked = !((GroupImageHolder) holder).cell.isSelected();
        }
    }

    @Override
    public boolean isTitleItem(int position) {
        return getItemViewType(position) == 1 || getItemViewType(position) == 3;
    }

    @Override
    public int getItemViewType(int position) {
        // 19491001 marks the base adapter's header rows; position2 is the index into items after
        // those rows.
        if (isHeaderPosition(position)) return 19491001;
        int position2 = position - getHeaderCount();
        BaseImageEntity entity = null;
        // A failed lookup, such as an index past the end, leaves entity null, and the row is then
        // typed as a group header.
        try {
            entity = (BaseImageEntity) items.get(position2);
        } catch (Exception unused) {
        }
        // images are type 2; group headers are 3 at the top and 1 elsewhere
        if (entity != null && !entity.isGroup()) {
            return 2;
        }
        if (position2 == 0) {
            return 3;
        }
        return 1;
    }


    @Override
    public int getItemSize(RecyclerView recyclerView, int viewType) {
        // Header rows take their height from the first child's top and bottom decorations plus 40
        // dp for the top header, or plus the group header dimension otherwise. Image cells get the
        // list width divided by the column count, so a 1080 px list with 4 columns gives 270.
        if (isPrimaryType(viewType)) {
            int width = 0;
            // With no child laid out yet, the decoration part stays 0.
            if (recyclerView.getChildCount() > 0) {
                View firstChild = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (firstChild != null && layoutManager != null) {
                    width = layoutManager.getTopDecorationHeight(firstChild) + layoutManager.getBottomDecorationHeight(firstChild);
                }
            }
            if (viewType == 3) {
                return width + DensityUtils.dp2px(activity, 40.0F);
            }
            return (int) (width + activity.getResources().getDimension(DimenRes.groupHeaderHeight));
        }
        return recyclerView.getWidth() / ViewConfig.getInstance().getColumnCount();
    }

    @Override
    public void onSlideTo(int position) {

    }

    @Override
    public int countNonTrashItems() {
        // Counts entries that are not groups, iterating over a copy of items.
        List<BaseImageEntity> list = new ArrayList<>(this.items);
        int count = 0;
        for (BaseImageEntity entity : list) {
            if (!entity.isGroup()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof GroupImageHolder) {
            GroupImageHolder imageHolder = (GroupImageHolder) holder;
            ImageLoader.clear(activity, imageHolder.cell);
        }
    }

    @Override
    public boolean isPrimaryType(int type) {
        // Types 1 and 3 are the group header rows handled by the primary callbacks.
        return type == 1 || type == 3;
    }

    @Override
    public void bindSecondary(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof GroupImageHolder) {
            GroupImageHolder imageHolder = (GroupImageHolder) holder;
            // A payload such as "check" only refreshes check visibility and state; an empty
            // payload list reloads the image.
            if (!payloads.isEmpty()) {
                imageHolder.refreshState();
            } else {
                imageHolder.bindImage((ImageEntity) items.get(position));
            }
        }
    }

    @Override
    public void bindPrimary(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof GroupHeaderHolder) {
            GroupHeaderHolder headerHolder = (GroupHeaderHolder) holder;
            if (!payloads.isEmpty()) {
                headerHolder.refreshState();
            } else {
                // The position is passed on so bindGroup can tell the first header apart from the
                // others.
                headerHolder.bindGroup((ImageGroupEntity) items.get(position), position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createPrimaryHolder(ViewGroup parent, int viewType) {
        return new GroupHeaderHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupOne.imageGroupHeader, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createSecondaryHolder(ViewGroup parent, int viewType) {
        // Image cells are built in code rather than inflated, so the holder's itemView is the
        // ImageCellView itself.
        return new GroupImageHolder(new ImageCellView(parent.getContext()));
    }

    private class GroupImageHolder extends RecyclerView.ViewHolder implements ImageCellView.ImageCellListener {
        ImageCellView cell;
        ImageEntity image;

        GroupImageHolder(View itemView) {
            super(itemView);
            cell = (ImageCellView) itemView;
            cell.setListener(this);
        }

        @Override
        public void onLongPress(boolean conflict) {
            cell.startClickAnim();
            if (!selectManager.isSelectMode()) {
                selectManager.setSelectMode(true);
                autoScroll = true;
                selectManager.setSelected(image, true);
                refreshAll();
                int position = getAdapterPosition();
                if (recyclerView == null || position < 0) return;
                recyclerView.postDelayed(() -> getAdapter().recyclerView.smoothScrollToPosition(position), 500L);
            }
        }

        @Override
        public void onItemClick(boolean conflict) {
            cell.startClickAnim();
            // In select mode with conflict set, a tap toggles the cell's check instead of opening
            // a preview.
            if (selectManager.isSelectMode() && conflict) {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                setChecked(!cell.isSelected());
                return;
            }

            // Preview indices come from the non-trash list through indexOf, which returns the
            // first equal entry.
            List<ImageEntity> list = ImageGroupAdapter2.this.getNonTrashItems();
            if (selectManager.isSelectMode()) {
                ((BasePreviewActivity) activity).showPreviewAt(list, list.indexOf(image), selectManager);
            } else {
                if (isAnchorSelected) {
                    MainThreadEventBus.getInstance().post(SearchTextSaveEvent.create());
                }
                // Outside select mode, an empty path or a missing file shows a tip instead of
                // opening the preview.
                if (TextUtils.isEmpty(image.getPath()) || !FileUtils.exists(image.getPath())) {
                    TipHelper.showBottomTip(activity, StringRes.fileNotFound);
                    return;
                }
                ((BasePreviewActivity) activity).showPreview(list, list.indexOf(image), group);
            }
        }

        void bindImage(ImageEntity image) {
            this.image = image;
            ImageLoader.load(activity, image, cell);
            // Non-image entries show their duration. Images clear the text so a recycled cell does
            // not keep a previous duration.
            if (!image.isImage()) {
                cell.setInfoText(DateFormatter2.formatDuration(image.getDuration()));
            } else {
                cell.setInfoText("");
            }
            cell.setBadgeVisible(AlbumNameHelper.hasBadge(image));
            refreshState();
        }

        /**
         * Writes the choice to the selection manager and to the cell. It then sends a "check"
         * payload to the row at the adapter position minus getIndexInGroup() minus one. For an
         * image at 13 with index 2 that is row 10, whose refreshState updates the select-all
         * label.
         */
        void setChecked(boolean selected) {
            selectManager.setSelected(image, selected);
            cell.setSelected(selected);
            notifyItemChanged(getAdapterPosition() - image.getIndexInGroup() - 1, "check");
        }

        void refreshState() {
            // The info text is shown only when there are fewer than five columns.
            cell.setInfoVisible(ViewConfig.getInstance().getColumnCount() < 5);
            if (selectManager.isSelectMode()) {
                cell.setCheckVisible(true);
                boolean selected = selectManager.isSelected(image);
                cell.setSelected(selected);
            } else {
                cell.setCheckVisible(false);
                cell.setSelected(false);
            }
        }

        private ImageGroupAdapter2 getAdapter() {
            return ImageGroupAdapter2.this;
        }
    }

    private boolean isAnchorSelected = false;

    private class GroupHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText, selectText;
        View rootView, divider;
        ImageGroupEntity groupEntity;


        GroupHeaderHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(ResourceIds.groupDivider);
            rootView = itemView.findViewById(ResourceIds.groupSelectLayout);
            nameText = (TextView) itemView.findViewById(ResourceIds.groupTitle);
            selectText = (TextView) itemView.findViewById(ResourceIds.groupSelectText);
            rootView.setOnClickListener(this);
        }

        void bindGroup(ImageGroupEntity imageGroupEntity, int position) {
            this.groupEntity = imageGroupEntity;
            nameText.setText(imageGroupEntity.getTitle());
            if (position != 0) {
                divider.setVisibility(View.VISIBLE);
            }
            refreshState();
        }

        /**
         * The select-all control is shown only in select mode. Its label switches to unselect once
         * every image of the group is in the selection.
         */
        void refreshState() {
            if (selectManager.isSelectMode()) {
                rootView.setVisibility(View.VISIBLE);
                boolean selected = selectManager.containsAllSelected(groupEntity.getImages());
                selectText.setSelected(selected);
                selectText.setText(activity.getString(selected ? StringRes.unselectAll : StringRes.selectAll));
            } else {
                rootView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Toggles from the label's current selected state, selecting or deselecting all of the
            // group's images together. It then redraws every row so cells and other headers agree.
            boolean select = !selectText.isSelected();
            selectManager.setSelectedAll(groupEntity.getImages(), select);
            selectText.setSelected(select);
            refreshAll();
        }
    }
}

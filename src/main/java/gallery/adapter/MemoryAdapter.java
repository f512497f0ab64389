/*
 * Drives the media grid of a Story, with a trailing add tile after the last entry and a
 * multi-select mode kept in a private SelectionManager. setItems fills the list. attachViews must
 * run before any slide callback, because onSlideStart and onSlideSelect use recyclerView without a
 * null check. startSelection turns on select mode and refreshes every row's check mark through the
 * "check" payload. A tap toggles selection, opens a preview with or without the selection manager,
 * or reports a missing file. A drag takes its target state from the anchor cell in onSlideStart
 * and applies it across the dragged range in onSlideSelect.
 */
package gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MemoryAddActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SelectionListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.AlbumNameHelper;
import app.common.DateFormatter2;
import app.common.TipHelper;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import app.util.FileUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import loader.ImageLoader;
import widget.ImageCellView;

public class MemoryAdapter extends HeaderAdapter implements SelectionListener, SlidingSelectLayout.OnSlideSelectListener {
    private final BaseActivity activity;
    private final Story story;
    private final List items = new ArrayList();
    private RecyclerView recyclerView;

    private final SelectionManager selectionManager;
    /**
     * The state that a drag applies to cells, set in onSlideStart to the opposite of the anchor
     * cell's current check state.
     */
    private boolean selectTarget = false;
    /**
     * The adapter position where the current drag began; onSlideSelect compares each index in the
     * range with it.
     */
    private int anchorPosition;
    private SlidingSelectLayout selectLayout;

    private class PhotoHolder extends HeaderViewHolder implements ImageCellView.ImageCellListener {
        ImageEntity entity;
        ImageCellView photoView;

        PhotoHolder(View view) {
            super(view);
            this.photoView = (ImageCellView) view;
            this.photoView.setListener(this);
        }

        void bind(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.load(activity, entity, this.photoView);
            // Non-image entries get a duration badge, shown only below 5 grid columns.
            boolean hideSubtitle = entity.isImage();
            if (!hideSubtitle) {
                this.photoView.setInfoText(DateFormatter2.formatDuration(entity.getDuration()));
                this.photoView.setInfoVisible(ViewConfig.getInstance().getColumnCount() < 5);
            } else {
                this.photoView.setInfoText("");
            }
            photoView.setLabel(AlbumNameHelper.getLabel(entity));
            // A full bind also syncs the check mark, so a reused cell never keeps the previous
            // entry's selection state.
            refreshSelection();
        }

        void setChecked(boolean checked) {
            // The entry whose path equals the story cover cannot be unselected, and the method
            // returns before touching the selection or the view.
            if (!checked && entity.getPath().equals(story.getCoverPath())) {
                ToastUtils.show(activity, StringRes.coverCannotRemove);
                return;
            }
            // Selection is capped at 30 entries. With 30 already selected, any further check only
            // shows a toast, while unchecking an entry other than the cover still goes through.
            if (checked && selectionManager.getSelected().size() >= 30) {
                ToastUtils.show(activity, StringRes.selectLimitReached);
            } else {
                selectionManager.setSelected(entity, checked);
                photoView.setSelected(checked);
                // The "check" payload makes bindHolder skip the full rebind and only refresh the
                // check mark.
                notifyItemChanged(getAdapterPosition(), "check");
            }
        }

        void refreshSelection() {
            // Outside select mode the checkbox is hidden and shown as unselected, whatever the
            // manager still stores.
            if (selectionManager.isSelectMode()) {
                photoView.setCheckVisible(true);
                photoView.setSelected(selectionManager.isSelected(entity));
            } else {
                photoView.setCheckVisible(false);
                photoView.setSelected(false);
            }
        }

        @Override
        public void onItemClick(boolean clickCheckBox) {
            photoView.startClickAnim();
            if (selectionManager.isSelectMode()) {
                // A checkbox tap scrolls to the cell, skipping the scroll when recyclerView is
                // unset or the position is -1. It then toggles selection based on the view's
                // current selected state.
                if (clickCheckBox) {
                    int position = getAdapterPosition();
                    if (recyclerView != null && position >= 0) {
                        recyclerView.smoothScrollToPosition(position);
                    }
                    setChecked(!photoView.isSelected());
                    return;
                }
                ((BasePreviewActivity) activity).showPreviewAt(items, getAdapterPosition(), selectionManager, story);
            } else if (TextUtils.isEmpty(entity.getPath()) || !FileUtils.exists(entity.getPath())) {
                // Reached outside select mode when the path is empty or no file exists there. Both
                // preview branches cast activity, so the host must be a BasePreviewActivity.
                TipHelper.showBottomTip(activity, StringRes.fileNotExist);
            } else {
                ((BasePreviewActivity) activity).showPreview(items, getAdapterPosition(), story);
            }
        }

        @Override
        public void onLongPress(boolean selected) {
        }
    }

    private class AddHolder extends HeaderViewHolder implements View.OnClickListener {
        ClickAnimImageView addButton;

        public AddHolder(View itemView) {
            super(itemView);
            // The add tile's layout must contain the addButton view; a click on it opens
            // MemoryAddActivity for this story.
            this.addButton = itemView.findViewById(ResourceIds.addButton);
            this.addButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            addButton.startClickAnim();
            MemoryAddActivity.start(activity, story);
        }
    }

    public MemoryAdapter(BaseActivity activity, Story story) {
        this.activity = activity;
        this.story = story;
        this.selectionManager = new SelectionManager();
    }

    public SelectionManager getSelectionManagerInstance() {
        return this.selectionManager;
    }

    public void refreshCheckState() {
        // Passing "check" over the whole range refreshes only the selection state of bound rows.
        // The add tile is covered too, but bindHolder ignores it.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void recycleHolder(HeaderViewHolder holder) {
        if (holder instanceof PhotoHolder) {
            PhotoHolder photoHolder = (PhotoHolder) holder;
            ImageLoader.clear(this.activity, photoHolder.photoView);
        }
    }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        if (this.selectionManager.isSelectMode()) {
            // Done only in select mode, where the new list is handed to the selection manager
            // before the rebind so the stored selection can be reconciled with it.
            this.selectionManager.retainSelected(items);
        }
        notifyDataSetChanged();
    }

    public void startSelection() {
        selectionManager.setSelectMode(true);
        refreshCheckState();
    }

    @Override
    public void onSlideTo(final int position) {
    }

    @Override
    public void onSlideStart(int position) {
        this.anchorPosition = position;
        RecyclerView.LayoutManager manager = this.recyclerView.getLayoutManager();
        if (manager != null) {
            // If the anchor view is off screen or is not a photo cell, selectTarget keeps its
            // value from the previous drag.
            View view = manager.findViewByPosition(position);
            if (view != null) {
                RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                if (holder instanceof PhotoHolder) {
                    PhotoHolder viewHolder = (PhotoHolder) holder;
                    this.selectTarget = !viewHolder.photoView.isSelected();
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public void onSlideSelect(int start, int end) {
        // Ignored outside select mode. Only cells that are currently laid out change, because
        // findViewByPosition returns null for the others.
        if (this.selectionManager.isSelectMode()) {
            int realStart;
            int realEnd;
            RecyclerView.LayoutManager manager = this.recyclerView.getLayoutManager();
            if (manager != null) {
                realStart = Math.min(start, end);
                realEnd = Math.max(start, end);
                for (int i = realStart; i <= realEnd; i++) {
                    // items on the side of the anchor opposite to the drag direction get the inverse state
                    boolean checked;
                    // Example with anchor 5: dragging from start 3 to end 8 gives indices 3 and 4
                    // !selectTarget and 5 through 8 selectTarget. Dragging from start 8 to end 2
                    // gives 2 through 5 selectTarget and 6 through 8 !selectTarget.
                    if (i < this.anchorPosition && start < end) {
                        checked = !this.selectTarget;
                    } else if (i <= this.anchorPosition || start <= end) {
                        checked = this.selectTarget;
                    } else {
                        checked = !this.selectTarget;
                    }
                    View view = manager.findViewByPosition(i);
                    if (view != null) {
                        RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                        if (holder instanceof PhotoHolder) {
                            ((PhotoHolder) holder).setChecked(checked);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The slot just past the last entry is the add tile, type 4; with 10 entries, position 10
        // returns 4 and positions 0 to 9 return 1.
        if (position == this.items.size()) {
            return 4;
        }
        return 1;
    }

    @Override
    protected int getDataCount() {
        // One extra slot is reserved for the add tile, so it still appears when the list is empty.
        return this.items.size() + 1;
    }

    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List payloads) {
        PhotoHolder photoHolder;
        if (holder instanceof PhotoHolder) {
            photoHolder = (PhotoHolder) holder;
            // The full bind runs only without payloads, while refreshSelection runs for payload
            // and full binds alike. A "check" update therefore touches only the mark.
            if (payloads == null || payloads.isEmpty()) {
                photoHolder.bind((ImageEntity) this.items.get(position));
            }
            photoHolder.refreshSelection();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((HeaderViewHolder) holder);
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 4) {
            // Type 4 inflates the add tile from its layout without attaching it to parent; every
            // other type gets a new ImageCellView.
            return new AddHolder(this.activity.getLayoutInflater().inflate(ResourceIdsGroupOne.itemMemoryAdd, parent, false));
        }
        return new PhotoHolder(new ImageCellView(parent.getContext()));
    }

    @Override
    public String getScrollLabel(int position) {
        // Any exception yields an empty label. For example, with 10 entries position 10 is the add
        // tile, so get throws IndexOutOfBoundsException and "" is returned.
        try {
            if (!this.items.isEmpty()) {
                String path = ((ImageEntity) this.items.get(position)).getSectionTitle();
                if (TextUtils.isEmpty(path)) {
                    return "";
                }
                return path;
            }
        } catch (Exception e) {
        }
        return "";
    }

    public void attachViews(SlidingSelectLayout selectLayout, RecyclerView recyclerView) {
        if (selectLayout != null) {
            this.selectLayout = selectLayout;
            this.selectLayout.setOnSlideSelectListener(this);
            this.selectionManager.setSlidingLayout(this.selectLayout);
        }
        // When recyclerView is null it is looked up inside selectLayout, so selectLayout must then
        // be non-null.
        if (recyclerView == null) {
            this.recyclerView = (RecyclerView) this.selectLayout.findViewById(ResourceIds.recyclerView);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    public List getItemList() {
        // Returns the backing list itself rather than a copy, so changes made through it bypass
        // setItems and its notifications.
        return this.items;
    }
}

/*
 * Shows a flat list of images and videos as ImageCellView cells, with multi-selection held in the
 * adapter's own SelectionManager. setImages copies the list. Binds without a payload load the
 * image, and every bind, including the "check" payloads sent by refreshChecks and setChecked,
 * refreshes check visibility and state. Selection begins with a long press, selectAll or
 * setAllChecked, and grows by tapping or by dragging across the grid through SlidingSelectLayout,
 * whose start and move callbacks share the anchor fields. Taps outside select mode open a preview
 * of the whole list. In a MemoryManagerActivity, the image whose path is the group's cover cannot
 * be deselected.
 */
package gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MemoryManagerActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SelectionListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.AlbumNameHelper;
import app.common.DateFormatter2;
import app.common.TipHelper;
import app.ids.ResourceIds;
import app.ids.StringRes;

import app.util.FileUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import loader.ImageLoader;
import widget.ImageCellView;

public class ImageSelectAdapter extends HeaderAdapter implements SelectionListener, SlidingSelectLayout.OnSlideSelectListener {
    private final BaseActivity activity;
    private final GroupEntity group;
    private final List<ImageEntity> images = new ArrayList<>();
    private final SelectionManager selectManager;
    private SlidingSelectLayout selectLayout;
    private RecyclerView recyclerView;

    /**
     * Turns select mode on if needed, then either empties the selection or makes it the whole
     * list.
     */
    public void setAllChecked(boolean allChecked) {
        if (!selectManager.isSelectMode()) {
            selectManager.setSelectMode(true);
        }
        if (!allChecked) {
            selectManager.clearSelected();
        } else {
            selectManager.replaceSelected(images);
        }
        refreshChecks();
    }

    /**
     * A linear scan using equals that returns the first matching index, or -1 when nothing
     * matches, including for an empty list.
     */
    public int indexOfImage(ImageEntity imageEntity) {
        int index = -1;
        for (ImageEntity entity : images) {
            index++;
            if (entity.equals(imageEntity)) {
                return index;
            }
        }
        return -1;
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    /**
     * Counts only entries whose isImage is true, so videos and other media are left out.
     */
    public int countImages() {
        int count = 0;
        for (ImageEntity entity : images) {
            if (entity.isImage()) {
                count++;
            }
        }
        return count;
    }

    public SelectionManager getSelectManager() {
        return selectManager;
    }

    public void refreshChecks() {
        // Rebinds every row with the "check" payload, which bindHolder turns into a state refresh
        // without reloading images.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    protected int getDataCount() {
        return images.size();
    }

    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        ImageHolder imageHolder = (ImageHolder) holder;
        // Only a bind with no payload reloads the image; refreshState runs on every bind.
        if (payloads == null || payloads.isEmpty()) {
            imageHolder.bindImage(images.get(position));
        }
        imageHolder.refreshState();
    }

    public void releaseHolder(HeaderViewHolder holder) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.clear(activity, imageHolder.cell);
        }
    }

    /**
     * Copies the entries. In select mode the selection is then retained against the new list
     * before every row rebinds.
     */
    public void setImages(List<ImageEntity> images) {
        this.images.clear();
        this.images.addAll(images);
        if (selectManager.isSelectMode()) {
            selectManager.retainSelected(images);
        }
        notifyDataSetChanged();
    }

    /**
     * Enters select mode and makes the whole list the selection in one step.
     */
    public void selectAll() {
        selectManager.setSelectMode(true);
        selectManager.replaceSelected(images);
        refreshChecks();
    }

    public void clearSelection() {
        selectManager.setSelectMode(false);
        refreshChecks();
    }

    /**
     * Drag state shared by onSlideStart and onSlideSelect: the row where the drag began, the state
     * the drag applies, and whether a long press has just selected the anchor.
     */
    private int anchorPosition;
    private boolean anchorChecked = false;
    private boolean autoScroll;

    @Override
    public void onSlideSelect(int fromPosition, int toPosition) {
        if (!selectManager.isSelectMode()) {
            return;
        }
        // Only laid-out rows are updated; off-screen rows inside the range are skipped.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int start = Math.min(fromPosition, toPosition);
        int end = Math.max(fromPosition, toPosition);
        for (int position = start; position <= end; position++) {
            boolean checked;
            // Rows on the far side of the anchor from the drag direction get the opposite state.
            // With anchor 5, anchorChecked false and a backward range of 8 down to 2, rows 6 to 8
            // become checked and rows 2 to 5 become unchecked.
            if (position < anchorPosition && fromPosition < toPosition) {
                checked = !anchorChecked;
            } else if (position > anchorPosition && fromPosition > toPosition) {
                checked = !anchorChecked;
            } else {
                checked = anchorChecked;
            }
            // A long press has already selected the anchor, so the drag leaves that row alone.
            if (autoScroll && position == anchorPosition) {
                continue;
            }
            View view = layoutManager.findViewByPosition(position);
            if (view == null) {
                continue;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof ImageHolder) {
                ((ImageHolder) holder).setChecked(checked);
            }
        }
    }

    @Override
    public void onSlideEnd() {

    }

    @Override
    public void onSlideStart(int downPosition) {
        // Each drag resets autoScroll and applies the opposite of the pressed cell's current
        // check. If that row is not laid out, anchorChecked keeps its last value.
        autoScroll = false;
        anchorPosition = downPosition;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View view = layoutManager.findViewByPosition(downPosition);
        if (view == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder instanceof ImageHolder) {
            anchorChecked = !((ImageHolder) holder).cell.isSelected();
        }
    }

    @Override
    public void onSlideTo(int position) {
    }

    @Override
    public String getScrollLabel(int position) {
        // Returns the row's date text, or an empty string when the date is empty or the list is
        // empty. For a non-empty list, position must be within range.
        if (!images.isEmpty()) {
            String date = images.get(position).getDateText();
            if (TextUtils.isEmpty(date)) {
                return "";
            } else {
                return date;
            }
        }
        return "";
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(new ImageCellView(parent.getContext()));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((HeaderViewHolder) holder);
    }

    public ImageSelectAdapter(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        selectManager = new SelectionManager();
    }

    /**
     * At least one argument must be non-null: without recyclerView, the list is found inside
     * selectLayout by resource id. Passing selectLayout also registers this adapter for drag
     * callbacks and hands the layout to the selection manager.
     */
    public void bindLayout(SlidingSelectLayout selectLayout, RecyclerView recyclerView) {
        if (selectLayout != null) {
            this.selectLayout = selectLayout;
            this.selectLayout.setOnSlideSelectListener(this);
            this.selectManager.setSlidingLayout(this.selectLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = (RecyclerView) this.selectLayout.findViewById(ResourceIds.recyclerView);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    private class ImageHolder extends HeaderViewHolder implements ImageCellView.ImageCellListener {
        ImageCellView cell;
        ImageEntity image;

        ImageHolder(View itemView) {
            super(itemView);
            this.cell = (ImageCellView) itemView;
            cell.setListener(this);
        }

        @Override
        public void onLongPress(boolean pressed) {
            cell.startClickAnim();
            if (!selectManager.isSelectMode()) {
                selectManager.setSelectMode(true);
                autoScroll = true;
                selectManager.setSelected(image, true);
                refreshChecks();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> getAdapter().recyclerView.smoothScrollToPosition(position), 500);
                }
            }
        }

        @Override
        public void onItemClick(boolean slide) {
            cell.startClickAnim();
            // In select mode with slide set, a tap toggles the cell's check instead of opening a
            // preview.
            if (selectManager.isSelectMode() && slide) {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                setChecked(!cell.isSelected());
            } else {
                if (selectManager.isSelectMode()) {
                    // In a MemoryManagerActivity the preview also receives the group; both
                    // branches start at the tapped row's adapter position.
                    if (activity instanceof MemoryManagerActivity) {
                        ((BasePreviewActivity) activity).showPreviewAt(images, getAdapterPosition(), selectManager, group);
                    } else {
                        ((BasePreviewActivity) activity).showPreviewAt(images, getAdapterPosition(), selectManager);
                    }
                } else {
                    // Outside select mode, an empty path or a missing file shows a tip instead of
                    // opening the preview.
                    if (TextUtils.isEmpty(image.getPath()) || !FileUtils.exists(image.getPath())) {
                        TipHelper.showBottomTip(activity, StringRes.fileNotFound);
                        return;
                    }
                    ((BasePreviewActivity) activity).showPreview(images, getAdapterPosition(), group);
                }
            }
        }

        void bindImage(ImageEntity image) {
            this.image = image;
            ImageLoader.load(activity, image, cell);
            // Non-image entries show their duration. Images clear the text so a recycled cell does
            // not keep an old value.
            if (!image.isImage()) {
                cell.setInfoText(DateFormatter2.formatDuration(image.getDuration()));
            } else {
                cell.setInfoText("");
            }
            cell.setBadgeVisible(AlbumNameHelper.hasBadge(image));
            refreshState();
        }

        void setChecked(boolean checked) {
            // In a MemoryManagerActivity, unchecking the image whose path equals the group's cover
            // path is refused with a toast and leaves the selection unchanged. The image's path
            // must be non-null on this check.
            if (!checked && activity instanceof MemoryManagerActivity && image.getPath().equals(group.getCoverPath())) {
                ToastUtils.show(activity, StringRes.coverCannotDeselect);
                return;
            }
            selectManager.setSelected(image, checked);
            cell.setSelected(checked);
            // Sends the "check" payload to this row, so it is rebound through refreshState only.
            notifyItemChanged(getAdapterPosition(), "check");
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

        private ImageSelectAdapter getAdapter() {
            return ImageSelectAdapter.this;
        }
    }
}

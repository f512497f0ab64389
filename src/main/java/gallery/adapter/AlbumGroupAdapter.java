/*
 * Shows images, albums and folders as one RecyclerView grid of three sections, each under its own
 * header row. The images section uses ImageHolder and the album and folder sections, which both
 * hold GroupEntity entries, use AlbumGroupHolder and FolderGroupHolder. setData copies the lists,
 * and rebuildSections decides how many entries of each section to show and where each header sits.
 * getDataCount, getItemViewType and every holder's getDataPosition are derived from those header
 * positions, so the sections must be rebuilt whenever the lists or the show-all flags change. Each
 * section has its own selector, and a long press starts a select mode only when no selector is in
 * one; while one is active, the other sections are dimmed. Drag selection arrives through the
 * SlidingSelectLayout callbacks and writes only to the image selector.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.album.AlbumSelection;
import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.AlbumNameHelper;
import app.common.AppConfig;
import app.common.CountFormatter;
import app.common.DateFormatter2;
import app.common.ViewUtils;
import app.event.MainThreadEventBus;
import app.event.SearchTextSaveEvent;
import app.grid.ItemSizeProvider;
import app.ids.DrawableIds;
import res.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StringRes;
import loader.ImageLoader;
import app.util.FileUtils;
import widget.ImageCellView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the row size source for the grid through getItemSize, and as the slide listener of
 * the layout passed to attachViews.
 */
public class AlbumGroupAdapter extends HeaderAdapter implements SlidingSelectLayout.OnSlideSelectListener, ItemSizeProvider {
    private final BaseGalleryActivity activity;

    /**
     * Selections for the album and folder sections; unlike firstSelector, these are never
     * connected to the sliding layout.
     */
    private final AlbumSelection secondSelector, thirdSelector;
    /**
     * Each section keeps its full list, which the holders index into, and the shown list, whose
     * size fixes the positions. The shown list is always a leading sublist of the full one, so a
     * data position inside the shown range maps to the same index in both.
     */
    private final List firstAllItems = new ArrayList<>(), firstShownItems = new ArrayList<>();
    private final List secondAllItems = new ArrayList<>(), secondShownItems = new ArrayList<>();
    private final List thirdAllItems = new ArrayList<>(), thirdShownItems = new ArrayList<>();
    private final SelectionManager firstSelector;
    private final GroupEntity group;
    private SlidingSelectLayout selectLayout;
    /**
     * Adapter positions of the three header rows, or -1 when that section shows nothing;
     * rebuildSections is the only place that sets them.
     */
    private int firstHeaderPos = -1, secondHeaderPos = -1, thirdHeaderPos = -1;
    private RecyclerView recyclerView;
    /**
     * Position where the current drag started; pressedSelected is the value the drag writes, which
     * is the opposite of the pressed image's state when the drag began.
     */
    private int dragStartPos;
    /**
     * When true, a section shows its whole list instead of the preview slice; the header action
     * toggles it.
     */
    private boolean firstLimited, secondLimited, thirdLimited;
    private boolean pressedSelected = false;
    /**
     * Set by a long press on an image and cleared by the next onSlideStart; while it is set,
     * onSlideSelect skips dragStartPos.
     */
    private boolean rangeSelecting;

    public AlbumGroupAdapter(BaseGalleryActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        firstSelector = new SelectionManager();
        secondSelector = new AlbumSelection();
        thirdSelector = new AlbumSelection();
        // Ids are the adapter positions (see getItemId), so an id names a slot, not an item.
        setHasStableIds(true);
    }

    // Each section shows a preview slice unless its header has been expanded.
    private void rebuildSections() {
        // Starts from empty shown lists and no headers, then lays the sections out in order, each
        // header right after the previous shown section. Example: with 4 columns the image preview
        // is 12; with 20 images and firstLimited false, 12 are shown, the first header is 0 and
        // the second is 13.
        firstShownItems.clear();
        secondShownItems.clear();
        thirdShownItems.clear();
        firstHeaderPos = -1;
        secondHeaderPos = -1;
        thirdHeaderPos = -1;
        int max = ViewConfig.getInstance().getColumnCount() * 3;
        if (firstLimited || firstAllItems.size() <= max) {
            firstShownItems.addAll(firstAllItems);
        } else {
            firstShownItems.addAll(firstAllItems.subList(0, max));
        }
        if (!firstShownItems.isEmpty()) {
            firstHeaderPos = 0;
        }

        // The album and folder sections use getViewMode as their preview size, the same count
        // getItemSize divides the width by for group rows.
        int max2 = ViewConfig.getInstance().getViewMode();
        if (secondLimited || secondAllItems.size() <= max2) {
            secondShownItems.addAll(secondAllItems);
        } else {
            secondShownItems.addAll(secondAllItems.subList(0, max2));
        }
        if (!secondShownItems.isEmpty()) {
            // The album header follows the image header plus its shown images; with no images
            // shown it moves to position 0.
            if (firstHeaderPos == 0) {
                secondHeaderPos = firstShownItems.size() + 1;
            } else {
                secondHeaderPos = 0;
            }
        }

        if (thirdLimited || thirdAllItems.size() <= max2) {
            thirdShownItems.addAll(thirdAllItems);
        } else {
            thirdShownItems.addAll(thirdAllItems.subList(0, max2));
        }
        if (!thirdShownItems.isEmpty()) {
            // The folder header follows whichever earlier section exists, and falls back to 0 when
            // both are empty.
            if (secondHeaderPos >= 0) {
                thirdHeaderPos = secondHeaderPos + secondShownItems.size() + 1;
            } else if (firstHeaderPos >= 0) {
                thirdHeaderPos = firstHeaderPos + firstShownItems.size() + 1;
            } else {
                thirdHeaderPos = 0;
            }
        }
    }

    /**
     * selectLayout may be null only if one was attached before, because a null recyclerView is
     * looked up by id inside the stored layout.
     */
    public void attachViews(SlidingSelectLayout selectLayout, RecyclerView recyclerView) {
        if (null != selectLayout) {
            this.selectLayout = selectLayout;
            this.selectLayout.setOnSlideSelectListener(this);
            firstSelector.setSlidingLayout(selectLayout);
        }
        if (null == recyclerView) {
            this.recyclerView = this.selectLayout.findViewById(ResourceIds.recyclerView);
        } else {
            this.recyclerView = recyclerView;
        }
    }


    /**
     * Acts on whichever selector is in select mode, checked in image, album, folder order.
     * Selecting all covers the full lists, not just the shown slices. With no select mode active,
     * it only refreshes the check states.
     */
    public void setAllSelected(boolean selected) {
        if (firstSelector.isSelectMode()) {
            if (selected) {
                firstSelector.replaceSelected(firstAllItems);
            } else {
                firstSelector.clearSelected();
            }
        } else if (secondSelector.isSelectMode()) {
            if (selected) {
                secondSelector.setSelectedAll(secondAllItems, true);
            } else {
                secondSelector.clearSelected();
            }
        } else if (thirdSelector.isSelectMode()) {
            if (selected) {
                thirdSelector.setSelectedAll(thirdAllItems, true);
            } else {
                thirdSelector.clearSelected();
            }
        }
        notifyChecksChanged();
    }

    public void clearAllItems() {
        // Only the image and album lists are cleared here, and the header positions are rebuilt
        // from what remains.
        firstAllItems.clear();
        firstShownItems.clear();
        secondAllItems.clear();
        secondShownItems.clear();
        rebuildSections();
        notifyDataSetChanged();
    }

    public AlbumSelection getSecondSelector() {
        return secondSelector;
    }

    public int getSecondCount() {
        return secondAllItems.size();
    }

    public int getFirstCount() {
        return firstAllItems.size();
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass rebuildSections and the
     * notify calls.
     */
    public List getFirstAllItems() {
        return this.firstAllItems;
    }

    public int getThirdCount() {
        return thirdAllItems.size();
    }

    /**
     * Gives the adapter position of img within the shown image slice, adding 1 for the image
     * header, which exists whenever that slice has an entry. An image beyond the preview gives -1,
     * the same as one that is absent. Example: the third shown image returns 3.
     */
    public int indexOfImage(ImageEntity img) {
        int idx = -1;
        for (Object item : firstShownItems) {
            idx++;
            if (item.equals(img)) {
                return idx + 1;
            }
        }
        return -1;
    }

    public AlbumSelection getThirdSelector() {
        return thirdSelector;
    }

    public SelectionManager getFirstSelector() {
        return firstSelector;
    }

    /**
     * Returns the folder selector's items while it is selecting, and otherwise the album
     * selector's items, whether or not that one is selecting. Image selection is read through
     * getFirstSelector.
     */
    public List getSelectedItems() {
        return thirdSelector.isSelectMode() ? thirdSelector.getSelected() : secondSelector.getSelected();
    }

    /**
     * True for album rows: after the album header and, when a folder header exists, before it.
     * Example: headers at 0, 13 and 17 make positions 14 to 16 album rows.
     */
    public boolean isSecondSection(int pos) {
        return (thirdHeaderPos < 0 && secondHeaderPos >= 0 && pos > secondHeaderPos)
                || (thirdHeaderPos > 0 && secondHeaderPos >= 0 && pos > secondHeaderPos && pos < thirdHeaderPos);
    }

    public boolean isHeader(int pos) {
        return pos == firstHeaderPos || pos == secondHeaderPos || pos == thirdHeaderPos;
    }

    /**
     * Every position after the folder header is a folder row, since that section comes last.
     */
    public boolean isThirdSection(int pos) {
        return thirdHeaderPos >= 0 && pos > thirdHeaderPos;
    }

    /**
     * Rebinds every row with the "check" payload. bindHolder then skips the full rebind of image
     * cells, but group and header rows still rebind completely.
     */
    public void notifyChecksChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Cancels the image load of a recycled image cell; group rows keep their cover and its tag.
     */
    public void unbindHolder(HeaderAdapter.HeaderViewHolder holder) {
        if (holder instanceof ImageHolder) {
            ImageHolder vh = (ImageHolder) holder;
            ImageLoader.clear(activity, vh.imageView);
        }
    }

    /**
     * Runs only in image select mode and covers every position from startPos to endPos, in either
     * drag direction. Cells take pressedSelected, except those on the far side of dragStartPos
     * from the drag direction, which take its opposite. Example: dragStartPos 5, pressedSelected
     * true, startPos 3, endPos 8 clears 3 and 4 and selects 5 to 8. Only rows with a laid-out
     * image view change, through setChecked.
     */
    @Override
    public void onSlideSelect(int startPos, int endPos) {
        if (!firstSelector.isSelectMode()) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) return;

        int min = Math.min(startPos, endPos);
        int max = Math.max(startPos, endPos);
        for (int i = min; i <= max; i++) {
            boolean selected;
            if (i < dragStartPos && startPos < endPos) {
                selected = !pressedSelected;
            } else if (i > dragStartPos && startPos > endPos) {
                selected = !pressedSelected;
            } else {
                selected = pressedSelected;
            }
            // The start cell is left untouched while rangeSelecting is set.
            if (rangeSelecting && i == dragStartPos) continue;
            View itemView = lm.findViewByPosition(i);
            if (itemView != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(itemView);
                if (vh instanceof ImageHolder) {
                    ((ImageHolder) vh).setChecked(selected);
                }
            }
        }
    }

    /**
     * Copies the elements into the adapter's own lists, so later changes to the caller's lists are
     * not seen. Each selector's retainSelected gets the new list before the sections are rebuilt.
     * The show-all flags are kept.
     */
    public void setData(List first, List second, List third) {
        this.firstAllItems.clear();
        this.firstAllItems.addAll(first);
        this.secondAllItems.clear();
        this.secondAllItems.addAll(second);
        this.thirdAllItems.clear();
        this.thirdAllItems.addAll(third);

        firstSelector.retainSelected(first);
        secondSelector.retainSelected(second);
        thirdSelector.retainSelected(third);

        rebuildSections();
        notifyDataSetChanged();
    }

    /**
     * Nothing to do when a drag ends.
     */
    @Override
    public void onSlideEnd() {
    }

    /**
     * The check refresh makes the album rows drop their checks and the other sections lose their
     * dimming.
     */
    public void cancelSecondSelect() {
        secondSelector.setSelectMode(false);
        notifyChecksChanged();
    }

    /**
     * Records where the drag began and picks its write value as the inverse of that cell's current
     * state: dragging from a selected image clears and dragging from an unselected one selects. If
     * no image cell is laid out there, pressedSelected keeps its previous value.
     */
    @Override
    public void onSlideStart(int pos) {
        rangeSelecting = false;
        dragStartPos = pos;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View view = layoutManager.findViewByPosition(pos);
        if (view == null) {
            return;
        }
        RecyclerView.ViewHolder view1 = recyclerView.getChildViewHolder(view);
        if (view1 instanceof ImageHolder) {
            pressedSelected = !((ImageHolder) view1).imageView.isSelected();
        }
    }

    public void cancelThirdSelect() {
        thirdSelector.setSelectMode(false);
        notifyChecksChanged();
    }

    public void cancelFirstSelect() {
        firstSelector.setSelectMode(false);
        notifyChecksChanged();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * View types are 1, 3 and 5 for the image, album and folder headers, 4 for album rows, 6 for
     * folder rows and 2 for everything else, which is the image rows. createItemHolder,
     * getItemSize and HeaderHolder depend on these numbers.
     */
    @Override
    public int getItemViewType(int pos) {
        if (pos == firstHeaderPos) return 1;
        if (pos == secondHeaderPos) return 3;
        // isSecondSection can be tested before the folder header because it requires pos <
        // thirdHeaderPos and so never matches that header.
        if (isSecondSection(pos)) return 4;
        if (pos == thirdHeaderPos) return 5;
        if (isThirdSection(pos)) return 6;
        return 2;
    }

    /**
     * Estimates a row's height for a view type without binding it. Headers measure an inflated
     * header layout. Group rows add a thumbnail side of width / getViewMode to the measured group
     * layout. Image rows are width / column count. Example: width 1080 with 4 columns gives 270.
     */
    @Override
    public int getItemSize(RecyclerView parent, int viewType) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (viewType == 1 || viewType == 3 || viewType == 5) {
            View itemView = activity.getLayoutInflater().inflate(LayoutIds.sectionHeader, null);
            itemView.measure(widthSpec, heightSpec);
            return itemView.getMeasuredHeight();
        } else if (viewType == 4 || viewType == 6) {
            View itemView = activity.getLayoutInflater().inflate(LayoutIds.groupItem, null);
            itemView.measure(widthSpec, heightSpec);
            int headerHeight = itemView.getMeasuredHeight();
            int rawItemWidth = parent.getWidth() / ViewConfig.getInstance().getViewMode();
            return rawItemWidth + headerHeight;
        }
        return parent.getWidth() / ViewConfig.getInstance().getColumnCount();
    }

    @Override
    public void onSlideTo(int pos) {
    }

    /**
     * Header count plus shown items, matching the positions rebuildSections assigned.
     * firstHeaderPos can only be 0 or -1, so the first check is the same as >= 0.
     */
    @Override
    protected int getDataCount() {
        int count = 0;
        if (firstHeaderPos == 0) count++;
        if (secondHeaderPos >= 0) count++;
        if (thirdHeaderPos >= 0) count++;
        count += firstShownItems.size() + secondShownItems.size() + thirdShownItems.size();
        return count;
    }

    /**
     * Empty payloads mean a full bind, which reloads the image; a "check" payload only refreshes
     * selection state on image cells.
     */
    @Override
    public void bindHolder(HeaderAdapter.HeaderViewHolder holder, int pos, List payloads) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).refreshHeader();
        } else if (holder instanceof ImageHolder) {
            ImageHolder vh = (ImageHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                vh.bind();
            }
            vh.updateSelection();
        } else if (holder instanceof AlbumGroupHolder) {
            ((AlbumGroupHolder) holder).bind();
        } else if (holder instanceof FolderGroupHolder) {
            ((FolderGroupHolder) holder).bind();
        }
    }

    /**
     * Passes the recycled row to unbindHolder so an image cell's pending load is cleared.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        unbindHolder((HeaderAdapter.HeaderViewHolder) holder);
    }

    /**
     * Layouts are inflated without a parent; image rows use an ImageCellView built in code instead
     * of a layout.
     */
    @Override
    public HeaderAdapter.HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 1 || viewType == 3 || viewType == 5) {
            View headerView = activity.getLayoutInflater().inflate(LayoutIds.sectionHeader, null);
            return new HeaderHolder(headerView, viewType);
        } else if (viewType == 4) {
            View cellView = activity.getLayoutInflater().inflate(LayoutIds.groupItem, null);
            return new AlbumGroupHolder(cellView);
        } else if (viewType == 6) {
            View cellView = activity.getLayoutInflater().inflate(LayoutIds.groupItem, null);
            return new FolderGroupHolder(cellView);
        }
        ImageCellView cellView = new ImageCellView(parent.getContext());
        return new ImageHolder(cellView);
    }

    /**
     * Row for the folder section: shows a GroupEntity cover, name and count, opens the group on
     * click and runs its own select mode on long click.
     */
    private class FolderGroupHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView countView, nameView;
        GroupEntity group;
        ColorImageView colorCheck;
        ImageView checkIcon;
        ClickAnimImageView thumbView;

        FolderGroupHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds.groupThumb);
            checkIcon = itemView.findViewById(ResourceIds.groupCheckIcon);
            colorCheck = itemView.findViewById(ResourceIds.groupColorCheck);
            colorCheck.setBorderView(itemView.findViewById(ResourceIds.groupCheckBorder));
            nameView = itemView.findViewById(ResourceIds.groupName);
            countView = itemView.findViewById(ResourceIds.groupCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Indexes the full folder list with the data position, and the early return guards
         * positions past its end. The cover reloads only when path plus orientation differs from
         * the tag left by the last load, so rebinding for check changes does not fetch it again.
         */
        public void bind() {
            int dataPos = getDataPosition();
            if (dataPos >= thirdAllItems.size()) {
                return;
            }
            group = (GroupEntity) thirdAllItems.get(dataPos);
            String key = group.getPath() + "-" + group.getOrientation();
            if (!key.equals(thumbView.getTag())) {
                ImageLoader.loadAlbumCover(activity, group, thumbView);
                thumbView.setTag(key);
            }
            countView.setText(CountFormatter.format(group.getCount()));
            nameView.setText(group.getBucketName());
            updateSelection();
        }

        /**
         * Ignored while images or albums are being selected. Outside select mode it posts a
         * SearchTextSaveEvent and opens the group. In select mode it toggles the check, reading
         * the current state from the row's selected flag, which updateSelection keeps equal to the
         * selector's.
         */
        @Override
        public void onClick(View view) {
            if (firstSelector.isSelectMode() || secondSelector.isSelectMode()) {
                return;
            }
            thumbView.startClickAnim();
            MainThreadEventBus.getInstance().post(SearchTextSaveEvent.create());
            if (!thirdSelector.isSelectMode()) {
                AlbumImageActivity.start(activity, group);
                return;
            }
            int pos = getAdapterPosition();
            if (recyclerView != null && pos >= 0) {
                recyclerView.smoothScrollToPosition(pos);
            }
            boolean sel = !view.isSelected();
            thirdSelector.setSelected(group, sel);
            notifyChecksChanged();
        }

        /**
         * Always consumes the long press. It starts folder select mode only when no section is
         * selecting, selects this group and scrolls to the row after a 500 ms delay.
         */
        @Override
        public boolean onLongClick(View view) {
            thumbView.startClickAnim();
            if (firstSelector.isSelectMode() || secondSelector.isSelectMode() || thirdSelector.isSelectMode()) {
                return true;
            }
            thirdSelector.setSelectMode(true);
            thirdSelector.setSelected(group, true);
            notifyChecksChanged();
            int dataPos = getAdapterPosition();
            if (recyclerView != null && dataPos >= 0) {
                recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(dataPos), 500L);
            }
            return true;
        }

        /**
         * Subtracts this row's header and every earlier header with its shown items. Example: 12
         * images and 3 albums shown put the folder header at 17, so adapter position 19 gives 19 -
         * (1 + 13 + 4) = 1.
         */
        int getDataPosition() {
            int offset = 1;
            if (firstHeaderPos >= 0) {
                offset += firstShownItems.size() + 1;
            }
            if (secondHeaderPos >= 0) {
                offset += secondShownItems.size() + 1;
            }
            return getAdapterPosition() - offset;
        }

        /**
         * Dims the row to 0.2 alpha and hides the check while images or albums are being selected;
         * otherwise it shows the check state only during folder select mode.
         */
        void updateSelection() {
            if (firstSelector.isSelectMode() || secondSelector.isSelectMode()) {
                ViewUtils.setAlphaRecursive(itemView, 0.2f);
                colorCheck.setVisibility(View.GONE);
                return;
            }
            ViewUtils.setAlphaRecursive(itemView, 1.0f);
            if (thirdSelector.isSelectMode()) {
                colorCheck.setVisibility(View.VISIBLE);
                boolean selected = thirdSelector.isSelected(group);
                checkIcon.setVisibility(View.VISIBLE);
                checkIcon.setImageResource(selected ? DrawableIds.checkSelected : DrawableIds.checkUnselected);
                colorCheck.setSelected(selected);
                colorCheck.setChecked(selected);
                itemView.setSelected(selected);
            } else {
                checkIcon.setVisibility(View.GONE);
                colorCheck.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Image cell for the first section; the ImageCellView reports taps and long presses back
     * through this listener.
     */
    private class ImageHolder extends HeaderAdapter.HeaderViewHolder implements ImageCellView.ImageCellListener {
        ImageCellView imageView;
        ImageEntity image;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageCellView) itemView;
            imageView.setListener(this);
        }

        /**
         * Enters image select mode only when no section is selecting, selects this image and sets
         * rangeSelecting; the scroll waits 500 ms.
         */
        @Override
        public void onLongPress(boolean selected) {
            imageView.startClickAnim();
            if (secondSelector.isSelectMode() || firstSelector.isSelectMode() || thirdSelector.isSelectMode()) {
                return;
            }
            firstSelector.setSelectMode(true);
            rangeSelecting = true;
            firstSelector.setSelected(image, true);
            notifyChecksChanged();
            int dataPos = getAdapterPosition();
            if (recyclerView != null && dataPos >= 0) {
                recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(dataPos), 500L);
            }
        }

        /**
         * Here the boolean parameter hides the image field. In select mode, true toggles the check
         * and false opens the preview at this item with the selector passed along. Outside select
         * mode it posts a SearchTextSaveEvent and opens the preview for the group. The activity
         * must be a BasePreviewActivity for the casts to succeed.
         */
        @Override
        public void onItemClick(boolean image) {
            if (secondSelector.isSelectMode() || thirdSelector.isSelectMode()) {
                return;
            }
            imageView.startClickAnim();
            if (firstSelector.isSelectMode() && image) {
                int pos = ImageHolder.this.getAdapterPosition();
                if (recyclerView != null && pos >= 0) {
                    recyclerView.smoothScrollToPosition(pos);
                }
                setChecked(!imageView.isSelected());
                return;
            }
            if (firstSelector.isSelectMode()) {
                ((BasePreviewActivity) activity).showPreviewAt(firstAllItems, getDataPosition(), firstSelector);
                return;
            }
            MainThreadEventBus.getInstance().post(SearchTextSaveEvent.create());
            ((BasePreviewActivity) activity).showPreview(firstAllItems, getDataPosition(), group);
        }

        /**
         * Binds the image at its data position in the full list. Entries that are not images show
         * their formatted duration as info text; images show an empty one.
         */
        void bind() {
            int dataPos = getDataPosition();
            if (dataPos >= firstAllItems.size()) {
                return;
            }
            image = (ImageEntity) firstAllItems.get(dataPos);
            ImageLoader.loadImage(activity, image, imageView);
            if (image.isImage()) {
                imageView.setInfoText("");
            } else {
                imageView.setInfoText(DateFormatter2.format(image.getDuration()));
            }
            imageView.setLabel(AlbumNameHelper.getAlbumName(image));
            updateSelection();
        }

        /**
         * Writes the choice to the selector and the view at once, then rebinds only this row with
         * the "check" payload.
         */
        void setChecked(boolean selected) {
            firstSelector.setSelected(image, selected);
            imageView.setSelected(selected);
            notifyItemChanged(getAdapterPosition(), "check");
        }

        /**
         * Only the image header can come before an image, so the data position is the adapter
         * position minus one.
         */
        int getDataPosition() {
            if (firstHeaderPos >= 0) return getAdapterPosition() - 1;
            return getAdapterPosition();
        }

        /**
         * Info text is shown only with fewer than 5 columns. Checks appear only in image select
         * mode; outside it the cell's selected flag is forced off, so a reused cell carries no
         * stale check.
         */
        void updateSelection() {
            imageView.setInfoVisible(ViewConfig.getInstance().getColumnCount() < 5);
            if (secondSelector.isSelectMode() || thirdSelector.isSelectMode()) {
                ViewUtils.setAlphaRecursive(itemView, 0.2f);
                imageView.setCheckVisible(false);
            } else {
                ViewUtils.setAlphaRecursive(itemView, 1.0f);
                if (firstSelector.isSelectMode()) {
                    imageView.setCheckVisible(true);
                    boolean selected = firstSelector.isSelected(image);
                    imageView.setSelected(selected);
                } else {
                    imageView.setCheckVisible(false);
                    imageView.setSelected(false);
                }
            }
        }
    }

    /**
     * Row for the album section. It follows the same steps as FolderGroupHolder with the album
     * selector, and also shows the motion icon.
     */
    private class AlbumGroupHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView countView, nameView;
        GroupEntity group;
        ColorImageView colorCheck;
        ImageView checkIcon, motionIcon;
        ClickAnimImageView thumbView;

        AlbumGroupHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds.groupThumb);
            checkIcon = itemView.findViewById(ResourceIds.groupCheckIcon);
            colorCheck = itemView.findViewById(ResourceIds.groupColorCheck);
            colorCheck.setBorderView(itemView.findViewById(ResourceIds.groupCheckBorder));
            motionIcon = itemView.findViewById(ResourceIds.groupMotionIcon);
            nameView = itemView.findViewById(ResourceIds.groupName);
            countView = itemView.findViewById(ResourceIds.groupCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Uses the same cover caching as the folder row, keyed by path and orientation, over the
         * full album list.
         */
        public void bind() {
            int dataPos = getDataPosition();
            if (dataPos >= secondAllItems.size()) {
                return;
            }
            group = (GroupEntity) secondAllItems.get(dataPos);
            String key = group.getPath() + "-" + group.getOrientation();
            if (!key.equals(thumbView.getTag())) {
                ImageLoader.loadAlbumCover(activity, group, thumbView);
                thumbView.setTag(key);
            }
            countView.setText(CountFormatter.format(group.getCount()));
            nameView.setText(group.getBucketName());
            updateSelection();
        }

        @Override
        public void onClick(View view) {
            if (firstSelector.isSelectMode() || thirdSelector.isSelectMode()) {
                return;
            }
            thumbView.startClickAnim();
            MainThreadEventBus.getInstance().post(SearchTextSaveEvent.create());
            if (!secondSelector.isSelectMode()) {
                AlbumImageActivity.start(activity, group);
                return;
            }
            int pos = getAdapterPosition();
            if (recyclerView != null && pos >= 0) {
                recyclerView.smoothScrollToPosition(pos);
            }
            boolean sel = !view.isSelected();
            secondSelector.setSelected(group, sel);
            notifyChecksChanged();
        }

        /**
         * Same rule as the folder row: the long press is always consumed, and album select mode
         * starts only when no section is selecting.
         */
        @Override
        public boolean onLongClick(View view) {
            thumbView.startClickAnim();
            if (!firstSelector.isSelectMode() && !secondSelector.isSelectMode() && !thirdSelector.isSelectMode()) {
                secondSelector.setSelectMode(true);
                secondSelector.setSelected(group, true);
                notifyChecksChanged();
                int dataPos = getAdapterPosition();
                if (recyclerView != null && dataPos >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(dataPos), 500L);
                }
            }
            return true;
        }

        /**
         * Example: with 12 images shown the album header is 13, so adapter position 14 gives 14 -
         * (1 + 13) = 0.
         */
        int getDataPosition() {
            int offset = 1;
            if (firstHeaderPos >= 0) {
                offset += firstShownItems.size() + 1;
            }
            return getAdapterPosition() - offset;
        }

        /**
         * motionIcon is shown when AppConfig.showSdLogo is set and FileUtils.isSdCardPath accepts
         * the group path; it is updated even while the row is dimmed.
         */
        void updateSelection() {
            boolean motion = AppConfig.showSdLogo && FileUtils.isSdCardPath(group.getPath());
            motionIcon.setVisibility(motion ? View.VISIBLE : View.GONE);
            if (firstSelector.isSelectMode() || thirdSelector.isSelectMode()) {
                ViewUtils.setAlphaRecursive(itemView, 0.2f);
                colorCheck.setVisibility(View.GONE);
                return;
            }
            ViewUtils.setAlphaRecursive(itemView, 1.0f);
            if (secondSelector.isSelectMode()) {
                colorCheck.setVisibility(View.VISIBLE);
                boolean selected = secondSelector.isSelected(group);
                checkIcon.setVisibility(View.VISIBLE);
                checkIcon.setImageResource(selected ? DrawableIds.checkSelected : DrawableIds.checkUnselected);
                colorCheck.setSelected(selected);
                colorCheck.setChecked(selected);
                itemView.setSelected(selected);
            } else {
                checkIcon.setVisibility(View.GONE);
                colorCheck.setVisibility(View.GONE);
            }
        }
    }

    /**
     * headerType is the view type: 1 for images, 5 for folders, and any other value, in practice
     * 3, for albums.
     */
    private class HeaderHolder extends HeaderViewHolder implements View.OnClickListener {
        TextView actionView, countView, titleView;
        int headerType;

        public HeaderHolder(View itemView, int headerType) {
            super(itemView);
            this.headerType = headerType;
            this.titleView = itemView.findViewById(ResourceIds.headerTitle);
            this.countView = itemView.findViewById(ResourceIds.headerCount);
            if (headerType == 1) {
                this.titleView.setText(StringRes.imagesSectionTitle);
            } else if (headerType == 5) {
                this.titleView.setText(StringRes.foldersSectionTitle);
            } else {
                this.titleView.setText(StringRes.albumsSectionTitle);
            }
            this.actionView = itemView.findViewById(ResourceIds.headerAction);
            this.actionView.setOnClickListener(this);
        }

        /**
         * The count text uses the full list size, not the shown one. The action's alpha is set to
         * 0 when the full list fits the preview, so toggling would change nothing. Otherwise the
         * action is disabled and dimmed while a different section is selecting.
         */
        public void refreshHeader() {
            if (this.headerType == 1) {
                this.countView.setText(AlbumGroupAdapter.this.activity.getString(StringRes.itemCountFormat, new Object[]{Integer.valueOf(AlbumGroupAdapter.this.firstAllItems.size())}));
            } else if (this.headerType == 5) {
                this.countView.setText(AlbumGroupAdapter.this.activity.getString(StringRes.itemCountFormat, new Object[]{Integer.valueOf(AlbumGroupAdapter.this.thirdAllItems.size())}));
            } else {
                this.countView.setText(AlbumGroupAdapter.this.activity.getString(StringRes.itemCountFormat, new Object[]{Integer.valueOf(AlbumGroupAdapter.this.secondAllItems.size())}));
            }
            boolean showing = isShowingAll();
            this.actionView.setSelected(showing);
            this.actionView.setText(showing ? StringRes.showLess : StringRes.showAll);
            if ((this.headerType == 1 && AlbumGroupAdapter.this.firstAllItems.size() <= ViewConfig.getInstance().getColumnCount() * 3) || ((this.headerType == 3 && AlbumGroupAdapter.this.secondAllItems.size() <= ViewConfig.getInstance().getViewMode()) || (this.headerType == 5 && AlbumGroupAdapter.this.thirdAllItems.size() <= ViewConfig.getInstance().getViewMode()))) {
                this.actionView.setAlpha(0.0f);
            } else if ((this.headerType == 1 && (AlbumGroupAdapter.this.secondSelector.isSelectMode() || AlbumGroupAdapter.this.thirdSelector.isSelectMode())) || ((this.headerType == 3 && (AlbumGroupAdapter.this.firstSelector.isSelectMode() || AlbumGroupAdapter.this.thirdSelector.isSelectMode())) || (this.headerType == 5 && (AlbumGroupAdapter.this.secondSelector.isSelectMode() || AlbumGroupAdapter.this.firstSelector.isSelectMode())))) {
                this.actionView.setEnabled(false);
                this.actionView.setAlpha(0.2f);
            } else {
                this.actionView.setEnabled(true);
                this.actionView.setAlpha(1.0f);
            }
        }

        /**
         * Rebuilding moves every later header, so the whole data set is refreshed rather than one
         * range.
         */
        @Override
        public void onClick(View v) {
            // The section's flag means "show all". Toggling it flips the flag and changes the
            // label to offer the opposite.
            boolean showAll = !isShowingAll();
            this.actionView.setSelected(showAll);
            this.actionView.setText(showAll ? StringRes.showLess : StringRes.showAll);
            if (this.headerType == 1) {
                AlbumGroupAdapter.this.firstLimited = showAll;
            } else if (this.headerType == 5) {
                AlbumGroupAdapter.this.thirdLimited = showAll;
            } else {
                AlbumGroupAdapter.this.secondLimited = showAll;
            }
            AlbumGroupAdapter.this.rebuildSections();
            AlbumGroupAdapter.this.notifyDataSetChanged();
        }

        /**
         * Reads the show-all flag of this header's section.
         */
        private boolean isShowingAll() {
            if (this.headerType == 1) {
                return AlbumGroupAdapter.this.firstLimited;
            } else if (this.headerType == 5) {
                return AlbumGroupAdapter.this.thirdLimited;
            }
            return AlbumGroupAdapter.this.secondLimited;
        }
    }
}

/*
 * Shows a two-section grid in a RecyclerView: an optional album section (a header plus one row per
 * GroupEntity in items2), then an optional image section (a header plus one cell per ImageEntity
 * in imageList). Positions map onto the lists by fixed offsets: with n albums, position 0 is the
 * album header, 1..n are albums, n+1 is the image header and images start at n+2. Images are
 * selected through selectMode and albums through selectManager, and a long press on either kind
 * turns on both modes. Drag selection comes in through onSlideStart, which records the origin and
 * the target state, and onSlideSelect, which applies that state over a range of visible cells.
 */
package gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumSelection;
import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.AlbumNameHelper;
import app.common.CountFormatter;
import app.common.DateFormatter2;
import app.common.TipHelper;
import app.common.ViewUtils;
import app.ids.DimenRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import app.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import loader.ImageLoader;

import widget.ImageCellView;

public class ImageGroupAdapter extends SelectableAdapter {

    /**
     * Holds the ImageEntity objects of the image section, in display order; setItems replaces its
     * contents and bindSecondary, indexOfImage and the preview calls all index into it.
     */
    private final List imageList = new ArrayList();

    public ImageGroupAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.selectMode = new SelectionManager();
        this.selectManager = new AlbumSelection();
    }

    /**
     * Replaces both lists and rebinds everything. While a selection mode is on, each manager is
     * told to keep only entries still present in its new list, so selections of removed albums or
     * images are not carried over.
     */
    public void setItems(List items, List imageList) {
        items2.clear();
        items2.addAll(items);
        this.imageList.clear();
        this.imageList.addAll(imageList);
        if (selectMode.isSelectMode()) {
            selectMode.retainSelected(this.imageList);
        }
        if (selectManager.isSelectMode()) {
            selectManager.retainSelected(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createPrimaryHolder(ViewGroup parent, int viewType) {
        // Every primary holder is a section header, whatever the view type.
        View view = inflater.inflate(ResourceIdsGroupOne.itemSectionHeader, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createSecondaryHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 1 is an album row; any other secondary type becomes a square ImageCellView
        // built in code rather than inflated.
        if (viewType == 1) {
            holder = new GroupHolder(inflater.inflate(ResourceIdsGroupOne.itemAlbumGroup, parent, false));
        } else {
            holder = new ImageHolder(new ImageCellView(parent.getContext()));
        }
        return holder;
    }

    @Override
    public void bindPrimary(RecyclerView.ViewHolder holder, int position, List payloads) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        // Position 0 is the album header only when albums exist; any other header position, or
        // position 0 with no albums, is the image header.
        if (!items2.isEmpty() && position == 0) {
            headerHolder.titleView.setText(StringRes.sectionAlbums);
        } else {
            headerHolder.titleView.setText(StringRes.sectionImages);
        }
        // Headers are hidden when either section is empty, so a list with only albums or only
        // images shows no title at all.
        int visibility = (items2.isEmpty() || imageList.isEmpty()) ? View.GONE : View.VISIBLE;
        ViewUtils.setVisibilityRecursive(headerHolder.itemView, visibility);
        // The divider separates the image header from the album rows above it, so the header at
        // the top never shows one.
        headerHolder.dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindSecondary(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            // Album rows follow the album header at position 0, so album i sits at adapter
            // position i + 1.
            int realPosition = position - 1;
            // A non-empty payload, such as the "check" sent by setChecked, only refreshes the
            // check mark and skips reloading the cover.
            if (payloads != null && !payloads.isEmpty()) {
                groupHolder.updateCheck();
            } else {
                groupHolder.bindGroup((GroupEntity) items2.get(realPosition));
            }
        } else {
            ImageHolder imageHolder = (ImageHolder) holder;
            int realPosition = position - 1;
            if (!items2.isEmpty()) {
                // Skips the album header, the album rows and the image header. With 3 albums,
                // position 5 gives 5 - 1 - 3 - 1 = 0, the first image.
                realPosition = realPosition - items2.size() - 1;
            }
            if (payloads != null && !payloads.isEmpty()) {
                imageHolder.updateCheckState();
            } else {
                // Guards against a position past the end of imageList; the holder is then left
                // with whatever it showed before.
                if (realPosition < imageList.size()) {
                    imageHolder.bindImage((ImageEntity) imageList.get(realPosition));
                }
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears the thumbnail or image cell through ImageLoader when the holder is recycled;
        // header holders have no image to clear.
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            ImageLoader.clear(activity, groupHolder.thumbView);
        } else if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.clear(activity, imageHolder.selectableView);
        }
    }

    @Override
    public int getItemSize(RecyclerView recyclerView, int type) {
        if (isPrimaryType(type)) {
            // Type 3 sizes to 0 when there are no albums and type 2 when there are no images,
            // matching getItemCount, which leaves out the header of an empty section.
            if ((type == 3 && items2.isEmpty()) || (type == 2 && imageList.isEmpty())) {
                return 0;
            }
            int decorationHeight = 0;
            // Header height adds the top and bottom decoration of the first attached child, if
            // any, to the header dimension; with no children the decoration counts as 0.
            if (recyclerView.getChildCount() > 0) {
                View child = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (child != null && layoutManager != null) {
                    decorationHeight = layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child);
                }
            }
            return (int) (activity.getResources().getDimension(DimenRes.sectionHeaderHeight) + decorationHeight);
        } else if (type == 1) {
            // Measures a freshly inflated album row with unspecified specs to learn the height of
            // its text below the thumbnail, then adds a square thumbnail whose side is the width
            // divided by the view mode.
            View child = inflater.inflate(ResourceIdsGroupOne.itemAlbumGroup, null);
            child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return recyclerView.getWidth() / ViewConfig.getInstance().getViewMode() + child.getMeasuredHeight();
        } else {
            // Image cells are square: with a width of 1080 and 4 columns, each cell is 270.
            return recyclerView.getWidth() / ViewConfig.getInstance().getColumnCount();
        }
    }

    @Override
    public int getItemCount() {
        // Each non-empty section adds one header plus its entries: 3 albums and 10 images give 4 +
        // 11 = 15; no albums and 10 images give 11.
        return (items2.isEmpty() ? 0 : (items2.size() + 1)) + (imageList.isEmpty() ? 0 : (imageList.size() + 1));
    }

    @Override
    public List getNonTrashItems() {
        // Returns the adapter's own list, not a copy, so changes made by the caller also change
        // what the adapter shows.
        return imageList;
    }

    @Override
    public void onSlideTo(int position) {

    }

    /**
     * Holder for one album row; its click either opens the album or toggles its selection, and its
     * long press starts dragging and enters selection mode.
     */
    private class GroupHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView thumbView;
        TextView nameView;
        TextView countView;
        ColorImageView checkView;

        /**
         * Set by bindGroup and read by the click handlers and updateCheck, so the holder must be
         * bound before it is clicked.
         */
        GroupEntity group;

        GroupHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(ResourceIds.albumCheck);
            checkView.setLinkedView(itemView.findViewById(ResourceIds.albumCheckFrame));
            thumbView = itemView.findViewById(ResourceIds.albumThumb);
            nameView = itemView.findViewById(ResourceIds.albumName);
            countView = itemView.findViewById(ResourceIds.albumCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bindGroup(GroupEntity groupEntity) {
            ImageLoader.loadAlbumCover(activity, groupEntity, thumbView);
            countView.setText(CountFormatter.format(groupEntity.getCount()));
            nameView.setText(groupEntity.getBucketName());
            this.group = groupEntity;
            updateCheck();
        }

        /**
         * The check mark shows only in album selection mode; its selected state is read from
         * selectManager rather than stored in the holder.
         */
        void updateCheck() {
            if (selectManager.isSelectMode()) {
                checkView.setVisibility(View.VISIBLE);
                boolean isSelect = selectManager.isSelected(group);
                checkView.setSelected(isSelect);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            thumbView.startClickAnim();
            if (!selectManager.isSelectMode()) {
                AlbumPrivacyActivity.startAlbumPrivacy(activity, group);
            } else {
                // getAdapterPosition is -1 while the holder is not bound to a position, in which
                // case scrolling is skipped.
                int adapterPosition = getAdapterPosition();
                if (recyclerView != null && adapterPosition >= 0) {
                    recyclerView.smoothScrollToPosition(adapterPosition);
                }
                // The new state is the inverse of what the check view shows; refreshAll then
                // redraws every row from the managers.
                boolean isSelect = !checkView.isSelected();
                selectManager.setSelected(group, isSelect);
                refreshAll();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            thumbView.startClickAnim();
            // The drag is started only while no item animation is running.
            if (!recyclerView.getItemAnimator().isRunning()) {
                touchHelper.startDrag(this);
            }
            // A long press that enters selection mode turns on both album and image selection,
            // selects this album and scrolls to it after 500 ms; if selection mode is already on,
            // only the drag is attempted. Returning true consumes the long press.
            if (!selectManager.isSelectMode()) {
                selectManager.setSelectMode(true);
                if (!selectMode.isSelectMode()) {
                    selectMode.setSelectMode(true);
                }
                selectManager.setSelected(group, true);
                refreshAll();
                int adapterPosition = getAdapterPosition();
                if (recyclerView != null && adapterPosition >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(adapterPosition), 500);
                }
            }
            return true;
        }
    }

    /**
     * Holder for one image or video cell; it handles the cell's click and long press and keeps the
     * check mark in step with selectMode.
     */
    class ImageHolder extends RecyclerView.ViewHolder implements ImageCellView.ImageCellListener {
        ImageEntity image;
        ImageCellView selectableView;

        ImageHolder(View itemView) {
            super(itemView);
            selectableView = (ImageCellView) itemView;
            selectableView.setListener(this);
        }

        @Override
        public void onLongPress(boolean invalidate) {
            selectableView.startClickAnim();
            // Only the long press that first enters image selection mode selects the pressed
            // image; later long presses only play the click animation.
            if (!selectMode.isSelectMode()) {
                selectMode.setSelectMode(true);
                if (!selectManager.isSelectMode()) {
                    selectManager.setSelectMode(true);
                }
                // updateSelectionRange then leaves the item at startPosition alone, because this
                // press has already selected it.
                ignoreStart = true;
                selectMode.setSelected(image, true);
                refreshAll();
                int adapterPosition = getAdapterPosition();
                if (recyclerView != null && adapterPosition >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(adapterPosition), 500);
                }
            }
        }

        @Override
        public void onItemClick(boolean invalidate) {
            selectableView.startClickAnim();
            if (selectMode.isSelectMode()) {
                // In selection mode, invalidate chooses between toggling this image and opening
                // the preview with the current selection; outside selection mode a missing or
                // empty path shows a tip instead of the preview. The activity must be a
                // BasePreviewActivity, or the cast throws.
                if (invalidate) {
                    int adapterPosition = getAdapterPosition();
                    if (recyclerView != null && adapterPosition >= 0) {
                        recyclerView.smoothScrollToPosition(adapterPosition);
                    }
                    boolean select = !selectableView.isSelected();
                    setChecked(select);
                } else {
                    BasePreviewActivity basePreviewActivity = (BasePreviewActivity) activity;
                    // The preview starts at the image's index in imageList; indexOf relies on
                    // ImageEntity.equals.
                    basePreviewActivity.showPreviewAt(imageList, imageList.indexOf(image), selectMode);
                }
                return;
            }
            if (TextUtils.isEmpty(image.getPath()) || !FileUtils.exists(image.getPath())) {
                TipHelper.showBottomTip(activity, StringRes.fileNotExist);
            } else {
                BasePreviewActivity basePreviewActivity = (BasePreviewActivity) activity;
                basePreviewActivity.showPreview(imageList, imageList.indexOf(image), null);
            }
        }

        public void bindImage(ImageEntity image) {
            this.image = image;
            ImageLoader.loadImage(activity, image, selectableView);
            // Non-image entries show their duration, and only while fewer than 5 columns are
            // shown; images clear the text so a recycled cell does not keep an old duration.
            if (!image.isImage()) {
                selectableView.setInfoText(DateFormatter2.format(image.getDuration()));
                selectableView.setInfoVisible(ViewConfig.getInstance().getColumnCount() < 5);
            } else {
                selectableView.setInfoText("");
            }
            selectableView.setLabel(AlbumNameHelper.getLabel(image));
            updateCheckState();
        }

        /**
         * Updates the model and the view at once, then notifies with the "check" payload so
         * bindSecondary only refreshes the check state instead of reloading the image.
         */
        void setChecked(boolean isSelect) {
            selectMode.setSelected(image, isSelect);
            selectableView.setSelected(isSelect);
            notifyItemChanged(indexOfImage(image), "check");
        }

        void updateCheckState() {
            if (selectMode.isSelectMode()) {
                selectableView.setCheckVisible(true);
                boolean isSelect = selectMode.isSelected(image);
                selectableView.setSelected(isSelect);
            } else {
                // Outside selection mode the cell is also forced to unselected, so a recycled cell
                // never keeps an old selected look.
                selectableView.setCheckVisible(false);
                selectableView.setSelected(false);
            }
        }
    }

    @Override
    public void onSlideSelect(int lastPosition, int currentPosition) {
        // The loop runs over the inclusive range between the previous and current pointer
        // positions in either direction. With startPosition 10 and selectTarget true, dragging
        // down from 10 to 13 selects 10 through 13; then dragging up from 13 to 8 deselects 11
        // through 13 and selects 8 through 10.
        if (selectMode.isSelectMode()) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm != null) {
                int start = Math.min(lastPosition, currentPosition);
                int end = Math.max(lastPosition, currentPosition);
                for (int i = start; i <= end; i++) {
                    boolean select;
                    // Rows on the far side of the drag origin, relative to the drag direction, get
                    // the opposite of selectTarget. Rows between the origin and the pointer get
                    // selectTarget.
                    if ((i < startPosition && lastPosition < currentPosition)
                            || (i > startPosition && lastPosition > currentPosition)) {
                        select = !selectTarget;
                    } else {
                        select = selectTarget;
                    }
                    // Skip the item whose long press started the selection
                    if (ignoreStart && i == startPosition) {
                        continue;
                    }
                    // Only attached image cells change; rows that are off screen, headers and
                    // album rows are left as they are.
                    View child = lm.findViewByPosition(i);
                    if (child != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                        if (holder instanceof ImageHolder) {
                            ImageHolder imageHolder = (ImageHolder) holder;
                            imageHolder.setChecked(select);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {

    }

    @Override
    public void onSlideStart(int position) {
        // Each slide starts with the origin included again; only onLongPress sets ignoreStart.
        ignoreStart = false;
        startPosition = position;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm != null) {
            View child = lm.findViewByPosition(position);
            if (child != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (holder instanceof ImageHolder) {
                    ImageHolder imageHolder = (ImageHolder) holder;
                    // The drag applies the opposite of the origin cell's current state. If the
                    // origin is not a visible image, selectTarget keeps its previous value.
                    selectTarget = !imageHolder.selectableView.isSelected();
                }
            }
        }
    }

    @Override
    public String getScrollLabel(int position) {
        // With only one section present, no label is given, just as no header is shown.
        if (items2.isEmpty() || imageList.isEmpty()) {
            return "";
        }
        // Positions 0 through n cover the album header and the n album rows, so they are labeled
        // as albums.
        if (position <= items2.size()) {
            return activity.getResources().getString(StringRes.sectionAlbums);
        } else {
            return activity.getResources().getString(StringRes.sectionImages);
        }
    }

    @Override
    public int indexOfImage(ImageEntity image) {
        // The count starts after the album header and album rows and is incremented before each
        // comparison, so the image header is skipped. Returns -1 when the image is not found.
        int index = items2.isEmpty() ? 0 : items2.size() + 1;
        // With 3 albums, the count starts at 4, the image header, and the first image returns 5,
        // which matches the offset used in bindSecondary.
        for (ImageEntity item : (List<ImageEntity>) imageList) {
            index++;
            if (image.equals(item)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Holder for both section headers; bindPrimary sets its title and shows or hides it and its
     * divider.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View dividerView;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds.sectionTitle);
            dividerView = itemView.findViewById(ResourceIds.sectionDivider);
        }
    }
}

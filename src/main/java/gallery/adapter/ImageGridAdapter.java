/*
 * Backs a RecyclerView that shows an optional album strip above a grouped grid of images and
 * videos. The positions are laid out as follows. When the album list (items2) is non-empty,
 * position 0 is a section header and positions 1..items2.size() are albums. The entries of items
 * follow at items2.size()+1. When items2 is empty, items start at 0. Every position method maps
 * adapter positions back to list indexes with this offset. Two selection objects run side by side:
 * selectMode holds image selection and selectManager holds album selection. Long presses turn both
 * on, and the slide callbacks extend image selection across a drag.
 */
package gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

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

import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;
import loader.ImageLoader;
import widget.ImageCellView;

public class ImageGridAdapter extends SelectableAdapter {

    /**
     * Keeps the activity for resources, image loading and previews. Creates one selection object
     * for images (selectMode) and a separate one for albums (selectManager).
     */
    public ImageGridAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.selectMode = new SelectionManager();
        this.selectManager = new AlbumSelection();
    }

    @Override
    public RecyclerView.ViewHolder createPrimaryHolder(ViewGroup parent, int viewType) {
        // View type 2 comes only from position 0 while albums exist (see getItemViewType). Any
        // other type reaching here gets the group-title layout.
        if (viewType == 2) { // 分组时的头
            View view = inflater.inflate(ResourceIdsGroupOne.itemSectionTitle, parent, false);
            return new HeaderHolder(view);
        } else {
            View view = inflater.inflate(ResourceIdsGroupOne.itemGroupTitle, parent, false);
            return new GroupHolder(view);
        }
    }

    @Override
    public void bindPrimary(RecyclerView.ViewHolder holder, int position, List payload) {
        // Position 0 is the album header only while albums exist; otherwise position 0 is already
        // the first entry of items.
        if (!items2.isEmpty() && position == 0) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.titleView.setText(StringRes.albums);
            // The header is hidden when the grid list is empty, so an album strip with no images
            // below shows no title.
            ViewUtils.setVisibilityRecursive(headerHolder.itemView, !items2.isEmpty() && !items.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            GroupHolder groupHolder = (GroupHolder) holder;
            // A non-empty payload comes from the "check" notification in ImageHolder.setChecked.
            // Only the select-all state is redrawn, without rebinding the group.
            if (payload != null && !payload.isEmpty()) {
                groupHolder.refreshCheckState();
            } else {
                if (!items2.isEmpty()) {
                    // Skips the header and the albums. For example, with 3 albums, adapter
                    // position 6 becomes index 2 in items.
                    position -= items2.size() + 1;
                }
                groupHolder.bindGroup((ImageGroupEntity) items.get(position), position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createSecondaryHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = inflater.inflate(ResourceIdsGroupOne.itemAlbum, parent, false);
            return new AlbumHolder(view);
        } else {
            View view = new ImageCellView(parent.getContext());
            return new ImageHolder(view);
        }
    }

    @Override
    public void bindSecondary(RecyclerView.ViewHolder holder, int position, List payload) {
        if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            // Drops the header row, so adapter position 1 maps to the first album at index 0.
            position--;
            if (payload != null && !payload.isEmpty()) {
                albumHolder.refreshCheckState();
            } else {
                albumHolder.bindAlbum((GroupEntity) items2.get(position));
            }
        } else if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            if (!items2.isEmpty())
                position = position - items2.size() - 1;
            if (payload != null && !payload.isEmpty()) {
                // A payload-only update refreshes the check mark and skips reloading the
                // thumbnail.
                imageHolder.updateCheckState();
            } else {
                imageHolder.bindImage((ImageEntity) items.get(position));
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Releases the ImageLoader work tied to the thumbnail view before the holder is reused for
        // another entry.
        if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            ImageLoader.clear(activity, albumHolder.thumbView);
        } else if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.clear(activity, imageHolder.imageCell);
        }
    }

    @Override
    public int getTitleRowCount(int position) {
        // Covers the grid section: either no albums exist or the position lies past the last
        // album.
        if (items2.isEmpty() || position > items2.size()) {
            int pos = position - (items2.isEmpty() ? 0 : (items2.size() + 1));
            if (pos >= 0 && pos < items.size()) {
                int count = ((BaseImageEntity) items.get(pos)).getImageCount();
                if (count <= 0) return -1;
                // Rows needed to show the group's images, rounded up. For example, 7 images at 4
                // columns need ceil(1.75) = 2 rows. Non-positive counts and out-of-range positions
                // return -1.
                return (int) Math.ceil(count * 1.0f / ViewConfig.getInstance().getColumnCount());
            } else {
                return -1;
            }
        } else {
            // The header and album positions report the album rows instead. For example, 5 albums
            // with a view mode of 3 give 2 rows.
            return (int) Math.ceil(items2.size() * 1.0f / ViewConfig.getInstance().getViewMode());
        }
    }

    @Override
    public String getScrollLabel(int position) {
        // Position 0 (the header) and every album position share the albums label.
        if (!items2.isEmpty() && position <= items2.size()) {
            return activity.getResources().getString(StringRes.albums);
        }
        int pos = position - (items2.isEmpty() ? 0 : (items2.size() + 1));
        if (pos >= 0 && pos < items.size()) {
            String name = ((BaseImageEntity) items.get(pos)).getTitle();
            // A null or empty title yields "" rather than null.
            return TextUtils.isEmpty(name) ? "" : name;
        }
        return "";
    }

    @Override
    public int getItemViewType(int position) {
        int index = 0;
        if (!items2.isEmpty()) {
            if (position == 0) {
                // Header. Albums then take type 1, group entries type 3 and images type 4.
                return 2;
            }
            index = items2.size() + 1;
            if (position <= items2.size()) {
                return 1;
            }
        }
        index = position - index;
        // Casts every entry of items to BaseImageEntity, so the list must hold only that type.
        BaseImageEntity image = (BaseImageEntity) items.get(index);
        if (image.isGroup()) {
            return 3;
        }
        return 4;
    }

    @Override
    public int getItemSize(RecyclerView parent, int viewType) {
        if (isPrimaryType(viewType)) {
            // View type 2 with no items returns 0, which hides that header.
            if (viewType == 2 && items.isEmpty()) {
                return 0; // 时间与相册隐藏
            }
            // Adds the decoration above and below the first visible child to the group-title
            // dimension. This assumes every row shares that decoration.
            int lp = 0;
            if (parent.getChildCount() > 0) {
                View topView = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (topView != null && layoutManager != null) {
                    lp += layoutManager.getTopDecorationHeight(topView);
                    lp += layoutManager.getBottomDecorationHeight(topView);
                }
            }
            return (int) (lp + activity.getResources().getDimension(DimenRes.groupTitleHeight));
        } else if (viewType == 1) {
            // Inflates a throwaway album layout without a parent and measures it unconstrained to
            // find the caption height under the square cover. The cover side is the width divided
            // by the view mode.
            View view = inflater.inflate(ResourceIdsGroupOne.itemAlbum, null);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return parent.getWidth() / ViewConfig.getInstance().getViewMode() + view.getMeasuredHeight();
        }
        // Image cells are square. For example, a width of 1080 at 4 columns gives 270.
        return parent.getWidth() / ViewConfig.getInstance().getColumnCount();
    }

    @Override
    public void onSlideTo(int position) {
    }

    @Override
    public List getNonTrashItems() {
        List list = new ArrayList<>();
        // Collects only the non-group entries of items, in order. Previews use this list, and
        // setData uses it to prune image selection.
        for (BaseImageEntity e : (List<BaseImageEntity>) items) {
            if (!e.isGroup())
                list.add((ImageEntity) e);
        }
        return list;
    }

    @Override
    public int indexOfImage(ImageEntity image) {
        // Starts one before the first grid position, so the first loop increment lands on
        // items2.size()+1, or on 0 without albums. Group entries still advance the counter because
        // they occupy adapter positions too.
        int pos = items2.isEmpty() ? -1 : items2.size();
        for (BaseImageEntity item : (List<BaseImageEntity>) items) {
            pos++;
            if (item.isGroup()) {
                continue;
            }
            if (image.equals(item)) {
                return pos;
            }
        }
        return -1;
    }

    @Override
    public void onSlideSelect(int curr, int last) {
        // Drag selection applies only while image select mode is on.
        if (selectMode.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            int min = Math.min(curr, last);
            int max = Math.max(curr, last);
            // Covers every position between the previous and current touch. Positions with no
            // laid-out view, or holding something other than an image, are skipped.
            for (int i = min; i <= max; i++) {
                if (ignoreStart && i == startPosition) {// 忽略起点的触摸
                    continue;
                }
                // 起点另一侧的位置取反
                boolean last1 = i < startPosition && curr < last;
                boolean last2 = i > startPosition && curr > last;
                // When moving toward lower positions, cells before the start get the opposite of
                // selectTarget; when moving toward higher positions, cells after the start do. For
                // example, with start 10, curr 5 and last 8, positions 5–8 are set to
                // !selectTarget.
                boolean select = (last1 || last2) ? !selectTarget : selectTarget;
                View view = layoutManager.findViewByPosition(i);
                if (view != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                    if (viewHolder instanceof ImageHolder) {
                        ((ImageHolder) viewHolder).setChecked(select);
                    }
                }
            }
        }
    }

    @Override
    public void onSlideStart(int position) {
        // Clears the flag that onLongPress sets to skip the start cell. It then records the start
        // so onSlideSelect can tell which side of it each position lies on.
        this.ignoreStart = false;
        this.startPosition = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
            if (viewHolder instanceof ImageHolder) {
                // The drag applies the opposite of the start cell's current state. An unselected
                // start cell makes the drag select.
                selectTarget = !((ImageHolder) viewHolder).imageCell.isSelected();
            }
        }
    }

    @Override
    public void onSlideEnd() {
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row, counted only when albums exist.
        int primary = items2.isEmpty() ? 0 : items2.size() + 1;
        int secondary = items.isEmpty() ? 0 : items.size();
        return primary + secondary;
    }

    public void setData(List primary, List secondary) {
        items2.clear();
        items2.addAll(primary);
        items.clear();
        items.addAll(secondary);
        // Drops any selected images that are no longer in the new data. Selected albums are pruned
        // the same way against the new album list.
        if (selectMode.isSelectMode())
            selectMode.retainSelected(getNonTrashItems());
        if (selectManager.isSelectMode()) {
            selectManager.retainSelected(primary);
        }
        // Rebinds everything because both lists were replaced and offsets may have shifted.
        notifyDataSetChanged();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        View headerContainer;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds.title);
            // The divider view is looked up but not used in this class.
            headerContainer = itemView.findViewById(ResourceIds.divider);
        }
    }

    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View checkContainer;
        TextView nameView; //分组名
        TextView selectButton; // 全选/取消按钮

        View selectArea;
        ImageGroupEntity group;
        int position;

        GroupHolder(View itemView) {
            super(itemView);

            // Shown only above the first group while albums exist, separating the album strip from
            // the grid.
            checkContainer = itemView.findViewById(ResourceIds.divider);
            nameView = itemView.findViewById(ResourceIds.groupName);
            selectButton = itemView.findViewById(ResourceIds.selectButton);
            selectArea = itemView.findViewById(ResourceIds.selectLayout);
            selectButton.setOnClickListener(this);
        }

        void bindGroup(ImageGroupEntity group, int pos) {
            checkContainer.setVisibility(!items2.isEmpty() && pos == 0 ? View.VISIBLE : View.GONE);
            this.group = group;
            this.position = pos;
            nameView.setText(group.getTitle());
            refreshCheckState();
        }

        void refreshCheckState() {
            if (selectMode.isSelectMode()) {
                selectArea.setVisibility(View.VISIBLE);
                // The button reads "unselect all" only when all of the group's images are
                // selected.
                boolean checked = selectMode.containsAllSelected(group.getImages());
                selectButton.setSelected(checked);
                selectButton.setText(checked ? activity.getString(StringRes.unselectAll) : activity.getString(StringRes.selectAll));
            } else {
                selectArea.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Toggles from the button's own selected state. refreshAll is then called so the image
            // cells and other headers match the new selection.
            boolean selected = !v.isSelected();
            selectMode.setSelectedAll(group.getImages(), selected);
            v.setSelected(selected);
            refreshAll();
        }
    }

    private class AlbumHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ColorImageView coverView;
        ClickAnimImageView thumbView;
        TextView nameView;
        TextView countView;
        GroupEntity group;

        AlbumHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(ResourceIds.albumCheck);
            // The check view is linked to its background view.
            coverView.setLinkedView(itemView.findViewById(ResourceIds.albumCheckBg));
            thumbView = itemView.findViewById(ResourceIds.albumCover);
            nameView = itemView.findViewById(ResourceIds.albumName);
            countView = itemView.findViewById(ResourceIds.albumCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bindAlbum(GroupEntity group) {
            ImageLoader.loadAlbumCover(activity, group, thumbView);
            countView.setText(CountFormatter.format(group.getCount()));
            nameView.setText(group.getBucketName());
            this.group = group;
            refreshCheckState();
        }

        @Override
        public void onClick(View view) {
            thumbView.startClickAnim();
            // Outside album select mode a tap opens the album; inside it, the tap toggles the
            // album's selection.
            if (!selectManager.isSelectMode()) {
                AlbumPrivacyActivity.startAlbumPrivacy(activity, group);
                return;
            }
            int pos = getAdapterPosition();
            if (null != recyclerView && pos >= 0) {
                recyclerView.smoothScrollToPosition(pos);
            }
            boolean select = !coverView.isSelected();
            selectManager.setSelected(group, select);
            refreshAll();
        }

        @Override
        public boolean onLongClick(View view) {
            thumbView.startClickAnim();
            // Dragging starts only when no item animation is running, so reorders don't begin
            // mid-animation.
            if (!recyclerView.getItemAnimator().isRunning())
                touchHelper.startDrag(this);
            // The first long press enables both album and image select modes, selects this album,
            // and scrolls to it after 500 ms.
            if (!selectManager.isSelectMode()) {
                selectManager.setSelectMode(true);
                if (!selectMode.isSelectMode())
                    selectMode.setSelectMode(true);
                selectManager.setSelected(group, true);
                refreshAll();
                int pos = getAdapterPosition();
                if (null != recyclerView && pos >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(pos), 500);
                }
            }
            return true;
        }

        void refreshCheckState() {
            // The check overlay shows only in album select mode and mirrors the album's selected
            // state.
            if (selectManager.isSelectMode()) {
                coverView.setVisibility(View.VISIBLE);
                boolean curr = selectManager.isSelected(group);
                coverView.setSelected(curr);
            } else {
                coverView.setVisibility(View.GONE);
            }
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder implements ImageCellView.ImageCellListener {

        ImageCellView imageCell;
        ImageEntity image;

        ImageHolder(View itemView) {
            super(itemView);
            imageCell = (ImageCellView) itemView;
            imageCell.setListener(this);
        }

        @Override
        public void onItemClick(boolean isTouchInImageCell) {
            imageCell.startClickAnim();
            // In select mode, a tap inside the cell toggles it. Other taps open the preview with
            // the selection attached so it can be changed there.
            if (selectMode.isSelectMode() && isTouchInImageCell) {
                int pos = getAdapterPosition();
                if (null != recyclerView && pos >= 0) {
                    recyclerView.smoothScrollToPosition(pos);
                }
                setChecked(!imageCell.isSelected());
                return;
            }

            List images = getNonTrashItems();
            if (selectMode.isSelectMode()) {
                // Uses the index within the image-only list, since the preview receives that list
                // and not items.
                int index = images.indexOf(image);
                ((BasePreviewActivity) activity).showPreviewAt(images, index, selectMode);
                return;
            }

            // Outside select mode, the preview opens only when the path is non-empty and the file
            // still exists. Otherwise a "file not exist" tip is shown.
            if (!TextUtils.isEmpty(image.getPath())) {
                if (FileUtils.exists(image.getPath())) {
                    ((BasePreviewActivity) activity).showPreview(images, images.indexOf(image), null);
                    return;
                }
            }

            TipHelper.showBottomTip(activity, StringRes.fileNotExist);
        }

        @Override
        public void onLongPress(boolean isInImageCell) {
            imageCell.startClickAnim();
            // The first long press enables both selection modes and selects this image. It sets
            // ignoreStart so that onSlideSelect skips the start cell, then scrolls to the image
            // after 500 ms.
            if (!selectMode.isSelectMode()) {
                selectMode.setSelectMode(true);
                if (!selectManager.isSelectMode()) {
                    selectManager.setSelectMode(true);
                }
                ignoreStart = true;
                selectMode.setSelected(image, true);
                refreshAll();
                int pos = getAdapterPosition();
                if (null != recyclerView && pos >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(pos), 500);
                }
            }
        }

        void bindImage(ImageEntity image) {
            this.image = image;
            ImageLoader.loadImage(activity, image, imageCell);
            // Videos (non-images) show their formatted duration; images clear the text so a reused
            // cell shows none.
            if (!image.isImage()) {
                imageCell.setInfoText(DateFormatter2.format(image.getDuration()));
            } else {
                imageCell.setInfoText("");
            }
            imageCell.setLabel(AlbumNameHelper.getLabel(image));
            updateCheckState();
        }

        void setChecked(boolean check) {
            // Updates the selection first, then the cell, then the group header's select-all
            // button.
            selectMode.setSelected(image, check);
            imageCell.setSelected(check);
            // 刷新所在分组的头
            int pos = getAdapterPosition() - image.getIndexInGroup() - 1;
            // The header position is found by stepping back over the preceding images in the
            // group. For example, an image at position 7 with index 2 in its group, counting from
            // 0, points to the header at 7 − 2 − 1 = 4.
            notifyItemChanged(pos, "check");
        }

        void updateCheckState() {
            // The info text shows only with fewer than 5 columns, where cells are large enough.
            imageCell.setInfoVisible(ViewConfig.getInstance().getColumnCount() < 5);
            if (selectMode.isSelectMode()) {
                imageCell.setCheckVisible(true);
                boolean selected = selectMode.isSelected(image);
                imageCell.setSelected(selected);
            } else {
                // Leaving select mode also clears the selected look so reused cells don't keep a
                // stale check.
                imageCell.setCheckVisible(false);
                imageCell.setSelected(false);
            }
        }
    }
}

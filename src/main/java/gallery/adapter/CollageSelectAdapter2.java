/*
 * Lists images grouped under header rows for multi-selection, on top of BaseImageAdapter's items
 * list, where groups are primary rows and images are secondary rows. Selection state lives in a
 * SelectionManager. Rows change it through cell taps, header check boxes, select-all and drag
 * selection from a SlidingSelectLayout. attach must run before any drag callback or cell tap,
 * because those read recyclerView. During a drag, onSlideStart records the anchor and target
 * state, and onSlideSelect then applies that state to each laid-out cell in the dragged range.
 * Changes to a cell's selection send a "check" payload to its group header so the header updates
 * its check box without a full rebind.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.AlbumNameHelper;
import app.common.DateFormatter2;
import app.ids.DimenRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import loader.ImageLoader;

import widget.ImageCellView;

public class CollageSelectAdapter2 extends BaseImageAdapter implements SlidingSelectLayout.OnSlideSelectListener {

    /**
     * Position where the current drag began, set by onSlideStart.
     */
    private int anchorPosition;
    private final BaseGalleryActivity activity;
    /**
     * Target state of the current drag, separate from the SelectionManager's select mode: true
     * means the drag selects.
     */
    private boolean selectMode = false;
    private final SelectionManager selection;
    private SlidingSelectLayout slidingLayout;
    private androidx.recyclerview.widget.RecyclerView recyclerView;

    public CollageSelectAdapter2(BaseGalleryActivity activity) {
        this.activity = activity;
        this.selection = new SelectionManager();
    }

    private List getSelectableImages() {
        // Collects only non-group rows whose groupIndex is not 0, in list order, as a new list
        // each call.
        List imageList = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            BaseImageEntity item = (BaseImageEntity) items.get(i);
            if (!item.isGroup() && ((ImageEntity) item).getGroupIndex() != 0) {
                imageList.add((ImageEntity) item);
            }
        }
        return imageList;
    }

    @Override
    public RecyclerView.ViewHolder createPrimaryHolder(ViewGroup parent, int viewType) {
        return new GroupSelectHolder(this.activity.getLayoutInflater().inflate(ResourceIdsGroupOne.imageGroupHeader, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createSecondaryHolder(ViewGroup parent, int viewType) {
        return new ImageSelectHolder(new ImageCellView(parent.getContext()));
    }

    public void attach(SlidingSelectLayout slidingLayout, androidx.recyclerview.widget.RecyclerView recyclerView) {
        // A null sliding layout leaves any earlier one in place; a null recyclerView is then
        // looked up inside the sliding layout, which must already be set or this throws.
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            this.slidingLayout.setOnSlideSelectListener(this);
            this.selection.setSlidingLayout(this.slidingLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.slidingLayout.findViewById(ResourceIds.recyclerView);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    public void setAllSelected(boolean selected) {
        // Select-all always turns select mode on first.
        if (!this.selection.isSelectMode()) {
            this.selection.setSelectMode(true);
        }
        if (selected) {
            // If every selectable image is already selected, the selection is widened to all
            // images from the groups; otherwise it is replaced by the selectable images.
            if (this.selection.containsAllSelected(getSelectableImages())) {
                this.selection.replaceSelected(getNonTrashItems());
            } else {
                this.selection.replaceSelected(getSelectableImages());
            }
        } else {
            this.selection.clearSelected();
        }
        refreshAll();
    }

    public SelectionManager getSelectionManager() {
        return this.selection;
    }

    public void setImages(List list) {
        this.items.clear();
        this.items.addAll(list);
        if (this.selection.isSelectMode()) {
            // In select mode, selected entries that are no longer among the new images are
            // dropped.
            this.selection.retainSelected(getNonTrashItems());
        }
        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        this.selection.setSelectMode(true);
        refreshAll();
    }

    public void exitSelectMode() {
        this.selection.setSelectMode(false);
        refreshAll();
    }

    @Override // com.prisario.gallery.view.recyclerview.SlidingSelectLayout.OnSlideSelectListener
    public void onSlideSelect(int start, int end) {
        boolean select;
        if (this.selection.isSelectMode()) {
            RecyclerView.LayoutManager m = this.recyclerView.getLayoutManager();
            if (m != null) {
                int s = Math.min(start, end);
                int e = Math.max(start, end);
                // Walks the inclusive range between the two ends, whatever the drag direction.
                while (s <= e) {
                    // positions behind the anchor in the drag direction get the opposite state
                    if (s < this.anchorPosition && start < end) {
                        select = !this.selectMode;
                    } else if (s <= this.anchorPosition || start <= end) {
                        select = this.selectMode;
                    } else {
                        select = !this.selectMode;
                    }
                    View view = m.findViewByPosition(s);
                    // Positions without a laid-out view are skipped, so only cells on screen
                    // change.
                    if (view != null) {
                        RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                        if (holder instanceof ImageSelectHolder) {
                            ((ImageSelectHolder) holder).toggleSelect(select);
                        }
                    }
                    s++;
                }
            }
        }
    }

    @Override // com.prisario.gallery.view.recyclerview.SlidingSelectLayout.OnSlideSelectListener
    public void onSlideTo(int position) {
    }

    @Override // com.prisario.gallery.view.recyclerview.SlidingSelectLayout.OnSlideSelectListener
    public void onSlideStart(int position) {
        RecyclerView.ViewHolder holder;
        if (this.selection.isSelectMode()) {
            this.anchorPosition = position;
            RecyclerView.LayoutManager m = this.recyclerView.getLayoutManager();
            if (m != null) {
                View view = m.findViewByPosition(position);
                if (view != null && (holder = this.recyclerView.getChildViewHolder(view)) != null && (holder instanceof ImageSelectHolder)) {
                    // If the anchor cell starts unselected the drag selects, and if it starts
                    // selected the drag deselects; a header or off-screen anchor leaves the
                    // previous target state.
                    this.selectMode = !((ImageSelectHolder) holder).imageView.isSelected();
                }
            }
        }
    }

    @Override // com.prisario.gallery.view.recyclerview.SlidingSelectLayout.OnSlideSelectListener
    public void onSlideEnd() {
    }

    @Override // com.prisario.gallery.view.recyclerview.SlidingSelectLayout.OnSlideSelectListener
    public int getItemSize(androidx.recyclerview.widget.RecyclerView recyclerView, int viewType) {
        if (!isPrimaryType(viewType)) {
            // Image cells are the RecyclerView width split evenly by the column count: a width of
            // 1080 with 4 columns gives 270.
            return recyclerView.getWidth() / ViewConfig.getInstance().getColumnCount();
        }
        int childCount = recyclerView.getChildCount();
        int decoration = 0;
        if (childCount > 0) {
            View childView = recyclerView.getChildAt(0);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (!(childView == null || manager == null)) {
                // Header height adds the top and bottom decoration of the first child to the
                // header dimension; with no children, the decoration is 0.
                decoration = manager.getTopDecorationHeight(childView) + manager.getBottomDecorationHeight(childView);
            }
        }
        return (int) (((float) decoration) + this.activity.getResources().getDimension(DimenRes.groupHeaderHeight));
    }

    @Override
    public List getNonTrashItems() {
        // The images of all groups, as built by AlbumHelper from the current rows.
        return AlbumHelper.getImagesFromGroups(this.items);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ImageSelectHolder) {
            ImageLoader.clear(this.activity, ((ImageSelectHolder) holder).imageView);
        }
    }

    @Override
    public void bindPrimary(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        GroupSelectHolder holder = (GroupSelectHolder) viewHolder;
        // A null or empty payload means a full bind; a "check" payload only refreshes the header's
        // check box.
        if (payloads == null || payloads.isEmpty()) {
            holder.bind((ImageGroupEntity) this.items.get(position));
        } else {
            holder.updateCheck();
        }
    }

    @Override
    public void bindSecondary(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        ImageSelectHolder holder = (ImageSelectHolder) viewHolder;
        // With a payload, only the check state and info visibility are refreshed, not the image.
        if (payloads == null || payloads.isEmpty()) {
            holder.bind((ImageEntity) this.items.get(position));
        } else {
            holder.updateSelection();
        }
    }

    private class GroupSelectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ColorImageView checkBox;
        private ImageGroupEntity group;
        private final TextView nameText;

        GroupSelectHolder(View view) {
            super(view);
            this.nameText = view.findViewById(ResourceIds.groupTitle);

            ColorImageView cimageView = view.findViewById(ResourceIds.headerCheck);

            this.checkBox = cimageView;
            cimageView.setOnClickListener(this);
        }

        void bind(ImageGroupEntity group2) {
            this.group = group2;
            this.nameText.setText(group2.getTitle());
            updateCheck();
        }

        void updateCheck() {
            // The check box appears only in select mode, and it is checked when every image of the
            // group is selected.
            if (getSelection(CollageSelectAdapter2.this).isSelectMode()) {
                boolean selected = getSelection(CollageSelectAdapter2.this).containsAllSelected(this.group.getImages());
                this.checkBox.setVisibility(View.VISIBLE);
                this.checkBox.setSelected(selected);
                this.checkBox.updateColor(selected);
                return;
            }
            this.checkBox.setVisibility(View.GONE);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // The view's own selected flag, set by updateCheck or here, decides between filling
            // the group and clearing it.
            if (!v.isSelected()) {
                List<ImageEntity> gpList = new ArrayList<>(this.group.getImages());
                int hitCount = 0;
                for (ImageEntity image : gpList) {
                    if (getSelection(CollageSelectAdapter2.this).isSelected(image)) {
                        hitCount++;
                    }
                }
                // If at most one image is unselected, the whole group is selected; otherwise the
                // first image is deselected and the rest selected. With 4 images and 1 selected, 2
                // < 4 selects images 1 to 3 only.
                if (hitCount + 1 >= gpList.size()) {
                    getSelection(CollageSelectAdapter2.this).setSelectedAll(this.group.getImages(), true);
                    this.checkBox.setSelected(true);
                } else {
                    getSelection(CollageSelectAdapter2.this).setSelected((ImageEntity) this.group.getImages().get(0), false);
                    // Relies on getImageCount matching the size of getImages for the subList
                    // bounds.
                    getSelection(CollageSelectAdapter2.this).setSelectedAll(this.group.getImages().subList(1, this.group.getImageCount()), true);
                    this.checkBox.setSelected(false);
                }
            } else {
                v.setSelected(false);
                // A checked header clears every image of its group.
                getSelection(CollageSelectAdapter2.this).setSelectedAll(this.group.getImages(), false);
            }
            // Every row is refreshed, so both the cells and the header pick up the new state.
            CollageSelectAdapter2.this.refreshAll();
        }
    }

    private class ImageSelectHolder extends RecyclerView.ViewHolder implements ImageCellView.ImageCellListener {
        private ImageEntity image;
        private final ImageCellView imageView;

        ImageSelectHolder(View view) {
            super(view);
            this.imageView = (ImageCellView) view;
            this.imageView.setListener(this);
        }

        void bind(ImageEntity image2) {
            this.image = image2;
            ImageLoader.loadImage(getActivity(CollageSelectAdapter2.this), image2, this.imageView);
            // Non-image entries show their formatted duration; images show empty info text.
            if (!this.image.isImage()) {
                this.imageView.setInfoText(DateFormatter2.formatDuration(image2.getDuration()));
            } else {
                this.imageView.setInfoText("");
            }
            this.imageView.setBadgeVisible(AlbumNameHelper.hasBadge(image2));
            updateSelection();
        }

        void toggleSelect(boolean select) {
            // The SelectionManager is updated before the view, so header refreshes read the new
            // state.
            getSelection(CollageSelectAdapter2.this).setSelected(this.image, select);
            this.imageView.setSelected(select);
            // refresh the header of the group this image belongs to
            CollageSelectAdapter2.this.notifyItemChanged((getAdapterPosition() - this.image.getGroupIndex()) - 1, "check");
        }

        void updateSelection() {
            // Info text is shown only with fewer than 5 columns.
            this.imageView.setInfoVisible(ViewConfig.getInstance().getColumnCount() < 5);
            if (getSelection(CollageSelectAdapter2.this).isSelectMode()) {
                this.imageView.setCheckVisible(true);
                this.imageView.setSelected(getSelection(CollageSelectAdapter2.this).isSelected(this.image));
                return;
            }
            this.imageView.setCheckVisible(false);
            this.imageView.setSelected(false);
        }

        @Override // widget.ImageCellView.ImageCellListener
        public void onLongPress(boolean select) {
        }

        @Override // widget.ImageCellView.ImageCellListener
        public void onItemClick(boolean click) {
            this.imageView.startClickAnim();

            // In select mode, a tap scrolls to the cell when it has a position, then flips its
            // selection.
            if (getSelection(CollageSelectAdapter2.this).isSelectMode() && click) {
                int position = getAdapterPosition();
                if (CollageSelectAdapter2.this.getRecyclerView(CollageSelectAdapter2.this) != null && position >= 0) {
                    CollageSelectAdapter2.this.getRecyclerView(CollageSelectAdapter2.this).smoothScrollToPosition(position);
                }
                toggleSelect(!this.imageView.isSelected());
                return;
            }
            List images = CollageSelectAdapter2.this.getNonTrashItems();
            // The preview opens only in select mode with click false, at the image's index among
            // all group images; outside select mode, only the click animation runs.
            if (getSelection(CollageSelectAdapter2.this).isSelectMode()) {
                ((BasePreviewActivity) getActivity(CollageSelectAdapter2.this)).showPreviewAt(images, images.indexOf(this.image), getSelection(CollageSelectAdapter2.this));
            }
        }
    }

    static BaseGalleryActivity getActivity(CollageSelectAdapter2 adapter) {
        return adapter.activity;
    }

    static SelectionManager getSelection(CollageSelectAdapter2 adapter) {
        return adapter.selection;
    }

    static androidx.recyclerview.widget.RecyclerView getRecyclerView(CollageSelectAdapter2 adapter) {
        return adapter.recyclerView;
    }
}

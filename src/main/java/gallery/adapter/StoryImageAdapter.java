/*
 * Lists dated groups of images to add to a story (回忆), with a header row per group and an
 * ImageCellView per image, and keeps their check state in a shared SelectionManager. Images whose
 * story id matches the story are marked as already in it and cannot be toggled. New selections are
 * capped so that the story's existing count plus the selection stays at or below 100. As a
 * SlidingSelectLayout listener, onSlideStart records where a drag began and which state to apply,
 * and onSlideSelect applies that state across the laid-out rows in the dragged range. Header taps
 * select or clear a whole group within the same cap, and in select mode tapping an image outside
 * its check box opens a preview.
 */
package gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.util.ListUtil;
import util.ToastUtils;

import app.album.SelectionManager;
import app.album.ViewConfig;

import app.common.AlbumNameHelper;
import app.common.DateFormatter2;

import res.Dimens;
import res.Ids;
import res.Layouts;
import res.Strings;

import java.util.ArrayList;
import java.util.List;

import loader.ImageLoader;

import widget.ImageCellView;

/**
 * 回忆集合适配器。
 */
public class StoryImageAdapter extends BaseImageAdapter implements SlidingSelectLayout.OnSlideSelectListener {
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private final Story story;
    /**
     * The same selection object receives the sliding layout in attachLayout and is passed on to
     * the preview.
     */
    private final SelectionManager selection;
    /**
     * 滑动选择布局。
     */
    private SlidingSelectLayout slidingLayout;
    /**
     * 回忆集列表。
     */
    private RecyclerView recyclerView;
    /**
     * 回忆中已有的图片数量。
     */
    private int storyCount;
    /**
     * 滑动选择起点位置。
     */
    private int startPosition;
    /**
     * 是否跳过起始项。
     */
    private boolean skipStart;
    /**
     * 当前滑动选择状态。
     */
    private boolean selectState = false;

    public StoryImageAdapter(BaseActivity activity, SelectionManager selection, Story story) {
        this.activity = activity;
        // The inflater is taken once here and reused for every header row.
        this.inflater = activity.getLayoutInflater();
        this.story = story;
        this.selection = selection;
    }

    /**
     * 绑定滑动选择布局。
     */
    public void attachLayout(SlidingSelectLayout slidingLayout, RecyclerView recyclerView) {
        // A null slidingLayout keeps any layout attached earlier; a non-null one is wired both to
        // this adapter's slide callbacks and to the selection.
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            slidingLayout.setOnSlideSelectListener(this);
            selection.setSlidingLayout(this.slidingLayout);
        }
        // With no recyclerView given, the list is found inside the sliding layout by
        // Ids.recycler_view, so a layout must be attached by then. The slide callbacks read
        // recyclerView without a null check, so attachLayout must run before any sliding.
        if (recyclerView == null) {
            this.recyclerView = this.slidingLayout.findViewById(Ids.recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * 设置列表数据及回忆中已有的图片数量。
     */
    public void setItems(List list, int count) {
        // count is the number of images already in the story; setChecked and the group header add
        // the current selection to it to enforce the 100-item cap.
        this.storyCount = count;
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createPrimaryHolder(ViewGroup parent, int primaryType) {
        return new GroupHolder(inflater.inflate(Layouts.list_group_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createSecondaryHolder(ViewGroup parent, int secondaryType) {
        // Image cells are created in code as ImageCellView views rather than inflated from a
        // layout.
        return new ImageHolder(new ImageCellView(parent.getContext()));
    }

    @Override
    public void bindPrimary(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            // A payload bind, such as the "check" payload from setChecked, only refreshes the
            // header's select-all state.
            if (payloads.isEmpty()) {
                ImageGroupEntity groupEntity = (ImageGroupEntity) items.get(position);
                groupHolder.bind(groupEntity, position);
            } else {
                groupHolder.refreshState();
            }
        }
    }

    @Override
    public void bindSecondary(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            // A full bind reloads the image, while a payload bind only refreshes the check mark.
            if (payloads.isEmpty()) {
                ImageEntity imageEntity = (ImageEntity) items.get(position);
                imageHolder.bindEntity(imageEntity);
            } else {
                imageHolder.refreshCheck();
            }

        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            // Clears the recycled cell's image through ImageLoader before the view is reused.
            ImageLoader.clear(activity, imageHolder.thumbnailView);
        }
    }

    @Override
    public int getItemSize(RecyclerView parent, int viewType) {
        if (isPrimaryType(viewType)) {
            // Decoration insets come from whatever child sits at index 0, and count as 0 when
            // nothing is attached.
            int decorHeight = 0;
            if (parent.getChildCount() > 0) {
                View view = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (view != null && layoutManager != null) {
                    decorHeight = layoutManager.getTopDecorationHeight(view) + layoutManager.getBottomDecorationHeight(view);
                }
            }
            // The header size is the decoration plus the group_item_height dimension, truncated to
            // an int.
            return (int) (decorHeight + activity.getResources().getDimension(Dimens.group_item_height));
        } else {
            // Image cells are sized from the list width: a 1080 px wide list with 4 columns gives
            // 270.
            return parent.getWidth() / ViewConfig.getInstance().getColumnCount();
        }
    }

    @Override
    public void onSlideStart(int startPosition) {
        // Each slide clears skipStart and stores its start in the field that onSlideSelect
        // compares against.
        skipStart = false;
        this.startPosition = startPosition;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // If there is no layout manager or the start row is not laid out, selectState keeps its
        // value from the previous slide.
        if (layoutManager == null) {
            return;
        }
        //滑动选中的起始位置。
        View startItemView = layoutManager.findViewByPosition(startPosition);
        if (startItemView == null) {
            return;
        }
        RecyclerView.ViewHolder startHolder = recyclerView.getChildViewHolder(startItemView);
        if (startHolder instanceof ImageHolder) {
            ImageHolder holder = (ImageHolder) startHolder;
            //初始化滑动选择的选中状态。
            selectState = !holder.thumbnailView.isSelected();
        }
    }

    @Override
    public void onSlideTo(int direction) {

    }

    @Override
    public void onSlideSelect(int startPosition, int endPosition) {
        // Drag selection has no effect outside select mode.
        if (!selection.isSelectMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        //按位置从小到大遍历滑动范围。
        int start = Math.min(startPosition, endPosition);
        int end = Math.max(startPosition, endPosition);
        for (int i = start; i <= end; i++) {
            //滑动区域边缘两边的选中效果相反。
            boolean isSelect;
            // Rows on the far side of the recorded start, against the drag direction, get the
            // opposite state. For example, with the recorded start at 10, selectState true and a
            // call of (8, 12), rows 8 and 9 get false and rows 10 to 12 get true.
            if (i < this.startPosition && startPosition < endPosition) {
                isSelect = !selectState;
            } else if (i > this.startPosition && startPosition > endPosition) {
                isSelect = !selectState;
            } else {
                isSelect = selectState;
            }
            if (skipStart && i == this.startPosition) {
                continue;
            }
            // Only rows currently laid out are changed; rows scrolled off screen are skipped and
            // keep their state.
            View view = layoutManager.findViewByPosition(i);
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageHolder) {
                    ((ImageHolder) holder).setChecked(isSelect);
                }
            }
        }
    }

    @Override
    public void onSlideEnd() {

    }

    /**
     * 回忆集单项。
     */
    private class ImageHolder extends RecyclerView.ViewHolder implements ImageCellView.ImageCellListener {
        /**
         * 图片单项视图。
         */
        ImageCellView thumbnailView;
        /**
         * 图片实体。
         */
        ImageEntity entity;

        ImageHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageCellView) itemView;
            // The holder receives the cell's click and long-press callbacks.
            thumbnailView.setListener(this);
        }

        @Override
        public void onItemClick(boolean click) {
            // Outside select mode a tap only plays the click animation.
            thumbnailView.startClickAnim();
            if (selection.isSelectMode()) {
                if (click) {
                    //点击了选择框。
                    int p = getAdapterPosition();
                    // The list scrolls only for a valid position, since getAdapterPosition gives
                    // -1 for a row being removed.
                    if (recyclerView != null && p >= 0) {
                        recyclerView.smoothScrollToPosition(p);
                    }
                    setChecked(!thumbnailView.isSelected());
                    return;
                }
                //点击图片时预览。
                List<ImageEntity> items = getNonTrashItems();
                // The preview gets a new Story whose type is this story's id and whose count is
                // storyCount, together with the shared selection; indexOf gives -1 if entity is
                // not in the non-trash list.
                Story s = new Story();
                s.setStoryType(story.getId());
                s.setCount(storyCount);
                ((BasePreviewActivity) activity).showPreviewAt(items, items.indexOf(entity), selection, s);
            }
        }

        @Override
        public void onLongPress(boolean animation) {

        }

        /**
         * 绑定图片实体。
         */
        void bindEntity(ImageEntity imageEntity) {
            this.entity = imageEntity;
            ImageLoader.loadImage(activity, imageEntity, thumbnailView);
            // Non-image entries show their duration, visible only below 5 columns; images get an
            // empty info text, and their info visibility is left as the cell had it.
            if (!imageEntity.isImage()) {
                thumbnailView.setInfoText(DateFormatter2.formatDuration(imageEntity.getDuration()));
                thumbnailView.setInfoVisible(ViewConfig.getInstance().getColumnCount() < 5);
            } else {
                thumbnailView.setInfoText("");
            }
            thumbnailView.setLabel(AlbumNameHelper.getAlbumName(imageEntity));
            // The in-story mark is set when the image's story id equals this story's id, the same
            // test setChecked uses to block changes.
            thumbnailView.setInStory(entity.getStoryId() == story.getId());
            refreshCheck();
        }

        /**
         * 刷新选择效果。
         */
        void refreshCheck() {
            // Outside select mode the check is hidden and forced to unselected, so a reused cell
            // shows no stale check.
            if (selection.isSelectMode()) {
                thumbnailView.setCheckVisible(true);
                boolean isSelected = selection.isSelected(entity);
                thumbnailView.setSelected(isSelected);
            } else {
                thumbnailView.setCheckVisible(false);
                thumbnailView.setSelected(false);
            }
        }

        /**
         * 设置选择效果。
         */
        void setChecked(boolean checked) {
            if (entity.getStoryId() == story.getId()) {
                //图片已属于当前回忆时不能改变选择状态。
                return;
            }
            if (checked) {
                //判断是否达到选择数量上限。
                int remain = storyCount + selection.<ImageEntity>getSelected().size();
                // The cap counts story images plus everything already selected: with 95 in the
                // story and 4 selected, the total of 99 is under 100, so this image is selected
                // and the total reaches 100; the next attempt is refused with a toast.
                if (remain >= 100) {
                    ToastUtils.show(activity, Strings.select_limit_reached);
                    return;
                }
            }
            selection.setSelected(entity, checked);
            thumbnailView.setSelected(checked);
            // Steps back indexInGroup + 1 rows from this image, so position 7 with index 2 gives
            // 4, and refreshes that row with a "check" payload. A GroupHolder there takes the
            // refreshState path in bindPrimary, and an ImageHolder takes the refreshCheck path.
            int position = getAdapterPosition() - entity.getIndexInGroup() - 1;
            notifyItemChanged(position, "check");
            thumbnailView.setSelected(checked);
        }
    }

    /**
     * 列表组（天）单项。
     */
    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * 名称视图。
         */
        TextView nameView;
        /**
         * 选择全部文案。
         */
        TextView selectView;
        /**
         * 选择全部按钮。
         */
        View checkArea;
        /**
         * 列表组（日期）实体。
         */
        ImageGroupEntity group;

        GroupHolder(View view) {
            super(view);
            nameView = view.findViewById(Ids.group_title);
            selectView = view.findViewById(Ids.group_select_view);
            checkArea = view.findViewById(Ids.check_area);
            checkArea.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The header's current state is read from selectView, as set by refreshState or by the
            // last tap.
            boolean isSelected = selectView.isSelected();
            boolean newSelected = !isSelected;
            List<Object> selectedItems = selection.getSelected();
            int selectedCount = storyCount + selectedItems.size();
            // Selecting is refused outright once story plus selection reach 100; deselecting has
            // no limit.
            if (!isSelected && selectedCount >= 100) {
                ToastUtils.show(activity, Strings.select_limit_reached);
                return;
            }
            List<ImageEntity> groupItems = new ArrayList<>((List<ImageEntity>) group.getImages());
            // When selecting, images already in the story or already selected are dropped; when
            // deselecting, the whole group is passed on.
            if (!isSelected) {
                ListUtil.removeIf(groupItems, imageEntity -> ((ImageEntity) imageEntity).getStoryId() == story.getId() || selectedItems.contains(imageEntity));
            }
            // If no images are left to change, the state stays as it is.
            if (groupItems.isEmpty()) {
                return;
            }
            // A selection is trimmed to the room left: with 90 in the story, 6 selected and 10 new
            // images, only the first 4 are selected, reaching 100.
            List<ImageEntity> newItems = (isSelected || selectedCount + groupItems.size() <= 100) ? groupItems : groupItems.subList(0, 100 - selectedCount);
            selection.setSelectedAll(newItems, newSelected);
            selectView.setSelected(newSelected);
            refreshAll();
        }

        /**
         * 绑定列表组（日期）实体。
         */
        void bind(ImageGroupEntity groupEntity, int position) {
            this.group = groupEntity;
            nameView.setText(groupEntity.getTitle());
            refreshState();
        }

        /**
         * 是否所有项都已属于当前回忆。
         */
        boolean isAllSelected() {
            for (ImageEntity imageEntity : (List<ImageEntity>) group.getImages()) {
                if (imageEntity.getStoryId() != story.getId()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 是否所有项都已属于当前回忆或已被选中。
         */
        boolean isAnySelectable() {
            for (ImageEntity imageEntity : (List<ImageEntity>) group.getImages()) {
                if ((imageEntity.getStoryId() != story.getId()) && !selection.isSelected(imageEntity)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 刷新选择效果。
         */
        void refreshState() {
            // An empty group, or one whose images are all in the story, hides the button.
            // Otherwise selectView is set to selected and reads as deselect-all when every
            // remaining image is selected, and reads as select-all when any image is not.
            if (isAllSelected()) {
                checkArea.setVisibility(View.GONE);
            } else {
                checkArea.setVisibility(View.VISIBLE);
                boolean selectable = isAnySelectable();
                selectView.setSelected(selectable);
                selectView.setText(selectable ? activity.getString(Strings.deselect_all) : activity.getString(Strings.select_all));
            }
        }
    }
}

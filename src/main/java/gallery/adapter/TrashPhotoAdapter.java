/*
 * Lists trashed media in a grid that shows the days left before removal, and supports tap,
 * long-press and drag-across selection. setItems copies the entries into the adapter's own list,
 * and each ImageHolder draws one entry and routes taps to preview or selection. Selection lives in
 * a SelectionManager shared with callers and with the sliding layout attached in setup. setup must
 * run before any slide callback, because those read recyclerView. Drag selection works through
 * startPosition, startSelected and longPressed, which onSlideStart and onLongClick set and
 * onSlideSelect reads.
 */
package gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.SelectionManager;
import app.common.AlbumNameHelper;
import app.common.AppConfig;
import app.common.TipHelper;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.util.FileUtils;

import loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TrashPhotoAdapter extends HeaderAdapter implements SlidingSelectLayout.OnSlideSelectListener {

    private final BaseGalleryActivity activity;
    /**
     * Owned list, never replaced; setItems refills it, and getItemList returns the same reference.
     */
    private final List items = new ArrayList();
    private final SelectionManager selectionManager;
    /**
     * Set only by setup; the slide callbacks dereference it without a null check.
     */
    private RecyclerView recyclerView;

    private SlidingSelectLayout selectLayout;
    /**
     * Adapter position where the current slide began, recorded by onSlideStart.
     */
    private int startPosition;
    /**
     * Value applied to items on the near side of the slide; it is the inverse of the start item's
     * check state when the slide began.
     */
    private boolean startSelected = false;
    /**
     * Set by a long press that enters select mode and cleared by onSlideStart; while true,
     * onSlideSelect leaves the start position as it is.
     */
    private boolean longPressed;

    public TrashPhotoAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.selectionManager = new SelectionManager();
    }

    // days left until the trashed item is removed
    private String formatDaysLeft(long deletedTime) {
        // Elapsed days use integer division and are truncated. With trashKeepDays 30 and a
        // deletion 3.5 days ago, 3 days have passed, leaving 27 and the plural string. Once 30 or
        // more days have passed, the result is 0 and the singular resource, because any count
        // below 2 uses it. A negative trashKeepDays always yields 0, and bind then hides the text.
        int days;
        days = (int) ((System.currentTimeMillis() - deletedTime) / (24 * 3600 * 1000));
        days = days >= AppConfig.trashKeepDays ? 0 : Math.abs(AppConfig.trashKeepDays - days);
        return activity.getString(days < 2 ? StringRes.trashDayLeft : StringRes.trashDaysLeft, days + "");
    }

    /**
     * Always leaves select mode on; false empties the selection and true replaces it with every
     * item.
     */
    public void setSelectMode(boolean selectMode) {
        if (!selectionManager.isSelectMode()) {
            this.selectionManager.setSelectMode(true);
        }

        if (!selectMode) {
            this.selectionManager.clearSelected();
        } else {
            this.selectionManager.replaceSelected(items);
        }
        refreshCheckState();
    }

    public List getItemList() {
        return items;
    }

    public SelectionManager getSelection() {
        return selectionManager;
    }

    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void releaseImage(HeaderViewHolder tView) {
        if (tView instanceof ImageHolder) {
            ImageHolder holder = (ImageHolder) tView;
            ImageLoader.clear(activity, holder.imageView);
        }
    }

    /**
     * Clears the list before copying, so passing the adapter's own list would empty it. In select
     * mode the selection is given the new list through retainSelected before the redraw.
     */
    public void setItems(List canUseVideos) {
        this.items.clear();
        this.items.addAll(canUseVideos);
        if (selectionManager.isSelectMode()) {
            selectionManager.retainSelected(canUseVideos);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        selectionManager.setSelectMode(true);
        refreshCheckState();
    }

    public void deselectAll() {
        selectionManager.setSelectMode(false);
        refreshCheckState();
    }

    @Override
    protected int getDataCount() {
        return items.size();
    }

    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List payloads) {
        ImageHolder imageHolder = (ImageHolder) holder;
        // The item is fetched before the payload check, so a payload rebind at an invalid position
        // still throws here.
        ImageEntity item = (ImageEntity) items.get(position);
        if (payloads != null && !payloads.isEmpty()) {
            imageHolder.refreshSelection();
            return;
        }
        imageHolder.bind(item);

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseImage((HeaderViewHolder) holder);
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row keeps the layout params from
        // its XML.
        return new ImageHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupOne.itemTrashPhoto, parent, false));
    }

    class ImageHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageEntity entity;
        ClickAnimImageView imageView;
        LinearLayout infoLayout;
        ImageView trashIcon;
        TextView daysText;
        ColorImageView checkBox;

        ImageHolder(View view) {
            super(view);
            imageView = view.findViewById(ResourceIds.trashImage);
            checkBox = view.findViewById(ResourceIds.trashCheck);
            checkBox.setLinkedView(view.findViewById(ResourceIds.trashCheckBg));
            infoLayout = view.findViewById(ResourceIds.trashInfoLayout);
            trashIcon = view.findViewById(ResourceIds.trashTypeIcon);
            daysText = view.findViewById(ResourceIds.trashDaysText);
            // The check area and the whole cell share one listener; onClick tells them apart by
            // view id.
            view.findViewById(ResourceIds.trashCheckArea).setOnClickListener(this);
            view.findViewById(ResourceIds.trashCheckArea).setOnLongClickListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        private void setCheckedState(boolean checked) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setSelected(checked);
            checkBox.updateChecked(checked);
        }

        public void bind(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.loadImage(activity, entity, imageView);
            infoLayout.setVisibility(AlbumNameHelper.needShowInfo(entity) ? View.VISIBLE : View.GONE);
            daysText.setText(formatDaysLeft(entity.getDeleteTime()));
            daysText.setVisibility(AppConfig.trashKeepDays < 0 ? View.INVISIBLE : View.VISIBLE);
            if (!entity.isImage()) {
                trashIcon.setVisibility(View.VISIBLE);
            } else {
                trashIcon.setVisibility(View.GONE);
            }
            refreshSelection();
        }

        @Override
        public void onClick(View v) {
            imageView.startClickAnim();
            // In select mode only a tap on the check area toggles the item; a tap elsewhere opens
            // the preview with the shared selector at this adapter position.
            if (selectionManager.isSelectMode() && v.getId() == ResourceIds.trashCheckArea) {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }

                setItemSelected(!checkBox.isSelected());
            } else if (selectionManager.isSelectMode()) {
                PhotoPreviewTrashActivity.startWithSelector(activity, items, selectionManager, getAdapterPosition());
            } else {
                // Outside select mode the preview opens only if the file still exists on disk; the
                // index comes from items.indexOf, not the adapter position.
                if (!TextUtils.isEmpty(entity.getPath()) && FileUtils.exists(entity.getPath())) {
                    PhotoPreviewTrashActivity.start(activity, items, items.indexOf(entity));
                } else {
                    TipHelper.showBottomTip(activity, StringRes.fileNotExist);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            imageView.startClickAnim();
            // A long press during select mode does nothing except consume the event.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                longPressed = true;
                boolean selected = true;
                selectionManager.setSelected((ImageEntity) items.get(getAdapterPosition()), selected);
                refreshCheckState();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
                }
            }
            return true;
        }

        /**
         * Updates the selection and the check box at once, then rebinds just this cell with
         * "check", which bindHolder sends to refreshSelection.
         */
        void setItemSelected(boolean selected) {
            selectionManager.setSelected((ImageEntity) items.get(getAdapterPosition()), selected);
            checkBox.setSelected(selected);
            notifyItemChanged(getAdapterPosition(), "check");
        }

        void refreshSelection() {
            // The check box is shown only in select mode, and its selected flag then mirrors the
            // selection; onClick and onSlideStart read that flag.
            boolean checked = selectionManager.isSelected(entity);
            if (selectionManager.isSelectMode()) {
                setCheckedState(checked);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onSlideEnd() {

    }

    @Override
    public void onSlideTo(int start) {
    }

    @Override
    public void onSlideStart(int startPosition) {
        longPressed = false;
        this.startPosition = startPosition;
        // If the start cell is off screen or not an image cell, startSelected keeps its previous
        // value, which is false before any slide.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        View childAt = layoutManager.findViewByPosition(startPosition);
        if (childAt != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childAt);
            if (holder instanceof ImageHolder) {
                ImageHolder imageHolder = (ImageHolder) holder;
                this.startSelected = !imageHolder.checkBox.isSelected();
            }
        }
    }

    @Override
    public void onSlideSelect(int start, int end) {
        // Only visible cells are updated, because findViewByPosition gives null for positions that
        // are not laid out.
        if (selectionManager.isSelectMode()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) return;

            int minSelect = Math.min(start, end);
            int maxSelect = Math.max(start, end);

            for (int i = minSelect; i <= maxSelect; i++) {
                boolean select;
                // Cells behind the start point take the opposite value. Example with startPosition
                // 5: start 3 and end 7 give !startSelected to 3 and 4 and startSelected to 5
                // through 7. Start 7 and end 3 give !startSelected to 6 and 7 and startSelected to
                // 3 through 5.
                if (i < this.startPosition && start < end) {
                    select = !startSelected;
                } else if (i > this.startPosition && start > end) {
                    select = !startSelected;
                } else {
                    select = startSelected;
                }
                if (longPressed && i == startPosition)
                    continue;
                View childAt = layoutManager.findViewByPosition(i);
                if (childAt == null) continue;
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childAt);
                if (holder instanceof ImageHolder) {
                    ImageHolder holder1 = (ImageHolder) holder;
                    holder1.setItemSelected(select);
                }
            }
        }
    }

    /**
     * A null recycler view is looked up inside the sliding layout, so in that case a sliding
     * layout must have been passed now or in an earlier call.
     */
    public void setup(SlidingSelectLayout mSlidingSelectLayout, RecyclerView mRecycler) {
        if (mSlidingSelectLayout != null) {
            this.selectLayout = mSlidingSelectLayout;
            this.selectLayout.setOnSlideSelectListener(this);
            this.selectionManager.setSlidingLayout(this.selectLayout);
        }
        if (mRecycler == null) {
            this.recyclerView = selectLayout.findViewById(ResourceIds.recyclerView);
        } else {
            this.recyclerView = mRecycler;
        }
    }

}

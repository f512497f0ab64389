/*
 * Shows albums as grid cells and lets the user open them, multi-select them and drag them into a
 * new order. The activity passes the album list to setAlbums, and bindHolder draws each cell
 * through AlbumHolder. A "check" payload from refreshChecked redraws only the pin, lock and check
 * badges. Drags reach onItemMove through the shared ItemTouchHelper, which reorders the list in
 * place and saves the new order on a background thread. One AlbumSelection holds the selection
 * state and is shared by the adapter, its holders and outside callers through getSelection.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.album.AlbumHelper;
import app.album.AlbumSelection;
import app.common.AppConfig;
import app.common.CountFormatter;
import app.common.GallerySettings;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.prisario.gallery.activity.AddressAlbumActivity;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.ItemTouchAdapter;

import app.util.FileUtils;

import executor.BackgroundExecutor;

import app.data.HideDBManager;

import loader.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumAdapter2 extends HeaderAdapter implements ItemTouchAdapter {

    private final BaseGalleryActivity activity;
    /**
     * Raw list of GroupEntity objects, kept by reference rather than copied, so drags reorder the
     * caller's own list; it stays null until setAlbums runs.
     */
    private List albums;
    /**
     * Created once here and never replaced, so references handed out by getSelection stay valid
     * for the adapter's lifetime.
     */
    private final AlbumSelection selectionHelper;
    private final ItemTouchHelper itemTouchHelper;
    private final RecyclerView recyclerView;

    public AlbumAdapter2(BaseGalleryActivity activity, ItemTouchHelper itemTouchHelper, RecyclerView recyclerView) {
        this.activity = activity;
        this.itemTouchHelper = itemTouchHelper;
        this.recyclerView = recyclerView;
        this.selectionHelper = new AlbumSelection();
    }

    /**
     * Accepts 0 through getItemCount() - 1; onItemMove ignores a move unless both of its ends pass
     * this check.
     */
    private boolean isValidPosition(int position) {
        return position < getItemCount() && position > -1;
    }

    /**
     * Moves one element by a chain of adjacent swaps, which shifts the elements in between by one
     * slot; for example, moving 1 to 3 in [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B]. Equal
     * positions leave the list unchanged.
     */
    private void moveAlbum(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(albums, i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(albums, i, i - 1);
            }
        }
    }

    public AlbumSelection getSelection() {
        return selectionHelper;
    }

    public int getAlbumCount() {
        return albums.size();
    }

    /**
     * Range-checked against the album list itself, so an out-of-range position gives false rather
     * than an exception.
     */
    public boolean isPinned(int position) {
        if (position >= 0 && position < albums.size()) {
            GroupEntity album = (GroupEntity) albums.get(position);
            return album.isPin();
        }
        return false;
    }

    /**
     * Rebinds every position with the "check" payload, which bindHolder routes to
     * updatePinAndCheck without reloading covers or text.
     */
    public void refreshChecked() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Clears the cover request of an album cell so a recycled view does not keep loading or
     * showing the old cover.
     */
    public void releaseHolder(HeaderViewHolder tView) {
        if (tView instanceof AlbumHolder) {
            AlbumHolder holder = (AlbumHolder) tView;
            ImageLoader.clear(activity, holder.coverImage);
        }
    }

    /** While the full-screen viewer covers the grid, its covers stop loading. */
    public void setPreviewMode(boolean previewMode) {
        if (previewMode) {
            Glide.with(activity).pauseRequests();
        } else {
            Glide.with(activity).resumeRequests();
        }
    }

    /**
     * Replaces the list reference and redraws everything; the current selection is left unchanged.
     */
    public void setAlbums(List albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    /**
     * Changes only the selection's mode flag and then redraws the check badges.
     */
    public void selectAll() {
        selectionHelper.setSelectMode(true);
        refreshChecked();
    }

    public void deselectAll() {
        selectionHelper.setSelectMode(false);
        refreshChecked();
    }

    /**
     * Persistence runs after the in-memory swap, so the background task saves the list as it is
     * when the task runs. It also sets the other-albums sort type to 4 so the custom order is the
     * one used.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (isValidPosition(fromPosition) && isValidPosition(toPosition)) {
            moveAlbum(fromPosition, toPosition);
            BackgroundExecutor.getInstance().execute(() -> {
                HideDBManager.getInstance().saveAlbumsSort(albums);
                GallerySettings.getInstance().setOtherAlbumSortType(4);
            });
        }
    }

    /**
     * Ids follow positions, not albums, so a moved album takes the id of its new slot.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Pinned albums get view type 3 and others get 1; createItemHolder ignores the type, so both
     * use the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return (position >= 0 && ((GroupEntity) this.albums.get(position)).isPin()) ? 3 : 1;
    }

    @Override
    public int getDataCount() {
        return albums != null ? albums.size() : 0;
    }

    /**
     * Any non-empty payload refreshes only the badges and relies on the holder already being bound
     * to an album, because updatePinAndCheck reads its album field.
     */
    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List payloads) {
        AlbumHolder albumHolder = (AlbumHolder) holder;
        if (payloads != null && !payloads.isEmpty()) {
            albumHolder.updatePinAndCheck();
            return;
        }
        GroupEntity album = (GroupEntity) this.albums.get(position);
        albumHolder.bind(album);

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((HeaderViewHolder) holder);
    }

    /**
     * Inflated with no parent, so attributes that depend on the parent's layout params are not
     * applied when the view is created.
     */
    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupOne.itemAlbum, null));
    }

    /**
     * Always leaves select mode on. False empties the selection and true replaces it with every
     * album, so this acts as select-all and select-none inside select mode.
     */
    public void setSelectMode(boolean selectMode) {
        if (!selectionHelper.isSelectMode()) {
            selectionHelper.setSelectMode(true);
        }

        if (!selectMode) {
            selectionHelper.clearSelected();
        } else {
            selectionHelper.replaceSelected(getAlbums());
        }
        refreshChecked();
    }

    /**
     * Returns the live list, so changes to it affect the adapter; an empty new list is returned
     * only when none has been set.
     */
    public List getAlbums() {
        List albums = this.albums;
        return albums == null ? new ArrayList<>() : albums;
    }

    /**
     * Inner holder, so it reads the adapter's activity, selection, recycler view and touch helper
     * directly.
     */
    private class AlbumHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity album;
        ClickAnimImageView coverImage;
        ImageView pinIcon;
        ColorImageView pinBadge;
        ImageView lockIcon;
        ImageView checkIcon;
        ColorImageView checkBox;
        TextView nameText;
        TextView countText;

        AlbumHolder(View view) {
            super(view);
            coverImage = view.findViewById(ResourceIds.albumCover);
            pinIcon = view.findViewById(ResourceIds.albumPin);
            pinBadge = view.findViewById(ResourceIds.albumPinColor);
            lockIcon = view.findViewById(ResourceIds.albumHiddenIcon);
            checkIcon = view.findViewById(ResourceIds.albumCheckIcon);
            checkBox = view.findViewById(ResourceIds.albumCheck);
            checkBox.setLinkedView(view.findViewById(ResourceIds.albumCheckBg));
            nameText = view.findViewById(ResourceIds.albumName);
            countText = view.findViewById(ResourceIds.albumCount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Keeps checkIcon, checkBox's selected flag and its drawn state in step; onClick reads
         * checkBox.isSelected() as the current state, so all three must change together.
         */
        private void setCheckedState(boolean checked) {
            checkIcon.setVisibility(View.VISIBLE);
            checkIcon.setImageResource(checked ? DrawableIds.checkSelected : DrawableIds.checkUnselected);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setSelected(checked);
            checkBox.updateChecked(checked);
        }

        public void bind(GroupEntity album) {
            ImageLoader.loadAlbumCover(activity, album, coverImage);
            countText.setText(CountFormatter.format(album.getCount()));
            nameText.setText(album.getBucketName());
            this.album = album;
            updatePinAndCheck();
        }

        /**
         * The click animation plays in both modes before the branch.
         */
        @Override
        public void onClick(View v) {
            coverImage.startClickAnim();
            if (!selectionHelper.isSelectMode()) {
                // Only album id 6 opens the address album screen; every other id, listed or not,
                // opens the album's image list.
                switch (album.getAlbumId()) {
                    case 6:
                        AddressAlbumActivity.start(activity);

                        break;
                    case 2:
                    case 3:
                    case 7:
                    case 4:
                    default:
                        AlbumImageActivity.start(activity, album);
                        break;
                }
            } else {
                // In select mode a tap toggles the album relative to what its check box currently
                // shows, then redraws every badge.
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                boolean checked = !checkBox.isSelected();
                selectionHelper.setSelected(album, checked);
                refreshChecked();
            }
        }

        /**
         * Starts a drag and, when not yet selecting, enters select mode with this album checked.
         */
        @Override
        public boolean onLongClick(View view) {
            coverImage.startClickAnim();
            // The drag starts only while no item animation runs, which keeps a drag from starting
            // during a running change animation.
            if (!recyclerView.getItemAnimator().isRunning()) {
                itemTouchHelper.startDrag(this);
            }

            if (!selectionHelper.isSelectMode()) {
                selectionHelper.setSelectMode(true);
                selectionHelper.setSelected(album, true);
                refreshChecked();
                int position = getAdapterPosition();
                if (position >= 0) {
                    // The position is captured now, and the scroll is posted 500 ms later on the
                    // recycler view's message queue.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500);
                }

            }

            // Returning true consumes the long press, so no click event follows it.
            return true;
        }

        /**
         * Called both on a full bind and on a payload rebind, so it must depend only on the album
         * and the shared selection.
         */
        void updatePinAndCheck() {
            pinIcon.setVisibility(album.isPin() ? View.VISIBLE : View.GONE);
            pinBadge.setVisibility(album.isPin() ? View.VISIBLE : View.GONE);
            // The lock badge needs all three: the app-wide flag on, a non-system album and a path
            // on the SD card.
            boolean secretAlbum = AppConfig.showSdLogo && !AlbumHelper.isSystemAlbum(album) && FileUtils.isSdCardPath(album.getPath());
            lockIcon.setVisibility(secretAlbum ? View.VISIBLE : View.GONE);
            if (selectionHelper.isSelectMode()) {
                boolean checked = selectionHelper.isSelected(album);
                setCheckedState(checked);
            } else {
                checkIcon.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
            }
        }
    }
}

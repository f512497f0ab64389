package gallery.adapter;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import app.album.AlbumSelection;
import app.album.SelectionManager;

/**
 * A grid of two sections: albums (items2, selected through selectManager) and then images
 * (selected through selectMode), each led by a header. View types: 3 album header, 1 album,
 * 2 image header or group title, 4 image; a subclass with other rows overrides getItemViewType
 * and keeps 2 and 3 for full-width rows. Drag selection over the images comes from the bound
 * SlidingSelectLayout; the drag state is startPosition (the anchor), selectTarget (the state the
 * drag applies) and ignoreStart (the anchor was already selected by a long press).
 */
public abstract class SelectableAdapter extends BaseImageAdapter {
    protected final List items2 = new ArrayList<>();
    protected BaseActivity activity;
    protected LayoutInflater inflater;
    protected SelectionManager selectMode;
    protected AlbumSelection selectManager;
    protected RecyclerView recyclerView;
    protected ItemTouchHelper touchHelper;
    protected int startPosition;
    protected boolean selectTarget;
    protected boolean ignoreStart;

    public void bindSelectLayout(SlidingSelectLayout layout) {
        layout.setOnSlideSelectListener(this);
        selectMode.setSlidingLayout(layout);
    }

    public void attachTouchHelper(RecyclerView recyclerView, ItemTouchHelper touchHelper) {
        this.recyclerView = recyclerView;
        this.touchHelper = touchHelper;
    }

    public SelectionManager getSelectModeManager() {
        return selectMode;
    }

    public AlbumSelection getSelectManager() {
        return selectManager;
    }

    /** The album rows. */
    public List getItems() {
        return items2;
    }

    @Override
    public int getItemViewType(int position) {
        int imageHeader = 0;
        if (!items2.isEmpty()) {
            if (position == 0) {
                return 3;
            }
            if (position <= items2.size()) {
                return 1;
            }
            imageHeader = items2.size() + 1;
        }
        return position == imageHeader ? 2 : 4;
    }

    @Override
    public boolean isPrimaryType(int viewType) {
        return viewType == 2 || viewType == 3;
    }

    @Override
    public boolean isTitleItem(int position) {
        return isPrimaryType(getItemViewType(position));
    }

    /** True for full-width rows: section headers and group titles. */
    public boolean isGroupHeader(int position) {
        return isTitleItem(position);
    }

    /** True for album rows. */
    public boolean isItemView(int position) {
        return getItemViewType(position) == 1;
    }

    /** Selects every album and image (true) or clears both selections (false). */
    public void setSelectMode(boolean selectAll) {
        List<ImageEntity> images = getNonTrashItems();
        if (selectAll) {
            selectManager.setSelectedAll(items2, true);
            selectMode.setSelectedAll(images, true);
        } else {
            selectManager.clearSelected();
            selectMode.clearSelected();
        }
        refreshAll();
    }

    /** Enters select mode for images and albums, with nothing selected yet. */
    public void selectAll() {
        selectMode.setSelectMode(true);
        selectManager.setSelectMode(true);
        refreshAll();
    }

    /** Leaves both select modes, which drops the selections. */
    public void cancelSelectAll() {
        selectMode.setSelectMode(false);
        selectManager.setSelectMode(false);
        refreshAll();
    }
}

/*
 * Lets the user pick images from other albums in two stages. The first stage lists albums through
 * AlbumPickerAdapter: getDefaultResult gathers the albums and their grouped images, and
 * onResultSet fills the adapter and ends the loading animation. loadGroup then queries one album's
 * images on BackgroundExecutor, and showPicker, back on the UI thread, swaps in a grouped grid
 * backed by GroupAdapter with selection enabled. onBackPressed swaps the album stage back in.
 * inSelection records which stage is showing, and the SelectionManager is asked to refresh its
 * count after each change.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.AppConfig;
import app.data.HideDBManager;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import util.DensityUtils;
import app.util.ListUtil;

import executor.BackgroundExecutor;

import gallery.adapter.AlbumPickerAdapter;
import gallery.adapter.GroupAdapter;

import java.util.List;

public class AlbumPickerPage extends BasePage {
    /**
     * Chooses a vertical list or a grid for the album stage, both at setup and when back returns
     * to it.
     */
    private final boolean isLinear;
    private final int mode;
    private SlidingSelectLayout slidingLayout;
    private GroupEntity currentGroup;
    /**
     * Set by loadGroup and read by loadTask when it runs, so a task always queries the group most
     * recently passed in.
     */
    private GroupEntity selectedGroup;
    private LottieAnimationView lottieView;
    private GroupHeaderDecoration headerDecoration;
    private LinearLayoutManager linearLayout;
    private GridLayoutManager gridLayout;
    private GridLayoutManager pickerGridLayout;
    private GalleryRecyclerView recyclerView;
    private AlbumPickerAdapter albumAdapter;
    private final SelectionManager listener;
    private boolean inSelection;
    private SpacingItemDecoration normalSpacing;
    private SpacingItemDecoration columnSpacing;
    private GroupAdapter pickerAdapter;
    private View emptyView;
    /**
     * A single Runnable reused for every loadGroup call.
     */
    private final Runnable loadTask = new PickerLoader(this);

    public AlbumPickerPage(BaseActivity activity, SelectionManager listener, GroupEntity group, int mode) {
        this(activity, listener, group, mode, false);
    }

    public AlbumPickerPage(BaseActivity activity, SelectionManager listener, GroupEntity group, int mode, boolean linear) {
        super(activity);
        this.listener = listener;
        currentGroup = group;
        this.mode = mode;
        isLinear = linear;
        setupViews();
        setupList();
    }

    private void setupList() {
        lottieView.setVisibility(View.VISIBLE);
        lottieView.playAnimation();
        albumAdapter = new AlbumPickerAdapter(activity, mode);
        // The album-stage grid takes its span count from ViewConfig's view mode, while
        // pickerGridLayout below uses the column count.
        gridLayout = new GridLayoutManager(activity, ViewConfig.getInstance().getViewMode());
        linearLayout = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        normalSpacing = new SpacingItemDecoration(DensityUtils.dp2px(activity, 4.0f));
        columnSpacing = new SpacingItemDecoration(2);
        recyclerView.setLayoutManager(isLinear ? linearLayout : gridLayout);
        // Item selection stays off in the album stage; showPicker turns it on and onBackPressed
        // turns it off again.
        recyclerView.setSelectionEnabled(false);
        recyclerView.setAdapter(albumAdapter);
        recyclerView.addItemDecoration(normalSpacing);
        pickerAdapter = new GroupAdapter(activity, recyclerView, listener);
        pickerAdapter.bindLayout(slidingLayout, recyclerView);
        slidingLayout.setSelectEnabled(true);
        headerDecoration = new GroupHeaderDecoration(activity, pickerAdapter, pickerAdapter);
        pickerGridLayout = new GridLayoutManager(activity, ViewConfig.getInstance().getColumnCount());
        // Header rows span the whole grid width
        pickerGridLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 4 columns, a header takes all 4 spans and each image takes 1, so images
                // fill rows of four below each header. getSpanCount is read on every call, so it
                // follows later span changes.
                if (pickerAdapter.isHeader(position)) {
                    return pickerGridLayout.getSpanCount();
                }
                return 1;
            }
        });
    }

    private void setupViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.albumPickerLayout, null);
        slidingLayout = rootView.findViewById(ResourceIds.slidingSelectLayout);
        lottieView = rootView.findViewById(ResourceIds.loadingAnimation);
        recyclerView = rootView.findViewById(ResourceIds.recyclerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds.emptyView);
    }

    // Loads the images of the selected album off the main thread, then shows the picker
    private class PickerLoader implements Runnable {
        final AlbumPickerPage page;

        PickerLoader(AlbumPickerPage page) {
            this.page = page;
        }

        @Override
        public void run() {
            // The query runs on the executor thread; only the UI update is posted to the UI
            // thread.
            List items = HideDBManager.getInstance().queryAlbumImages(page.selectedGroup, page.mode);
            page.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    page.showPicker(items);
                }
            });
        }
    }

    private void showPicker(List data) {
        inSelection = true;
        recyclerView.setSelectionEnabled(true);
        // The grid stays hidden until the posted runnable has scrolled it, so it first appears at
        // the start or end set by AppConfig.reverseOrder. With reverseOrder set and 25 items, it
        // opens at position 24.
        recyclerView.setVisibility(View.GONE);
        pickerAdapter.setData(data);
        // Each entry adds columnSpacing and headerDecoration, and onBackPressed removes them.
        // Any copies from an earlier entry are removed first, so repeated entries do not stack.
        recyclerView.removeItemDecoration(normalSpacing);
        recyclerView.removeItemDecoration(columnSpacing);
        recyclerView.removeItemDecoration(headerDecoration);
        recyclerView.addItemDecoration(columnSpacing);
        recyclerView.addItemDecoration(headerDecoration);
        // Layout and adapter are swapped together to the grouped picker grid.
        recyclerView.setLayoutManager(pickerGridLayout);
        recyclerView.setAdapter(pickerAdapter);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(AppConfig.reverseOrder ? pickerAdapter.getItemCount() - 1 : 0);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
        listener.notifySelectionCount();
    }

    public List getAlbumList() {
        // The albums held by the album adapter, as AlbumPickerAdapter.getExtraGroups returns them.
        return albumAdapter.getExtraGroups();
    }

    public int getSelectedCount() {
        // The count and the list both come from pickerAdapter.getItems().
        return pickerAdapter.getItems().size();
    }

    public List getSelectedGroups() {
        return pickerAdapter.getItems();
    }

    public boolean isInPicker() {
        // True from showPicker until back returns to the album stage.
        return inSelection;
    }

    public void refreshPicker() {
        pickerAdapter.refreshAll();
    }

    public void loadGroup(GroupEntity group) {
        // The group is stored before the task is scheduled, since loadTask reads this field rather
        // than taking an argument.
        selectedGroup = group;
        BackgroundExecutor.getInstance().execute(loadTask);
    }

    @Override
    protected Object getDefaultResult() {
        PickerData data = new PickerData();
        List albums = AlbumHelper.getAllAlbums(activity, mode);
        // Albums with id 3 or 2 are dropped first.
        ListUtil.removeIf(albums, item -> {
            GroupEntity group = (GroupEntity) item;
            return group.getAlbumId() == 3 || group.getAlbumId() == 2;
        });
        // Leave out the album the page was opened for
        int idx = -1;
        for (int i = 0; i < albums.size(); i++) {
            // Albums are matched by path, and the loop stops at the first match, so at most one
            // album is removed; currentGroup must not be null.
            if (((GroupEntity) albums.get(i)).getAlbumPath().equals(currentGroup.getAlbumPath())) {
                idx = i;
                break;
            }
        }
        if (idx != -1) {
            albums.remove(idx);
        }
        data.groups = (albums);
        // Images are fetched only for the albums left after both removals.
        data.items = HideDBManager.getInstance().getGroupedImages(albums, mode);
        return data;
    }

    @Override
    public boolean onBackPressed() {
        if (inSelection) {
            // Only the picker stage consumes back. There it notifies an AddPrivacyActivity host,
            // restores the album-stage decorations, layout and adapter, and refreshes the count.
            // In the album stage it returns false so the host handles back.
            if (activity instanceof AddPrivacyActivity) {
                ((AddPrivacyActivity) activity).onSelectionClosed();
            }
            inSelection = false;
            recyclerView.setSelectionEnabled(false);
            recyclerView.removeItemDecoration(headerDecoration);
            recyclerView.removeItemDecoration(columnSpacing);
            recyclerView.addItemDecoration(normalSpacing);
            recyclerView.setLayoutManager(isLinear ? linearLayout : gridLayout);
            recyclerView.setAdapter(albumAdapter);
            listener.notifySelectionCount();
            return true;
        }
        return false;
    }

    @Override
    protected void onResultSet(Object data) {
        // The cast matches the PickerData built in getDefaultResult.
        PickerData result = ((PickerData) data);
        albumAdapter.setGroups(result.groups, result.items);
        // Ends the loading animation started in setupList and shows the album list.
        lottieView.cancelAnimation();
        lottieView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setEmptyView(emptyView);
        listener.notifySelectionCount();
    }

    /**
     * Carries the albums from getDefaultResult and their grouped images to onResultSet.
     */
    static class PickerData {
        List groups;
        List items;
    }
}

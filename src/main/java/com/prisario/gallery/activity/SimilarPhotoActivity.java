/*
 * Shows groups of similar photos and lets the user select and delete them. start() passes the
 * group list through TransferStore, and onCreate copies it into groups. setupList titles the
 * groups and runs run() in the background. run() removes deleted images and groups left with one
 * image, renumbers the titles and posts a UI refresh. Selection lives in the adapter's selection
 * manager, whose callbacks drive the count text, select-all state and delete button. The event bus
 * reruns the load on album changes and updates the column count on configuration changes.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.gallery.adapter.SimilarGroupAdapter;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.data.event.AlbumChangeEvent;
import com.prisario.gallery.data.event.ConfigChangeEvent;
import com.prisario.gallery.data.event.EventBusHolder;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.manager.SelectionListener;
import com.prisario.gallery.util.AppConfig;
import com.prisario.gallery.util.ColumnUtil;
import com.prisario.gallery.util.FileMover;
import com.prisario.gallery.util.Preferences;
import com.prisario.gallery.util.TransferStore;
import com.prisario.gallery.util.thread.BackgroundExecutor;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import media.album.photo.gallery.R;

public class SimilarPhotoActivity extends BaseActivity implements View.OnClickListener, SelectionListener,
        Runnable {

    /**
     * Groups travel through TransferStore under "group_entity" instead of the Intent; onCreate
     * reads them with that key.
     */
    public static void start(Context context, List groups) {
        Intent intent = new Intent(context, SimilarPhotoActivity.class);
        TransferStore.put("group_entity", groups);
        context.startActivity(intent);
    }

    /**
     * Working copy owned by this activity; run() changes it on the background thread.
     */
    List groups;
    SimilarGroupAdapter groupAdapter;
    private ImageView deleteButton;
    private ImageView selectAllButton;
    TextView selectCountText;
    private ViewFlipper titleSwitcher;
    GridLayoutManager gridLayoutManager;
    GalleryRecyclerView photoList;
    View emptyView;
    /**
     * Set by setupList and cleared on the first load, so FirstLayoutRunnable is posted only once.
     */
    boolean scanPending;
    /**
     * Images to strip from the groups on the next run(), which clears the list when done.
     */
    ArrayList deletedImages = new ArrayList<>();

    /**
     * Resets the count to 0 and attaches the empty view; select mode follows the data, exiting
     * when no groups are left and entering when there are some.
     */
    void onGroupsLoaded(List list) {
        groupAdapter.setData(list);
        if (scanPending) {
            scanPending = false;
            photoList.post(new FirstLayoutRunnable(this));
        }
        selectCountText.setText(getString(R.string.share_selected_count, 0));
        photoList.setEmptyView(emptyView);
        // An empty list returns early, before the enter-select-mode check below.
        if (list.isEmpty() && groupAdapter.getSelection().isSelectMode()) {
            groupAdapter.exitSelectMode();
            return;
        }
        if (!list.isEmpty() && !groupAdapter.getSelection().isSelectMode()) {
            groupAdapter.enterSelectMode();
        }
    }

    private void setSelectAllChecked(boolean checked) {
        selectAllButton.setSelected(checked);
    }

    /**
     * Each call sets a new layout manager and adds another SectionDecoration; the adapter is
     * created only on the first call.
     */
    private void setupList() {
        int count = ColumnUtil.getColumnCount(this, Preferences.getInstance().getColumnLevel());
        gridLayoutManager = new GridLayoutManager(this, count);
        photoList.setLayoutManager(gridLayoutManager);
        gridLayoutManager.a(new GroupSpanLookup(this));
        // The adapter owns its selection manager, so this activity is registered as the listener
        // only once, together with the adapter.
        if (groupAdapter == null) {
            groupAdapter = new SimilarGroupAdapter(this);
            photoList.setAdapter(groupAdapter);
            groupAdapter.getSelection().setSelectionListener(this);
        }
        // Groups are titled here before the first background pass; run() renumbers them again.
        photoList.addItemDecoration(new SectionDecoration(this, groupAdapter));
        // With reverseOrder the first group gets the highest number: 3 groups become 3, 2, 1.
        if (AppConfig.reverseOrder) {
            int index = groups.size();
            for (ImageGroupEntity group : (List<ImageGroupEntity>) groups) {
                group.setTitle(getString(R.string.set_index, index--));
            }
        }
        // Marks the first load as pending before starting run(), so onGroupsLoaded can post the
        // first-layout task.
        scanPending = true;
        BackgroundExecutor.getExecutor().execute(this);
    }

    /**
     * Clears the count, select-all and delete button, then flips the title bar forward or back
     * depending on inContainer.
     */
    @Override
    public final void onSelectionReset(boolean inContainer) {
        selectCountText.setText(getString(R.string.share_selected_count, 0));
        selectAllButton.setSelected(false);
        deleteButton.setVisibility(View.GONE);
        if (inContainer) {
            titleSwitcher.showNext();
        } else {
            titleSwitcher.showPrevious();
        }
    }

    @Override
    public final void onSelectedCountChanged(int size) {
        selectCountText.setText(getString(R.string.share_selected_count, size));
        deleteButton.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        // Size is compared with getDataCount() minus getGroupCount(); 13 and 3 give 10, so only 10
        // or more selections trigger the full isAllSelected check.
        if (size >= groupAdapter.getDataCount() - groupAdapter.getGroupCount()) {
            setSelectAllChecked(groupAdapter.isAllSelected());
        } else {
            setSelectAllChecked(false);
        }
    }

    @Override
    public final void onSelectionRefresh() {
        groupAdapter.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_back:
            case R.id.back:
                AndroidUtil.end(this);
                break;
            case R.id.similar_delete: {
                // The selection is copied so the delete call and its callback work on a list that
                // later selection changes cannot alter.
                final List selected = new ArrayList<>(groupAdapter.getSelection().getSelected());
                if (selected.isEmpty()) {
                    ToastUtil.show(this, R.string.selected_picture);
                    return;
                }
                // DeleteCallback receives the same copied list passed to the delete call.
                FileMover.delete(this, selected, new DeleteCallback(this, selected));
                break;
            }
            case R.id.similar_select_all: {
                // Toggles from the button's own state: a checked button deselects everything, an
                // unchecked one selects everything.
                groupAdapter.selectAll(!v.isSelected());
                break;
            }
        }
    }

    @com.a.a.l
    public void onConfigChange(ConfigChangeEvent event) {
        // Recomputes the column count from the saved column level; onConfigurationChanged triggers
        // it through the event bus.
        gridLayoutManager.a(ColumnUtil.getColumnCount(this, Preferences.getInstance().getColumnLevel()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posts a ConfigChangeEvent on the shared bus, which onConfigChange receives since this
        // activity is registered.
        EventBusHolder.getInstance().post(ConfigChangeEvent.create());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_photo);
        // Registered here and unregistered in onDestroy, so event handlers run only while the
        // activity exists.
        EventBusHolder.getInstance().register(this);
        applyTheme();

        // Copies the transferred list so removals in run() change only this copy.
        groups = new ArrayList<>((List) TransferStore.get("group_entity", false));

        titleSwitcher = (ViewFlipper) findViewById(R.id.title_switcher);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.select_back).setOnClickListener(this);
        deleteButton = (ImageView) findViewById(R.id.similar_delete);
        deleteButton.setOnClickListener(this);
        selectCountText = (TextView) findViewById(R.id.similar_select_count);
        selectAllButton = (ImageView) findViewById(R.id.similar_select_all);
        selectAllButton.setOnClickListener(this);
        photoList = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        photoList.addItemDecoration(new GridSpacingDecoration(2));
        photoList.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        TextView title = (TextView) emptyView.findViewById(R.id.empty_message);
        TextView subtitle = (TextView) emptyView.findViewById(R.id.empty_message_info);
        title.setText(getString(R.string.similar_photo_no_items));
        subtitle.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.image_empty);
        // setCompoundDrawables draws nothing without explicit bounds, so the drawable's minimum
        // size is used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        title.setCompoundDrawables(null, drawable, null, null);
        setupList();
    }

    @com.a.a.l
    public void onDataChange(AlbumChangeEvent event) {
        // Any album change reruns the cleanup and renumbering on the background thread.
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHolder.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void run() {
        // drop deleted images, and groups left with a single image
        try {
            // For each deleted image, every group is scanned and each matching path is removed
            // from it.
            for (int i = 0; i < deletedImages.size(); i++) {
                for (int j = 0; j < groups.size(); j++) {
                    for (int k = 0; k < ((ImageGroupEntity) groups.get(j)).getImages().size(); k++) {
                        if (((ImageEntity) deletedImages.get(i)).getPath().equals(((ImageEntity) ((ImageGroupEntity) groups.get(j)).getImages().get(k)).getPath())) {
                            ((ImageGroupEntity) groups.get(j)).getImages().remove(k);
                            // Stepping k back keeps the element that moved into slot k from being
                            // skipped.
                            k--;
                            // A group left with one or no images is dropped: deleting a from [a,
                            // b] leaves [b], so the group goes. j is stepped back, and the break
                            // leaves the image loop.
                            if (((ImageGroupEntity) groups.get(j)).getImages().size() <= 1) {
                                groups.remove(j);
                                j--;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure is printed and swallowed, so the renumbering and UI refresh below still
            // run.
            e.printStackTrace();
        }
        // Cleared so the same deletions are not applied again on the next run.
        deletedImages.clear();
        // Renumbers the remaining groups: 3 groups get 3, 2, 1 with reverseOrder, otherwise 1, 2,
        // 3.
        for (int i = 0; i < groups.size(); i++) {
            if (AppConfig.reverseOrder)
                ((ImageGroupEntity) groups.get(i)).setTitle(getString(R.string.set_index, groups.size() - i));
            else
                ((ImageGroupEntity) groups.get(i)).setTitle(getString(R.string.set_index, i + 1));
        }
        // The UI refresh is posted to the main thread, since this method runs on the background
        // executor.
        runOnUiThread(new RefreshUiRunnable(this));
    }

}

/*
 * Page showing a story's images grouped under headers, with a loading animation until data arrives
 * and selection through a caller-supplied SelectionManager. getDefaultResult runs two
 * HideDBManager queries for the story id and packs the size of the first and the list from the
 * second into MemoryData. onResultSet passes both to the StoryImageAdapter and reveals the list in
 * a posted step. It then reports the current selection count to the host MemoryAddActivity.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.MemoryAddActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import app.album.SelectionManager;
import app.album.ViewConfig;

import app.data.HideDBManager;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import gallery.adapter.StoryImageAdapter;

import java.util.List;

public class MemoryPage extends BasePage {
    /**
     * Selection manager shared with the caller and the adapter; onResultSet reads its selected
     * list.
     */
    private final SelectionManager listener;
    private GridLayoutManager layoutManager;
    private LottieAnimationView loadingView;
    private GalleryRecyclerView recyclerView;
    private StoryImageAdapter adapter;
    private SlidingSelectLayout selectLayout;
    private View emptyView;
    private final Story story;

    public MemoryPage(BaseActivity baseActivity, SelectionManager listener, Story story) {
        super(baseActivity);
        this.listener = listener;
        this.story = story;
        initViews();
        setupList();
    }

    private void setupList() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        // The layout manager is rebuilt on each call, but the adapter only while it is still null.
        layoutManager = new GridLayoutManager(activity, ViewConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new StoryImageAdapter(activity, listener, this.story);
            adapter.attachLayout(selectLayout, recyclerView);
            selectLayout.setSelectEnabled(true);
            recyclerView.setAdapter(adapter);
        }
        // Runs only from the constructor, so the header decoration is added once; the adapter
        // fills both parameters.
        recyclerView.addItemDecoration(new GroupHeaderDecoration(activity, adapter, adapter));
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.idOnep5, null);
        selectLayout = rootView.findViewById(ResourceIds.resIdLowHi);
        loadingView = rootView.findViewById(ResourceIds.resIdLowBb);
        recyclerView = rootView.findViewById(ResourceIds.resIdMe);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        // Stays hidden until onResultSet's posted step shows it.
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds.resIdLowH5);
    }

    public void refresh() {
        adapter.refreshAll();
    }

    @Override
    protected Object getDefaultResult() {
        MemoryData data = new MemoryData();
        // The count comes from one query and the items from another, so the adapter receives both
        // separately rather than deriving the count from the items.
        data.count = HideDBManager.getInstance().getStoryImages(story.getId()).size();
        data.items = HideDBManager.getInstance().getImagesWithStory(story.getId());
        return data;
    }

    @Override
    protected void onResultSet(Object o) {
        MemoryData data = (MemoryData) o;
        int count = data.count;
        List list = data.items;
        adapter.setItems(list, count);
        // Posted so the animation is swapped for the list after the new items have been set.
        recyclerView.post(() -> {
                    loadingView.cancelAnimation();
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setEmptyView(emptyView);
                }
        );
        ((MemoryAddActivity) activity).updateCount(listener.getSelected().size());
    }

    /**
     * Carries the story's image count and its display items from getDefaultResult to onResultSet.
     */
    static class MemoryData {
        int count;
        List items;
    }

}

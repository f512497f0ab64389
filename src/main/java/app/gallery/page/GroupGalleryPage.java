/*
 * Page listing an album's images from HideDBManager, grouped under headers drawn by
 * GroupHeaderDecoration, with a loading animation until data arrives. The constructor builds the
 * views and then the list. getDefaultResult queries images by the album's bucket id and the type
 * index, and onResultSet gives them to the GroupAdapter. onResultSet then queues two posted steps:
 * one scrolls and one hides the animation and reveals the list. Selection uses the
 * SelectionManager passed in, which the adapter shares with its caller.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import app.album.SelectionManager;
import app.album.ViewConfig;

import app.common.AppConfig;

import gallery.adapter.GroupAdapter;

import java.util.List;

import app.data.HideDBManager;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

// 相册展开页
public class GroupGalleryPage extends BasePage {
    /**
     * Selection manager owned by the caller and handed to the adapter, so selections made here are
     * seen by the caller.
     */
    private final SelectionManager listener;
    private GroupAdapter adapter;
    private GridLayoutManager layoutManager;
    private LottieAnimationView loadingView;
    private GalleryRecyclerView recyclerView;
    private SlidingSelectLayout selectLayout;
    private View emptyView;
    private final GroupEntity group;
    /**
     * Type index from the constructor's tag, passed to the database query with the bucket id.
     */
    private final int bucketIndex;

    public GroupGalleryPage(BaseActivity baseActivity, SelectionManager listener, GroupEntity group, int tag) {
        super(baseActivity);
        this.listener = listener;
        this.group = group;
        this.bucketIndex = tag;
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
            adapter = new GroupAdapter(activity, recyclerView, listener);
            adapter.bindLayout(selectLayout, recyclerView);
            selectLayout.setSelectEnabled(true);
            recyclerView.setAdapter(adapter);
        }
        // setupList runs only from the constructor, so this header decoration is added once; the
        // adapter fills both of its parameters.
        recyclerView.addItemDecoration(new GroupHeaderDecoration(activity, adapter, adapter));
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.idOnep5, null);
        selectLayout = rootView.findViewById(ResourceIds.resIdLowHi);
        loadingView = rootView.findViewById(ResourceIds.resIdLowBb);
        recyclerView = rootView.findViewById(ResourceIds.resIdMe);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        // Stays hidden until onResultSet's second posted step shows it.
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds.resIdLowH5);
    }

    /**
     * Requires the adapter, which setupList creates in the constructor.
     */
    public int getCount() {
        return adapter.getItems().size();
    }

    public List getItems() {
        return adapter.getItems();
    }

    public void refresh() {
        adapter.refreshAll();
    }

    @Override
    protected Object getDefaultResult() {
        // Queries by the album's bucket id and bucketIndex.
        return HideDBManager.getInstance().getImagesExcludingBucket(group.getBucketId(), bucketIndex);
    }

    @Override
    protected void onResultSet(Object result) {
        List list = (List) result;
        adapter.setData(list);
        // Posted so it runs after the new data is laid out. With reverseOrder and 20 items, the
        // target is position 19.
        recyclerView.post(() -> recyclerView.scrollToPosition(AppConfig.reverseOrder ? adapter.getItemCount() - 1 : 0));
        // Queued after the scroll post, so the list is revealed only after its scroll position has
        // been set.
        recyclerView.post(() -> {
                    loadingView.cancelAnimation();
                    loadingView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setEmptyView(emptyView);
                }
        );
    }
}

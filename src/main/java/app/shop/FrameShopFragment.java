/*
 * Lists frames from FrameStore vertically and sends the tapped frame to the host ShopActivity. The
 * first load runs from initView; each FrameUpdateEvent reloads the list, a FrameRefreshEvent only
 * redraws the selection, and a FrameSelectEvent closes the host activity. FrameStore.checkUpdate
 * runs after the first load, so frames already stored appear before any update arrives.
 */
package app.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FrameBean;

import adapter.FrameAdapter;

import org.greenrobot.eventbus.Subscribe;

import app.event.FrameRefreshEvent;
import app.event.FrameSelectEvent;
import app.event.FrameUpdateEvent;

import res.LayoutIds;
import app.ids.ResourceIds;

import base.BaseFragment;

import store.FrameStore;

public class FrameShopFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private FrameBean frame;
    private FrameAdapter adapter;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_shop_frame;
    }

    @Override
    protected void initView(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) root.findViewById(ResourceIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Both listener methods forward to the host activity or report nothing; the adapter itself
        // keeps no selection here.
        adapter = new FrameAdapter(activity, new FrameAdapter.Listener() {
            @Override
            public void onSelect(FrameBean.Frame frame) {
                ((ShopActivity) activity).useFrame(frame);
            }

            @Override
            public FrameBean.Frame getSelected() {
                // Always reports no selected frame.
                return null;
            }

        });
        recyclerView.setAdapter(adapter);
        // The handler ignores its argument, so null starts the first load.
        onFrameUpdate(null);
        FrameStore.checkUpdate();
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected Object loadInBackground(Object param) {
        return FrameStore.loadFrames();
    }

    @Override
    protected void onDataLoaded(Object params, Object result) {
        // A null result keeps whatever frames the adapter already shows.
        if (result == null) {
            return;
        }
        frame = (FrameBean) result;
        adapter.setFrame(frame);
    }

    @Subscribe
    public void onFrameUpdate(FrameUpdateEvent event) {
        loadData();
    }

    @Subscribe
    public void onFrameRefresh(FrameRefreshEvent event) {
        // Only the selection is refreshed; the frame data is not reloaded.
        adapter.refreshSelection();
    }

    /**
     * Any frame-selected event closes the whole host activity, not just this fragment.
     */
    @Subscribe
    public void onSelectedFrame(FrameSelectEvent event) {
        ((BaseActivity) activity).finish();
    }

}

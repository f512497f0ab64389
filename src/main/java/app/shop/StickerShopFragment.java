/*
 * Shows the shop's sticker groups in a three-column grid and keeps that grid current. initView
 * builds the list, loads whatever FrameStore now holds, then asks FrameStore to update stickers.
 * Each StickerUpdateEvent runs loadData again: the background step reads FrameStore's resource and
 * onDataLoaded hands its sticker groups to the adapter. A RESULT_OK reply to request code 37
 * refreshes the adapter and tells the host ShopActivity to use the returned group, passing the
 * same type value 1 given to the adapter.
 */
package app.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.ResourceBean;

import util.DensityUtils;

import adapter.ShopGroupAdapter;

import decoration.SpaceItemDecoration;

import org.greenrobot.eventbus.Subscribe;

import app.event.StickerUpdateEvent;

import res.LayoutIds;
import app.ids.ResourceIds;

import base.BaseFragment;

import store.FrameStore;

public class StickerShopFragment extends BaseFragment {
    private ShopGroupAdapter adapter;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_shop_resource;
    }

    @Override
    protected void initView(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView rv = (RecyclerView) root.findViewById(ResourceIds.recycler_view);
        // The host activity must be a ShopActivity; 1 is the resource type value that
        // useResourceGroup also receives below.
        adapter = new ShopGroupAdapter((ShopActivity) activity, this, 1);
        rv.setLayoutManager(new GridLayoutManager(activity, 3));
        int a = DensityUtils.dp2px(activity, 8f);
        rv.addItemDecoration(new SpaceItemDecoration(a));
        rv.setAdapter(adapter);

        // The handler never reads its argument, so calling it with null starts the first load.
        onStickerUpdate(null);
        // The update is requested after the first load, so the grid shows current data first and
        // reloads on later events.
        FrameStore.updateStickers();
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected Object loadInBackground(Object param) {
        return FrameStore.getStickerResource();
    }

    @Override
    protected void onDataLoaded(Object params, Object result) {
        // A null result keeps the groups already shown.
        if (result == null) {
            return;
        }
        ResourceBean resourceBean = (ResourceBean) result;
        adapter.setGroups(resourceBean.getStickers());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 37 is handled; the "key_use_group" extra names
        // the group to apply.
        if (requestCode == 37 && resultCode == Activity.RESULT_OK) {
            adapter.refresh();
            String packageId = data.getStringExtra("key_use_group");
            ((ShopActivity) activity).useResourceGroup(1, packageId);
        }
    }

    @Subscribe
    public void onStickerUpdate(StickerUpdateEvent event) {
        loadData();
    }
}

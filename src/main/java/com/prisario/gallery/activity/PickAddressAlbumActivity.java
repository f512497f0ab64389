/*
 * Lists address albums in a grid whose column count follows device type and orientation, with an
 * adapter that allows selection. The activity is its own Runnable: run fetches the addresses from
 * GalleryDataManager and passes them to an AddressListUpdateTask through runOnUiThread. That load
 * is submitted to BackgroundExecutor in onCreate, and again on each album or media change event
 * while the page is registered with EventBusHolder, from onCreate until onDestroy.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.widget.TextView;

import com.a.a.l;
import com.prisario.gallery.adapter.AddressAlbumAdapter;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.data.event.AlbumChangeEvent;
import com.prisario.gallery.data.event.EventBusHolder;
import com.prisario.gallery.data.event.MediaChangeEvent;
import com.prisario.gallery.data.loader.GalleryDataManager;
import com.prisario.gallery.util.thread.BackgroundExecutor;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.DisplayUtil;
import com.lb.library.ScreenUtil;

import java.util.List;

import media.album.photo.gallery.R;

public class PickAddressAlbumActivity extends BaseActivity implements
		Runnable {
	private GalleryRecyclerView recyclerView;
	AddressAlbumAdapter adapter;
	TextView countText;

	/**
	 * 显示地址相簿列表并更新数量
	 */
	static void showAddresses(PickAddressAlbumActivity activity, List list) {
		// It touches views, so it must run on the UI thread; the count text is the selected_count
		// string wrapped in parentheses.
		activity.adapter.setData(list);
		activity.countText.setText("(" + activity.getString(R.string.selected_count, list.size()) + ")");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a RESULT_OK (-1) answer to request 5 is forwarded, with its data unchanged, to
		// whoever started this page, which then ends.
		if ((requestCode == 5) && (resultCode == -1)) {
			setResult(-1, data);
			AndroidUtil.end(this);
		}
	}

	/**
	 * 当按钮返回时
	 */
	@Override
	public void onBackPressed() {
		// Back first leaves selection mode; only a second press ends the page.
		if (adapter.getSelector().isSelecting()) {
			adapter.cancelSelecting();
		} else {
			AndroidUtil.end(this);
		}
	}

	public static void launch(BaseActivity activity) {
		activity.startActivityForResult(new Intent(activity,
				PickAddressAlbumActivity.class), 5);
	}

	/**
	 * 选择跨度
	 */
	private int spanCount() {
		// Columns: 3 on a tablet in landscape, 2 on a tablet in portrait, 2 on a phone in
		// landscape, 1 on a phone in portrait.
		if (ScreenUtil.isTablet(this)) {
			if (ScreenUtil.isLandscape(this)) {
				return 3;
			}
			return 2;
		} else {
			if (ScreenUtil.isLandscape(this)) {
				return 2;
			}
			return 1;
		}
	}

	/**
	 * 配置改变时
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A new GridLayoutManager is set so the span matches the new configuration.
		recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_address_album);
		EventBusHolder.getInstance().register(this);
		findViewById(R.id.back).setOnClickListener(
				new com.prisario.gallery.activity.BackClickListener(this));
		((TextView) findViewById(R.id.photo_name)).setText(getString(R.string.address));
		countText = (TextView) findViewById(R.id.pic_count);
		recyclerView = ((GalleryRecyclerView) findViewById(R.id.recyclerview));
		recyclerView.setEmptyView(findViewById(R.id.empty_layout));
		recyclerView.setHasFixedSize(true);
		final int padding = DisplayUtil.dp2px(this, 2);
		recyclerView.setPadding(padding, padding, padding, padding);
		recyclerView.addItemDecoration(new GridSpacingDecoration(4));
		recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount()));
		adapter = new AddressAlbumAdapter(this);
		adapter.setSelectable(true);
		recyclerView.setAdapter(adapter);
		// Starts the first load; afterInit runs without waiting for the data.
		BackgroundExecutor.getInstance().execute(this);
		afterInit();
	}

	@l
	public void onDataChange(AlbumChangeEvent event) {
		// Each event queues a fresh full reload rather than patching the current list.
		BackgroundExecutor.getInstance().execute(this);
	}

	@l
	public void onDataChange(MediaChangeEvent event) {
		BackgroundExecutor.getInstance().execute(this);
	}

	@Override
	protected void onDestroy() {
		EventBusHolder.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public void run() {
		// Runs through the executor, and views are only touched after runOnUiThread hands the list
		// back.
		List list = GalleryDataManager.getInstance()
				.getAddresses();
		runOnUiThread(new AddressListUpdateTask(this, list));
	}
}

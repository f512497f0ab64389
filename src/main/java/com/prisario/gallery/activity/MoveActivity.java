/*
 * Lets the user pick an album to move a set of images into. The images arrive through
 * TransferStore under a shared key, not in the Intent. onCreate reloads and sorts the album groups
 * and works out which album all the images already share. onItemClick either opens the new-album
 * dialog or hands the images and the target folder to FileMover.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisario.gallery.adapter.AlbumMoveAdapter;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.data.loader.GalleryDataManager;
import com.prisario.gallery.dialog.NewAlbumDialog;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.sort.GroupSorter;
import com.prisario.gallery.util.AlbumCacheRefresher;
import com.prisario.gallery.util.FileMover;
import com.prisario.gallery.util.TransferStore;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import media.album.photo.gallery.R;

/**
 * 移动图片的界面
 */
public class MoveActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private AlbumMoveAdapter adapter;
	private List groupList = new ArrayList();
	List selectedImages = new ArrayList(); // 目标图片
	/**
	 * Index in the sorted groupList of the album all the images share; it stays -1 when no group
	 * has that id.
	 */
	private int selectedGroupPosition = -1; // 选中的分组

	public static void openInPreview(Context context, List list) {
		Intent intent = new Intent(context, MoveActivity.class);
		intent.putExtra("is_in_preview", true);
		TransferStore.put("move_or_cpoy_list", list);
		context.startActivity(intent);
	}

	/**
	 * 启动此界面
	 */
	public static void openMove(Context context, List selected) {
		Intent intent = new Intent(context, MoveActivity.class);
		TransferStore.put("move_or_cpoy_list", selected);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move);
		ListView listView = (ListView) findViewById(R.id.move_listview);
		findViewById(R.id.move_cancel).setOnClickListener(
				new MoveCancelListener(this));
		adapter = new AlbumMoveAdapter(this);
		listView.addHeaderView(getLayoutInflater().inflate(
				R.layout.layout_new_album_item, null));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// A null result means nothing was stored under the key, and the page ends with a toast.
		selectedImages = (List) TransferStore.take(
				"move_or_cpoy_list", true);
		if (selectedImages == null) { // 没有选中的图片
			ToastUtil.show(this, R.string.toast_change_setting_reoperation);
			finish();
		} else {
			groupList.clear();
			AlbumCacheRefresher.refresh();
			groupList = GalleryDataManager.getInstance().getGroups();
			// Stays 0 unless every selected image has the same bucket id: buckets 7, 7, 7 give 7,
			// while 7, 9 gives 0. With 0, nothing is highlighted in the adapter.
			int selectGroupId = 0;
			if (selectedImages != null && selectedImages.size() == 1) {
				selectGroupId = ((ImageEntity) selectedImages.get(0))
						.getBucketId();
			} else if (selectedImages != null && !selectedImages.isEmpty()) {
				selectGroupId = ((ImageEntity) selectedImages.get(0))
						.getBucketId();
				Iterator iterator = selectedImages.iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					ImageEntity next = (ImageEntity) iterator.next();
					if (selectGroupId != next.getBucketId()) {
						selectGroupId = 0;
						break;
					}
				} while (true);
			}
			if (selectGroupId != 0) {
				adapter.setSelectedId(selectGroupId);
			}
			// Sorting comes before the position search, so selectedGroupPosition indexes the same
			// order the adapter shows.
			GroupSorter.getInstance().sort(groupList, false);
			for (int i = 0; i < groupList.size(); i++) {
				if (((GroupEntity) groupList.get(i)).getId() == selectGroupId) {
					selectedGroupPosition = i;
					break;
				}
			}
			adapter.setGroups(groupList);
			afterInit();
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
			long id) {
		// Row 0 is the header added in onCreate, so list positions are one ahead of group indexes.
		if (position == 0) { // 如果点了创建新相簿
			NewAlbumDialog newAlbumDialog = new NewAlbumDialog(this,
					new NewAlbumCallback(this));
			try {
				newAlbumDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Tapping the album the images already share does nothing; with selectedGroupPosition
			// 2, the ignored row is 3. At -1 this never matches, because row 0 is handled above.
			if (position == selectedGroupPosition + 1)
				return;
			// 获取选中了那个分组
			GroupEntity groupEntity = adapter.getGroup(position - 1);
			// 获取选中分组的所在文件夹
			File file;
			// The target folder is the parent directory of the group's path.
			file = (new File(groupEntity.getPath())).getParentFile();
			FileMover.move(this, selectedImages, file, file.getAbsolutePath());
		}
	}
}

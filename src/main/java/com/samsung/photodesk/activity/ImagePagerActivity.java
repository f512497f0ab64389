/*
 * Shows a full-screen pager over a list of media items and lets the user act on the item in view.
 * onCreate builds mediaItems from saved state or the intent, then picks position and currentItem
 * within it. The list is either a single item loaded from a Uri, or a list drawn from the folder,
 * selected, hidden or locked managers according to comeType. onPageSelected and the slide view
 * click keep position and currentItem in step with what is on screen, and the file actions read
 * currentItem and pass requests to FileOperationManager with callbacks that take this activity.
 * The top and bottom bars animate in and out through toggleBars, and a delayed runnable managed by
 * scheduleHide and cancelHide is posted and removed around user actions.
 */
package com.samsung.photodesk.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.file.entity.FileItem;
import com.prisario.file.entity.ImageFileItem;
import com.prisario.file.entity.VideoFileItem;
import com.prisario.file.operation.FileOperationManager;
import com.prisario.file.operation.OperationConfig;
import com.prisario.photoeditor.launcher.PhotoEditorLauncher;
import com.lb.library.AndroidUtil;
import com.lb.library.LogUtil;
import com.lb.library.ToastUtil;
import com.samsung.photodesk.activity.base.BaseActivity;
import com.samsung.photodesk.activity.base.MyApplication;
import com.samsung.photodesk.adapter.ImagePagerAdapter;
import com.samsung.photodesk.adapter.PageSelectListener;
import com.samsung.photodesk.adapter.ViewPager;
import com.samsung.photodesk.dialog.DeleteConfirmDialog;
import com.samsung.photodesk.dialog.MoreMenuDialog;
import com.samsung.photodesk.entity.FolderItem;
import com.samsung.photodesk.entity.MediaItem;
import com.samsung.photodesk.manager.FolderManager;
import com.samsung.photodesk.manager.HiddenMediaManager;
import com.samsung.photodesk.manager.LockedMediaManager;
import com.samsung.photodesk.manager.SelectedMediaManager;
import com.samsung.photodesk.manager.loader.MediaItemLoader;
import com.samsung.photodesk.manager.task.MediaOperationTask;
import com.samsung.photodesk.util.BannerLoader;
import com.samsung.photodesk.util.DateFormatter;
import com.samsung.photodesk.util.LocationFormatter;
import com.samsung.photodesk.view.SlideView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.album.photo.gallery.R;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener, PageSelectListener {

	private ImageView encryptButton;
	private SlideView slideView;
	private TextView topText;
	private TextView dateText;
	private TextView locationText;
	/**
	 * The list handed to the adapter. position indexes it and currentItem is the entry at that
	 * index; onCreate, onPageSelected, removeCurrentItem and the slide view click keep the three
	 * together.
	 */
	ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
	public ViewPager viewPager;
	int position;
	/**
	 * Id to land on once the list is rebuilt. The intent default of -1 means none, and in slide
	 * mode onSaveInstanceState takes it from the slide view.
	 */
	long mediaItemId;
	/**
	 * Chooses the list source: 0 all folders, 1 SelectedMediaManager, 2 HiddenMediaManager, 3
	 * LockedMediaManager, -1 a single item loaded from the intent Uri. It also picks the manager
	 * refreshed in onActivityResult and whether back returns a result.
	 */
	int comeType;
	MediaItem currentItem;
	/**
	 * slidePlayMode runs the slide view over the pager; selectedMode swaps the bottom bar and more
	 * button for a select toggle.
	 */
	boolean slidePlayMode;
	boolean selectedMode;
	ImagePagerAdapter adapter;
	View layout;
	LinearLayout shootLayout;
	View topLayout;
	View downLayout;
	View moreButton;
	View selectButton;
	View advLayout;
	private View advCloseButton;
	LinearLayout advBannerLayout;

	private Animation topInAnim, topOutAnim, downInAnim, downOutAnim;
	private Handler handler = new Handler();
	/**
	 * Posted by scheduleHide after a delay and removed by cancelHide, so at most one is pending at
	 * a time.
	 */
	private Runnable hideRunnable = new HideRunnable(this);

	// The ad area is shown only while the banner is visible and has not been closed.
	void updateAdLayout() {
		if (!MyApplication.debugMode && advBannerLayout.getVisibility() == View.VISIBLE) {
			advLayout.setVisibility(View.VISIBLE);
		} else {
			advLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the slide list from mediaItems, skipping type 1 items and files missing on disk, and
	 * maps position onto that list. Example: [image A, video B, image C] with C current at 2 gives
	 * slides [A, C] and position 1.
	 */
	private void showSlideShow(boolean back) {
		ArrayList<MediaItem> slideItems = new ArrayList<MediaItem>();
		for (MediaItem item : mediaItems) {
			if (item.getType() == 1 || !new File(item.getPath()).exists())
				continue;
			// Taken before the add, so position equals the index the current item gets in
			// slideItems.
			if (currentItem != null && currentItem.getId() == item.getId())
				position = slideItems.size();
			slideItems.add(item);
		}
		// A slide show needs two or more slides. When back is true the screen ends, so an entry
		// that starts in slide mode does not stay on an empty view.
		if (slideItems.size() < 2) {
			ToastUtil.show(this, R.string.slide_show_err);
			if (back) {
				AndroidUtil.end(this);
			}
			return;
		}
		slidePlayMode = true;
		// Runs before the slide view is shown; toggleBars animates the bars based on whether
		// topLayout is currently visible.
		toggleBars();
		// If currentItem was filtered out, position still holds its pager index, which can be past
		// the shorter list. Example: index 5 with 3 slides becomes 2.
		if (position > slideItems.size() - 1)
			position = slideItems.size() - 1;
		slideView.setItems(slideItems, position);
		slideView.setVisibility(View.VISIBLE);
		slideView.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 9 || requestCode == 10) && resultCode == RESULT_OK
				&& data != null) {
			if (comeType == 1 || comeType == 0) {
				FolderManager.getInstance().refresh();
			} else if (comeType == 3) {
				LockedMediaManager.getInstance().refresh();
			} else if (comeType == 2) {
				HiddenMediaManager.getInstance().refresh();
			}
		}
	}

	/**
	 * Needs currentItem set. In selected mode only the title and the select state change.
	 * Otherwise a type 1 item hides the shoot row, and other items show date and location
	 * according to photoManager's settings.
	 */
	final void updateInfo() {
		this.topText.setText(currentItem.getDisplayName());
		if (selectedMode) {
			selectButton.setSelected(currentItem.isFlagged());
		} else {
			if (currentItem.getType() == 1) {
				shootLayout.setVisibility(View.GONE);
			} else {
				if (MyApplication.photoManager.isShowDate()) {
					dateText.setText(DateFormatter.format(currentItem.getDateTaken()));
					dateText.setVisibility(View.VISIBLE);
				} else {
					dateText.setVisibility(View.GONE);
				}
				if (MyApplication.photoManager.isShowLocation()) {
					locationText.setText(LocationFormatter.format(currentItem.getDescription()));
					locationText.setVisibility(View.VISIBLE);
				} else {
					locationText.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Builds one request typed by currentItem: type 1 as a video, anything else as an image.
	 * mediaItems is not changed here; DeleteResultCallback receives the outcome.
	 */
	void deleteCurrentFile() {
		List<FileItem> list = new ArrayList<FileItem>();
		if (currentItem.getType() == 1) {
			VideoFileItem request = new VideoFileItem();
			request.path = currentItem.getPath();
			list.add(request);
		} else {
			ImageFileItem request = new ImageFileItem();
			request.path = currentItem.getPath();
			list.add(request);
		}
		FileOperationManager.getInstance().delete(list, new DeleteResultCallback(this), new OperationConfig());
	}

	/**
	 * Removes the entry at position and passes the list to the adapter. If position is now past
	 * the end it wraps to 0; for example, removing index 2 of 3 leaves 2 items and position 0. An
	 * emptied list leaves currentItem unchanged.
	 */
	void removeCurrentItem() {
		mediaItems.remove(position);
		adapter.setItems(mediaItems);
		if (mediaItems.size() > 0) {
			if (position >= mediaItems.size()) {
				position = 0;
			}
			currentItem = mediaItems.get(position);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
		layout = findViewById(R.id.imageView_layout);
		shootLayout = (LinearLayout) findViewById(R.id.imageView_shoot_layout);
		dateText = (TextView) findViewById(R.id.imageView_date);
		locationText = (TextView) findViewById(R.id.imageView_location);
		slideView = (SlideView) findViewById(R.id.slideView);
		slideView.setOnClickListener(this);
		topLayout = findViewById(R.id.imageView_top_layout);
		this.topText = (TextView) topLayout.findViewById(R.id.imageView_top_text);
		topLayout.findViewById(R.id.imageView_top_back).setOnClickListener(this);
		this.moreButton = topLayout.findViewById(R.id.imageView_top_more);
		this.selectButton = topLayout.findViewById(R.id.imageView_top_select);
		this.moreButton.setOnClickListener(this);
		this.selectButton.setOnClickListener(this);
		downLayout = findViewById(R.id.imageView_down_layout);
		this.encryptButton = (ImageView) downLayout.findViewById(R.id.imageView_down_encrypt);
		this.encryptButton.setOnClickListener(this);
		downLayout.findViewById(R.id.imageView_down_puzzle).setOnClickListener(this);
		downLayout.findViewById(R.id.imageView_down_editor).setOnClickListener(this);
		downLayout.findViewById(R.id.imageView_down_share).setOnClickListener(this);
		downLayout.findViewById(R.id.imageView_down_delete).setOnClickListener(this);
		advLayout = findViewById(R.id.main_adv_layout);
		advBannerLayout = (LinearLayout) findViewById(R.id.main_adv_banner_layout);
		advCloseButton = findViewById(R.id.main_adv_banner_close);
		advCloseButton.setOnClickListener(this);
		// Saved state wins over the intent, so a recreated screen keeps its mode and place. A
		// single Uri item (comeType -1) is instead reloaded from the intent.
		if (savedInstanceState != null && savedInstanceState.getInt("key_come_type") != -1) {
			comeType = savedInstanceState.getInt("key_come_type");
			position = savedInstanceState.getInt("key_position");
			mediaItemId = savedInstanceState.getLong("key_mediaItem_id");
			slidePlayMode = savedInstanceState.getBoolean("key_slidePlay_mode");
			selectedMode = savedInstanceState.getBoolean("key_is_selected_model");
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				// Intent defaults are comeType 0, position 0, id -1, and both modes off.
				comeType = intent.getIntExtra("key_come_type", 0);
				position = intent.getIntExtra("key_position", 0);
				mediaItemId = intent.getLongExtra("key_mediaItem_id", -1);
				slidePlayMode = intent.getBooleanExtra("key_slidePlay_mode", false);
				selectedMode = intent.getBooleanExtra("key_is_selected_model", false);
				// No scheme or the file scheme loads by the Uri's path. The content scheme first
				// resolves the path through queryPath. A loaded item sets comeType to -1, so the
				// switch below keeps that one item; a failed load leaves comeType at the extra's
				// value.
				Uri uri = intent.getData();
				if (uri != null) {
					MediaItem item = null;
					String scheme = uri.getScheme();
					if (scheme == null) {
						item = MediaItemLoader.getInstance().loadByPath(uri.getPath());
					} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
						item = MediaItemLoader.getInstance().loadByPath(uri.getPath());
					} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
						String path = MediaItemLoader.getInstance().queryPath(uri);
						item = MediaItemLoader.getInstance().loadByPath(path);
					}
					if (item != null) {
						mediaItems.add(item);
						comeType = -1;
					}
				}
			}
		}
		switch (comeType) {
		case 0: {
			mediaItems.clear();
			List<FolderItem> folderItems = FolderManager.getInstance().getFolders();
			for (FolderItem folderItem : folderItems) {
				mediaItems.addAll(MediaItemLoader.getInstance().loadByBucketId(folderItem.getBucketId()));
			}
			break;
		}
		case 1: {
			mediaItems.clear();
			// Only a slide show started from selection mode uses just the selected items; every
			// other case takes the manager's full list.
			if (selectedMode && slidePlayMode) {
				mediaItems.addAll(SelectedMediaManager.getInstance().getSelectedItems());
			} else {
				mediaItems.addAll(SelectedMediaManager.getInstance().getItems());
			}
			break;
		}
		case 2: {
			mediaItems.clear();
			if (selectedMode && slidePlayMode) {
				mediaItems.addAll(HiddenMediaManager.getInstance().getSelectedItems());
			} else {
				ArrayList<MediaItem> list = HiddenMediaManager.getInstance().getItems();
				for (MediaItem item : list) {
					// Hidden and locked lists drop entries whose index is 1.
					if (item.getIndex() != 1) {
						mediaItems.add(item);
					}
				}
			}
			break;
		}
		case 3: {
			mediaItems.clear();
			if (selectedMode && slidePlayMode) {
				mediaItems.addAll(LockedMediaManager.getInstance().getSelectedItems());
			} else {
				ArrayList<MediaItem> list = LockedMediaManager.getInstance().getItems();
				for (MediaItem item : list) {
					if (item.getIndex() != 1) {
						mediaItems.add(item);
					}
				}
			}
			break;
		}
		default:
			break;
		}
		// A position past the end is clamped to the last item. Example: a saved position of 7 with
		// 5 items becomes 4.
		if (mediaItems != null && !mediaItems.isEmpty()) {
			if (position >= mediaItems.size())
				position = mediaItems.size() - 1;
			currentItem = mediaItems.get(position);
			// For sources 1 to 3, a matching mediaItemId overrides the clamped position. Source 0
			// and the single Uri item use position alone, and an id not found leaves position as
			// clamped.
			switch (comeType) {
			case 1: {
				if (mediaItemId != -1) {
					for (int i = 0; i < mediaItems.size(); i++) {
						MediaItem mediaItem = mediaItems.get(i);
						if (mediaItem.getId() == mediaItemId) {
							position = i;
							currentItem = mediaItem;
							break;
						}
					}
				}
				break;
			}
			case 2: {
				if (mediaItemId != -1) {
					for (int i = 0; i < mediaItems.size(); i++) {
						MediaItem mediaItem = mediaItems.get(i);
						if (mediaItem.getId() == mediaItemId) {
							position = i;
							currentItem = mediaItem;
							break;
						}
					}
				}
				break;
			}
			case 3: {
				if (mediaItemId != -1) {
					for (int i = 0; i < mediaItems.size(); i++) {
						MediaItem mediaItem = mediaItems.get(i);
						if (mediaItem.getId() == mediaItemId) {
							position = i;
							currentItem = mediaItem;
							break;
						}
					}
				}
				break;
			}
			default:
				break;
			}
		} else {
			// An empty list ends the screen before the adapter, animations or banner are set up;
			// the return skips the rest of onCreate.
			AndroidUtil.end(this);
			return;
		}
		this.topInAnim = AnimationUtils.loadAnimation(this, R.anim.actionbar_top_anim_in);
		// Only the top animations carry listeners; the bottom ones are started alongside them in
		// toggleBars.
		topInAnim.setAnimationListener(new BarInAnimListener(this));
		this.topOutAnim = AnimationUtils.loadAnimation(this, R.anim.actionbar_top_anim_out);
		topOutAnim.setAnimationListener(new BarOutAnimListener(this));
		this.downInAnim = AnimationUtils.loadAnimation(this, R.anim.actionbar_down_anim_in);
		this.downOutAnim = AnimationUtils.loadAnimation(this, R.anim.actionbar_down_anim_out);
		this.adapter = new ImagePagerAdapter(this, mediaItems);
		viewPager = (ViewPager) findViewById(R.id.imageView_pager);
		viewPager.reset();
		viewPager.setAdapter(this.adapter);
		viewPager.setPageSelectListener(this);
		// Runs after currentItem is fixed and before the pager is moved to it.
		updateInfo();
		int current = position;
		if (viewPager != null)
			viewPager.setCurrentItem(current);
		// A favorite item shows the unlock icon and any other item shows the lock icon;
		// onPageSelected repeats this on each page change.
		encryptButton.setImageResource(currentItem.isFavorite() ? R.drawable.down_btn_unlock_selector
				: R.drawable.down_btn_lock_selector);
		// Slide mode can still end the screen through showSlideShow(true). Selected mode hides the
		// bottom bar and more button. Normal mode shows them, hides the shoot row and starts the
		// hide timer.
		if (this.slidePlayMode) {
			showSlideShow(true);
		} else if (this.selectedMode) {
			downLayout.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			selectButton.setVisibility(View.VISIBLE);
		} else {
			downLayout.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.VISIBLE);
			selectButton.setVisibility(View.GONE);
			shootLayout.setVisibility(View.GONE);
			scheduleHide();
		}
		BannerLoader.load(advBannerLayout, new AdLoadListener(this));
	}

	/**
	 * Builds one request for currentItem with the folder's directory as target. move is handed
	 * MoveCallback with the item captured now, and copy is handed CopyCallback.
	 */
	public final void moveToFolder(boolean move, FolderItem folderItem) {
		cancelHide();
		String folder = folderItem.getDirectory();
		List<FileItem> requests = new ArrayList<FileItem>();
		if (currentItem.getType() == 1) {
			VideoFileItem request = new VideoFileItem();
			request.path = currentItem.getPath();
			request.targetDir = folder;
			requests.add(request);
		} else {
			ImageFileItem request = new ImageFileItem();
			request.path = currentItem.getPath();
			request.targetDir = folder;
			requests.add(request);
		}
		if (move)
			FileOperationManager.getInstance().move(requests, new MoveCallback(this, currentItem), new OperationConfig());
		else
			FileOperationManager.getInstance().copy(requests, new CopyCallback(this), new OperationConfig());
	}

	/**
	 * Sends a single rename request carrying the new name for currentItem's path; RenameCallback
	 * receives the outcome.
	 */
	public final void rename(String title) {
		FileItem request;
		if (currentItem.getType() == 1) {
			request = new VideoFileItem();
			request.path = currentItem.getPath();
			request.newName = title;
		} else {
			request = new ImageFileItem();
			request.path = currentItem.getPath();
			request.newName = title;
		}
		FileOperationManager.getInstance().rename(request, new RenameCallback(this), new OperationConfig());
	}

	/**
	 * Cancelling first means repeated calls restart the 10000 ms (10 s) delay rather than stacking
	 * runnables.
	 */
	public final void scheduleHide() {
		cancelHide();
		this.handler.postDelayed(this.hideRunnable, 10000);
	}

	public final void cancelHide() {
		this.handler.removeCallbacks(this.hideRunnable);
	}

	@Override
	public final void onPageSelected(int position) {
		LogUtil.log("jdoe_ImagePagerActivity", "----------->>> onPageSelected");
		this.position = position;
		this.currentItem = this.mediaItems.get(position);
		updateInfo();
		encryptButton.setImageResource(currentItem.isFavorite() ? R.drawable.down_btn_unlock_selector
				: R.drawable.down_btn_lock_selector);
	}

	/**
	 * Chooses in or out from topLayout's visibility. In selected mode the bottom bar is hidden, so
	 * only the top bar animates.
	 */
	public final void toggleBars() {
		if (topLayout.getVisibility() == View.VISIBLE) {
			topLayout.clearAnimation();
			topLayout.startAnimation(topOutAnim);
			if (!selectedMode) {
				downLayout.clearAnimation();
				downLayout.startAnimation(downOutAnim);
			}
		} else {
			topLayout.clearAnimation();
			topLayout.startAnimation(topInAnim);
			if (!selectedMode) {
				downLayout.clearAnimation();
				downLayout.startAnimation(downInAnim);
			}
		}
	}

	/**
	 * currentItem's private flag is set before the request is sent, so the model shows the new
	 * value before PrivateCallback runs. The request carries the key "isprivate" with the new
	 * value.
	 */
	public final void setPrivate(boolean isPrivate) {
		cancelHide();
		List<FileItem> list = new ArrayList<FileItem>();
		if (currentItem.getType() == 1) {
			VideoFileItem request = new VideoFileItem();
			request.path = currentItem.getPath();
			request.value = isPrivate;
			request.key = "isprivate";
			list.add(request);
		} else {
			ImageFileItem request = new ImageFileItem();
			request.path = currentItem.getPath();
			request.value = isPrivate;
			request.key = "isprivate";
			list.add(request);
		}
		currentItem.setPrivate(isPrivate);
		FileOperationManager.getInstance().updateAttribute(list, new PrivateCallback(this, isPrivate), new OperationConfig());
	}

	/**
	 * Wraps currentItem in a single MediaOperationTask of the given type and runs it through the
	 * operation manager.
	 */
	public final void applyTask(int type) {
		List<MediaOperationTask> taskList = new ArrayList<MediaOperationTask>();
		taskList.add(new MediaOperationTask(this, currentItem, type));
		FileOperationManager.getInstance().execute(taskList, new ApplyCallback(this), new OperationConfig());
	}

	/**
	 * Cancels the pending hide and calls showSlideShow with back false, so too few slides only
	 * show the toast and the screen stays open.
	 */
	public final void stopSlideShow() {
		cancelHide();
		this.showSlideShow(false);
	}

	@Override
	public void onBackPressed() {
		// Sources 0 and 1 hand back the current position and item id so the caller can scroll to
		// them; other sources end without a result.
		if (comeType == 0 || comeType == 1) {
			Intent intent = new Intent();
			intent.putExtra("key_position", position);
			intent.putExtra("key_mediaItem_id", currentItem.getId());
			setResult(RESULT_OK, intent);
		}
		AndroidUtil.end(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.slideView: {
			// In selected mode a tap is ignored unless a slide show is running. Otherwise the show
			// stops, the pager jumps without animation to the slide's item and the bars return. An
			// id not found in mediaItems leaves position unchanged.
			if (this.selectedMode && !this.slidePlayMode)
				return;
			slideView.stop();
			slidePlayMode = false;
			mediaItemId = slideView.getCurrentId();
			for (int i = 0; i < mediaItems.size(); i++) {
				MediaItem mediaItem = mediaItems.get(i);
				if (mediaItem.getId() == mediaItemId) {
					position = i;
					currentItem = mediaItem;
					break;
				}
			}
			viewPager.setCurrentItem(position, false);
			toggleBars();
			break;
		}
		case R.id.imageView_top_more: {
			cancelHide();
			new MoreMenuDialog(this, currentItem, moreButton).show(moreButton);
			break;
		}
		case R.id.imageView_top_back: {
			onBackPressed();
			break;
		}
		case R.id.imageView_top_select: {
			// Toggles the item's flag and forwards it to the manager for comeType. Locked and
			// hidden also pass the item's sort order, and other sources only change the flag and
			// button.
			boolean select = !currentItem.isFlagged();
			currentItem.setFlagged(select);
			selectButton.setSelected(select);
			if (comeType == 1) {
				SelectedMediaManager.getInstance().select(currentItem, select);
			} else if (comeType == 3) {
				LockedMediaManager.getInstance().select(currentItem.getSortOrder(), currentItem, select);
			} else if (comeType == 2) {
				HiddenMediaManager.getInstance().select(currentItem.getSortOrder(), currentItem, select);
			}
			break;
		}
		case R.id.main_adv_banner_close: {
			// The debugMode flag set here is what updateAdLayout reads, so the ad area stays gone
			// after it is closed.
			advLayout.setVisibility(View.GONE);
			MyApplication.debugMode = true;
			break;
		}
		case R.id.imageView_down_encrypt: {
			// Sends the toggled favorite value as the encrypt flag, together with the item's
			// description. currentItem itself is not changed here, and EncryptCallback receives
			// the new value.
			List<FileItem> list = new ArrayList<FileItem>();
			boolean isFavority = !currentItem.isFavorite();
			if (currentItem.getType() == 1) {
				VideoFileItem request = new VideoFileItem();
				request.path = currentItem.getPath();
				request.description = currentItem.getDescription();
				request.encrypt = isFavority;
				list.add(request);
			} else {
				ImageFileItem request = new ImageFileItem();
				request.path = currentItem.getPath();
				request.description = currentItem.getDescription();
				request.encrypt = isFavority;
				list.add(request);
			}
			FileOperationManager.getInstance().encrypt(list, new EncryptCallback(this, isFavority), new OperationConfig());
			break;
		}
		case R.id.imageView_down_puzzle: {
			// Puzzle and editor accept only type 0 items; any other type shows a toast.
			if (currentItem.getType() != 0) {
				ToastUtil.show(this, R.string.not_supported_operation);
				return;
			}
			ArrayList<String> uris = new ArrayList<String>();
			uris.add(currentItem.getPath());
			PhotoEditorLauncher.openPuzzle(this, uris);
			break;
		}
		case R.id.imageView_down_editor: {
			if (currentItem.getType() != 0) {
				ToastUtil.show(this, R.string.not_supported_operation);
				return;
			}
			PhotoEditorLauncher.openEditor(this, Uri.parse("file://" + currentItem.getPath()));
			break;
		}
		case R.id.imageView_down_share: {
			// Shares a file Uri typed with the item's MIME type through a chooser. Any exception
			// while building or starting it is printed and the screen stays as it is.
			MediaItem item = this.currentItem;
			if (item != null) {
				try {
					Intent intent = new Intent();
					intent.setType(item.getMimeType());
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getPath())));
					startActivity(Intent.createChooser(intent, getString(R.string.share)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case R.id.imageView_down_delete: {
			// This only shows the confirm dialog, whose DeleteCallback is handed this activity.
			DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(0,
					currentItem.getDisplayName());
			dialog.setCallback(new DeleteCallback(this));
			dialog.show(c_(), null);
			break;
		}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// In slide mode the shown slide's id is stored, so onCreate can find that item again by
		// id. A comeType of -1 is saved too, and onCreate reloads from the intent in that case.
		if (slidePlayMode) {
			mediaItemId = slideView.getCurrentId();
		}
		outState.putInt("key_come_type", comeType);
		outState.putInt("key_position", position);
		outState.putLong("key_mediaItem_id", mediaItemId);
		outState.putBoolean("key_slidePlay_mode", slidePlayMode);
		outState.putBoolean("key_is_selected_model", selectedMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		// Ends the screen whenever it resumes with an empty list.
		super.onResume();
		if (mediaItems == null || mediaItems.isEmpty())
			AndroidUtil.end(this);
	}

}

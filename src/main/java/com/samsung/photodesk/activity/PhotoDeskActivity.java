/*
 * Main screen that hosts one content fragment at a time (album, picture, video or private) and
 * routes the shared title bar and bottom edit bar to whichever one is shown. showFragment is the
 * only place that swaps the fragment and sets viewType. Every click, back press and activity
 * result branches on viewType and casts getContentFragment() to the matching class, so the two
 * must stay in step. The fragments drive the bars back through enterSelectMode, exitSelectMode,
 * updateSelectCount, updateEditBar and updateCollectionButton. Results from the lock screen,
 * settings, camera and editors return through onActivityResult, keyed by request code, and the
 * album view then always refreshes its state.
 */
package com.samsung.photodesk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.ads.AdManager;
import com.prisario.ads.core.request.AdRequest;
import com.prisario.ads.core.request.InterstitialAdRequest;
import com.lb.library.LogUtil;
import com.lb.library.ToastUtil;
import com.samsung.photodesk.activity.base.BaseActivity;
import com.samsung.photodesk.activity.base.BaseFragment;
import com.samsung.photodesk.activity.base.MyApplication;
import com.samsung.photodesk.activity.fragment.AlbumFragment;
import com.samsung.photodesk.activity.fragment.PictureFragment;
import com.samsung.photodesk.activity.fragment.PrivateFragment;
import com.samsung.photodesk.activity.fragment.VideoFragment;
import com.samsung.photodesk.data.AlbumCacheManager;
import com.samsung.photodesk.data.HiddenMediaManager;
import com.samsung.photodesk.data.LockedMediaManager;
import com.samsung.photodesk.data.SelectedMediaManager;
import com.samsung.photodesk.data.VideoMediaManager;
import com.samsung.photodesk.data.folder.FolderManager;
import com.samsung.photodesk.dialog.AlbumMoreMenu;
import com.samsung.photodesk.dialog.EditPopup;
import com.samsung.photodesk.dialog.FilterPopup;
import com.samsung.photodesk.dialog.PictureMoreMenu;
import com.samsung.photodesk.dialog.PictureSelectMenu;
import com.samsung.photodesk.dialog.PrivateMoreMenu;
import com.samsung.photodesk.dialog.PrivateSelectMenu;
import com.samsung.photodesk.dialog.ThemeDialog;
import com.samsung.photodesk.dialog.TitlePopup;
import com.samsung.photodesk.dialog.VideoMoreMenu;
import com.samsung.photodesk.dialog.VideoSelectMenu;
import com.samsung.photodesk.entity.FolderItem;
import com.samsung.photodesk.util.BannerLoader;
import com.samsung.photodesk.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import media.album.photo.gallery.R;

public class PhotoDeskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Which fragment is shown: 0 album, 1 video, 2 picture, 3 private. It is written only in
     * showFragment and checked before every cast of the content fragment.
     */
    private int viewType;

    /**
     * Child 0 holds the default title (camera, title text, more) and child 1 the selection title
     * (count, complete, select all, more). enterSelectMode and exitSelectMode move between them.
     */
    private ViewFlipper titleFlipper;
    private TextView titleText;
    private View moreButton, selectMoreButton, downEditLayout;
    private TextView selectCountText;
    private ImageView selectCompleteButton, selectAllButton, editAllButton, editPuzzleButton;
    private ImageView editEncryptButton, editCollectionButton;

    // Popup
    private TitlePopup titlePopup;
    private AlbumMoreMenu moreMenu;
    private PictureMoreMenu pictureMenu;
    private VideoMoreMenu videoMenu;
    private PrivateMoreMenu privateMenu;
    private EditPopup editPopup;
    private FilterPopup filterPopup;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_main);
        applyActionBarHeight();

        // All title views are looked up inside the flipper, so both title states exist together
        // and only the displayed child changes.
        titleFlipper = (ViewFlipper) findViewById(R.id.main_title_switcher);

        // Add listener to camera icon
        titleFlipper.findViewById(R.id.default_title_camera).setOnClickListener(this);

        // moreButton is the anchor for the more menus and for the edit and filter popups.
        moreButton = titleFlipper.findViewById(R.id.default_title_more);
        titleText = (TextView) titleFlipper.findViewById(R.id.default_title_text);
        titleText.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        selectCountText = (TextView) titleFlipper.findViewById(R.id.select_title_count);
        selectMoreButton = titleFlipper.findViewById(R.id.select_title_more);
        selectCompleteButton = (ImageView) titleFlipper.findViewById(R.id.select_title_complete);
        selectAllButton = (ImageView) titleFlipper.findViewById(R.id.select_title_all);
        selectCompleteButton.setOnClickListener(this);
        selectMoreButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        // Every listener of the bottom edit bar is attached once here; which buttons are visible
        // is decided later in updateEditBar.
        downEditLayout = findViewById(R.id.down_edit_layout);
        editAllButton = (ImageView) downEditLayout.findViewById(R.id.down_edit_all);
        editPuzzleButton = (ImageView) downEditLayout.findViewById(R.id.down_edit_puzzle);
        editEncryptButton = (ImageView) downEditLayout.findViewById(R.id.down_edit_encrypt);
        editCollectionButton = (ImageView) downEditLayout.findViewById(R.id.down_edit_collection);
        downEditLayout.findViewById(R.id.down_edit_share).setOnClickListener(this);
        downEditLayout.findViewById(R.id.down_edit_delete).setOnClickListener(this);
        editAllButton.setOnClickListener(this);
        editPuzzleButton.setOnClickListener(this);
        editEncryptButton.setOnClickListener(this);
        editCollectionButton.setOnClickListener(this);

        // The theme dialog is recorded as shown before it is displayed.
        if (MyApplication.photoManager.shouldShowThemeDialog()) {
            MyApplication.photoManager.setThemeDialogShown();
            ThemeDialog updateThemeFragment = new ThemeDialog();
            updateThemeFragment.show(getSupportFragmentManager(), null);
        }

        // Advertisement.
        BannerLoader.load((ViewGroup) findViewById(R.id.main_adv_banner_layout), new BannerCallback(this));

        // Others jump to PhotoDesk
        final Intent intent = getIntent();
        // The launching intent is acted on only for a fresh start. When arg0 carries saved state
        // this block is skipped and the default album view below is shown.
        if (intent != null && arg0 == null) {
            final String action = intent.getAction();
            if (Intent.ACTION_PICK.equals(action)) {
                // A pick request only raises the global forceUpdate flag; the default album view
                // still opens below.
                MyApplication.forceUpdate = true;
            } else if (Intent.ACTION_CREATE_SHORTCUT.equals(action) && intent.getData() != null) {
                // The string form of the data URI is used directly as a file path. The album opens
                // on that file's folder, and the early return skips the default album.
                final File file = new File(intent.getData().toString());
                if (file.exists()) {
                    final String path = FileUtil.getFolderPath(file);
                    showFragment(AlbumFragment.newInstance(path));
                    return;
                }
            }
        }
        // Default: an album fragment with a null path. This also covers a shortcut whose file no
        // longer exists.
        showFragment(AlbumFragment.newInstance((String) null));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            final String action = intent.getAction();
            // Others jump to PhotoDesk
            if (Intent.ACTION_PICK.equals(action)) {
                MyApplication.forceUpdate = true;
            } else {
                // Any action other than a pick is treated as a desktop-shortcut launch that
                // carries a file path in its data.
                LogUtil.log("alex_PhotoDeskActivity", "--->>> 从桌面快捷图标进入");
                final Uri uri = intent.getData();
                if (uri != null) {
                    final File file = new File(uri.toString());
                    if (file.exists()) {
                        final String path = FileUtil.getFolderPath(file);
                        BaseFragment current = getContentFragment();
                        // If the album view is already shown, its fragment opens the folder in
                        // place, and a path FolderManager does not find is ignored. In any other
                        // view, or with no content fragment, a new album fragment for the path is
                        // shown.
                        if (current != null && viewType == 0) {
                            final FolderItem folderItem = FolderManager.getInstance().findFolder(path);
                            if (folderItem != null)
                                ((AlbumFragment) current).openFolder(folderItem);
                        } else {
                            showFragment(AlbumFragment.newInstance(path));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the ad manager instance before the activity's own teardown in super.onDestroy.
        AdManager.getInstance((AdRequest) null).destroy();
        super.onDestroy();
    }

    /**
     * Back first lets the current fragment consume the press. The album fragment vetoes through
     * canExit, and the picture, video and private views leave selection mode (clear, then exit)
     * instead of going further. Only when nothing consumes it does this request the main
     * interstitial ad, passing an ExitAdListener built on this activity; super.onBackPressed is
     * not called here.
     */
    @Override
    public void onBackPressed() {
        LogUtil.log("alex_PhotoDeskActivity", "------------->>> onBackPressed <<<-------------");
        final BaseFragment content = getContentFragment();
        if (content != null) {
            if (viewType == 0) {
                // canExit false means the album fragment took the back press, so nothing else
                // runs.
                if (!((AlbumFragment) content).canExit()) {
                    return;
                }
            } else if (viewType == 2) {
                final PictureFragment pictureFragment = (PictureFragment) content;
                if (pictureFragment.isSelectMode()) {
                    pictureFragment.clearSelection();
                    pictureFragment.exitSelectMode();
                    return;
                }
            } else if (viewType == 1) {
                final VideoFragment videoFragment = (VideoFragment) content;
                if (videoFragment.isSelectMode()) {
                    videoFragment.clearSelection();
                    videoFragment.exitSelectMode();
                    return;
                }
            } else if (viewType == 3) {
                final PrivateFragment privateFragment = (PrivateFragment) content;
                if (privateFragment.isSelectMode()) {
                    privateFragment.clearSelection();
                    privateFragment.exitSelectMode();
                    return;
                }
            }
        }
        ExitAdListener listener = new ExitAdListener(this);
        AdManager.getInstance(new InterstitialAdRequest().setAdKey("ADMOB_INTERSTITIAL_MAIN")).showInterstitial(this, listener);
    }

    /**
     * Every title-bar and bottom-bar button lands here. Each case fetches the content fragment and
     * dispatches on viewType, so a button does nothing in a view that has no branch for it: puzzle
     * does nothing in the video view, and collect does nothing in the picture and private views.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.down_edit_all: { // Select all
                // Inverts the button's selected state, which updateSelectCount keeps true exactly
                // when count equals max. Tapping with 5 of 5 selected deselects all; with 4 of 5
                // selected it selects all.
                final boolean select = !editAllButton.isSelected();
                final BaseFragment content = getContentFragment();
                if (content != null) {
                    if (viewType == 0) {
                        ((AlbumFragment) content).selectAll(select);
                    } else if (viewType == 2) {
                        // The picture, video and private views select through their media manager
                        // singletons rather than through the fragment.
                        LockedMediaManager.getInstance().selectAll(select);
                    } else if (viewType == 1) {
                        VideoMediaManager.getInstance().selectAll(select);
                    } else if (viewType == 3) {
                        HiddenMediaManager.getInstance().selectAll(select);
                    }
                }
            }
                break;

            case R.id.down_edit_collection: { // Collect
                final BaseFragment content = getContentFragment();
                if (content != null) {
                    // The Boolean tag read here is written by updateCollectionButton, which must
                    // have run before this button is tapped.
                    if (viewType == 0) {
                        ((AlbumFragment) content).collect(((Boolean) editCollectionButton.getTag()).booleanValue());
                    } else if (viewType == 1) {
                        ((VideoFragment) content).collect(((Boolean) editCollectionButton.getTag()).booleanValue());
                    }
                }
            }
                break;

            case R.id.down_edit_puzzle: // Puzzle
            {
                final BaseFragment content = getContentFragment();
                if (content != null) {
                    if (viewType == 0) {
                        ((AlbumFragment) content).puzzle();
                    } else if (viewType == 2) {
                        ((PictureFragment) content).puzzle();
                    } else if (viewType == 3) {
                        ((PrivateFragment) content).puzzle();
                    }
                }
            }
                break;

            case R.id.down_edit_encrypt: // Encrypt
            {
                final BaseFragment content = getContentFragment();
                if (content != null) {
                    if (viewType == 0) {
                        ((AlbumFragment) content).encrypt();
                    } else if (viewType == 2) {
                        ((PictureFragment) content).encrypt();
                    } else if (viewType == 1) {
                        ((VideoFragment) content).encrypt();
                    } else if (viewType == 3) {
                        ((PrivateFragment) content).encrypt();
                    }
                }
            }
                break;

            case R.id.down_edit_share: // Share
            {
                final BaseFragment content = getContentFragment();
                if (content != null) {
                    if (viewType == 0) {
                        ((AlbumFragment) content).share();
                    } else if (viewType == 2) {
                        ((PictureFragment) content).share();
                    } else if (viewType == 1) {
                        ((VideoFragment) content).share();
                    } else if (viewType == 3) {
                        ((PrivateFragment) content).share();
                    }
                }
            }
                break;

            case R.id.down_edit_delete: // Delete
            {
                final BaseFragment content = getContentFragment();
                if (content != null) {
                    if (viewType == 0) {
                        ((AlbumFragment) content).delete();
                    } else if (viewType == 2) {
                        ((PictureFragment) content).delete();
                    } else if (viewType == 1) {
                        ((VideoFragment) content).delete();
                    } else if (viewType == 3) {
                        ((PrivateFragment) content).delete();
                    }
                }
            }
                break;

            case R.id.default_title_text: // Title popup
                // Each tap builds a new title popup anchored to the title text. It is kept in
                // titlePopup so a configuration change can dismiss it.
                titlePopup = new TitlePopup(this);
                titlePopup.show(titleText);
                break;

            // The album view defers to completeSelection. The other views treat this button as
            // cancel, clearing the selection and then leaving select mode, the same as back.
            case R.id.select_title_complete: {
                final BaseFragment content = getContentFragment();
                if (content != null) {
                    if (viewType == 0) {
                        ((AlbumFragment) content).completeSelection();
                    } else if (viewType == 2) {
                        final PictureFragment pictureFragment = (PictureFragment) content;
                        if (pictureFragment.isSelectMode()) {
                            pictureFragment.clearSelection();
                            pictureFragment.exitSelectMode();
                        }
                    } else if (viewType == 1) {
                        final VideoFragment videoFragment = (VideoFragment) content;
                        if (videoFragment.isSelectMode()) {
                            videoFragment.clearSelection();
                            videoFragment.exitSelectMode();
                        }
                    } else if (viewType == 3) {
                        final PrivateFragment privateFragment = (PrivateFragment) content;
                        if (privateFragment.isSelectMode()) {
                            privateFragment.clearSelection();
                            privateFragment.exitSelectMode();
                        }
                    }
                }
            }
                break;

            case R.id.select_title_all: // Select All
                // The title-bar select-all has only an album branch. Like the bottom-bar version,
                // it toggles from selectAllButton's current selected state.
                if (viewType == 0) {
                    final BaseFragment content = getContentFragment();
                    if (content != null) {
                        ((AlbumFragment) content).selectAllFolders(!selectAllButton.isSelected());
                    }
                }
                break;

            case R.id.select_title_more: // Selection more menu
            {
                final BaseFragment content = getContentFragment();
                if (content != null) {
                    if (viewType == 0) {
                        ((AlbumFragment) content).showSelectMenu(selectMoreButton);
                    } else if (viewType == 2) {
                        final PictureFragment pictureFragment = (PictureFragment) content;
                        ArrayList list = pictureFragment.getSelectedItems();
                        // The picture, video and private menus need a non-empty selection; a null
                        // or empty list shows the selected_picture toast instead of a menu.
                        if (list != null && !list.isEmpty()) {
                            new PictureSelectMenu(this, pictureFragment, list, selectMoreButton).show(selectMoreButton);
                        } else
                            ToastUtil.show(this, R.string.selected_picture);
                    } else if (viewType == 1) {
                        final VideoFragment vf = (VideoFragment) content;
                        ArrayList list = vf.getSelectedItems();
                        if (list != null && !list.isEmpty()) {
                            new VideoSelectMenu(this, vf, list).show(selectMoreButton);
                        } else
                            ToastUtil.show(this, R.string.selected_picture);
                    } else if (viewType == 3) {
                        final PrivateFragment pf = (PrivateFragment) content;
                        ArrayList list = pf.getSelectedItems();
                        if (list != null && !list.isEmpty()) {
                            new PrivateSelectMenu(this, pf, list, selectMoreButton).show(selectMoreButton);
                        } else
                            ToastUtil.show(this, R.string.selected_picture);
                    }
                }
            }
                break;

            case R.id.default_title_more: { // Click more
                final BaseFragment content = getContentFragment();
                if (content != null) {
                    if (viewType == 0) { // Album more
                        // Each tap builds a fresh more menu for the current view and overwrites
                        // its field, so only the latest one can be dismissed on a configuration
                        // change.
                        moreMenu = new AlbumMoreMenu(this, moreButton);
                        moreMenu.show(moreButton);
                    } else if (viewType == 2) { // Picture more
                        pictureMenu = new PictureMoreMenu(this, (PictureFragment) content);
                        pictureMenu.show(moreButton);
                    } else if (viewType == 1) { // Video more
                        videoMenu = new VideoMoreMenu(this, (VideoFragment) content);
                        videoMenu.show(moreButton);
                    } else if (viewType == 3) { // Private more
                        privateMenu = new PrivateMoreMenu(this, (PrivateFragment) content);
                        privateMenu.show(moreButton);
                    }
                }
            }
                break;

            case R.id.default_title_camera:
                try {
                    // Starts the still-image camera with request code 7, which onActivityResult
                    // answers. A failure to start, such as no activity handling the intent, is
                    // caught and logged.
                    final Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                    startActivityForResult(intent, 7);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.log("alex_Util", "--->>> 启动相机异常");
                }
                break;
        }
    }

    /**
     * Request codes handled: 1 from LockActivity (hide files or open the private view), 8 carrying
     * key_include_video, 7 from the camera, and 9 or 10 from picture editing or puzzle. The camera
     * case runs whatever the result code; the others need RESULT_OK and non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.log("alex_PhotoDeskActivity", "--------->>> onActivityResult");
        // Lock the file
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // key_start_hidden starts hiding the current selection. Only the album fragment
                // receives key_encrypt_type (default 0), and the private view has no branch.
                if (data.getBooleanExtra("key_start_hidden", false)) {
                    LogUtil.log("alex_PhotoDeskActivity", "--------->>> 开始隐藏文件夹");
                    final int encryptType = data.getIntExtra("key_encrypt_type", 0);
                    final BaseFragment content = getContentFragment();
                    if (content != null) {
                        if (viewType == 0) { // Album
                            ((AlbumFragment) content).startHiding(encryptType);
                        } else if (viewType == 2) { // Picture
                            ((PictureFragment) content).startHiding();
                        } else if (viewType == 1) { // Video
                            ((VideoFragment) content).startHiding();
                        }
                    }
                } else if (data.getBooleanExtra("key_display_private", false)) {
                    LogUtil.log("alex_PhotoDeskActivity", "--------->>> 显示加密界面");
                    // Request code 1 is the one switchView(3) uses to start LockActivity. A
                    // key_display_private result then shows the private fragment, which is what
                    // sets viewType to 3.
                    showFragment(PrivateFragment.newInstance());
                }
            }
            // Set if include video in the album
        } else if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // key_include_video matches the extra SettingActivity returns from its
                // videoSettingChanged flag. Only the album view reloads on it.
                if (data.getBooleanExtra("key_include_video", false)) {
                    if (viewType == 0) {
                        final BaseFragment content = getContentFragment();
                        if (content != null) {
                            ((AlbumFragment) content).reload();
                        }
                    }
                }
            }

            // Returned from the camera
        } else if (requestCode == 7) {
            final BaseFragment content = getContentFragment();
            if (content != null) {
                if (viewType == 0) {
                    ((AlbumFragment) content).reload();
                } else if (viewType == 2) {
                    // The picture and video views refresh their media managers instead; the
                    // private view gets no refresh after the camera.
                    LockedMediaManager.getInstance().refresh();
                } else if (viewType == 1) {
                    VideoMediaManager.getInstance().refresh();
                }
            }
            // Picture editing or puzzle
        } else if (requestCode == 9 || requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtil.log("alex_PhotoDeskActivity", "--------->>> 图片编辑和拼图回调");
                if (data != null) {
                    final BaseFragment content = getContentFragment();
                    if (content != null) {
                        if (viewType == 0) {
                            // bucket_id is read as an int and widened to long; it is -1 when the
                            // extra is absent.
                            final long bucketId = data.getIntExtra("bucket_id", -1);
                            ((AlbumFragment) content).onBucketEdited(bucketId);
                        } else if (viewType == 2) {
                            final PictureFragment pictureFragment = (PictureFragment) content;
                            if (pictureFragment.isSelectMode()) {
                                pictureFragment.clearSelection();
                                // Only in select mode: the selection is cleared, and the locked
                                // media manager is flagged and refreshed. Select mode itself is
                                // not exited here, unlike in the private branch below.
                                LockedMediaManager.getInstance().needRefresh = true;
                                LockedMediaManager.getInstance().refresh();
                            }
                        } else if (viewType == 3) { // Private album
                            final PrivateFragment privateFragment = (PrivateFragment) content;
                            if (privateFragment.isSelectMode()) {
                                privateFragment.clearSelection();
                                privateFragment.exitSelectMode();
                            }
                        }
                    }
                }
            }
        }

        // Runs after every result, handled or not, so the album view re-syncs its state.
        if (viewType == 0) {
            final BaseFragment content = getContentFragment();
            if (content != null) {
                ((AlbumFragment) content).refreshState();
            }
        }
    }

    /**
     * Runs for configuration changes the activity handles itself instead of being recreated. Each
     * of the seven popups held in fields is dismissed and its field cleared if it is showing;
     * hidden ones are left alone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (titlePopup != null && titlePopup.isShowing()) {
            titlePopup.dismiss();
            titlePopup = null;
        }
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
            moreMenu = null;
        }
        if (pictureMenu != null && pictureMenu.isShowing()) {
            pictureMenu.dismiss();
            pictureMenu = null;
        }
        if (videoMenu != null && videoMenu.isShowing()) {
            videoMenu.dismiss();
            videoMenu = null;
        }
        if (privateMenu != null && privateMenu.isShowing()) {
            privateMenu.dismiss();
            privateMenu = null;
        }
        if (editPopup != null && editPopup.isShowing()) {
            editPopup.dismiss();
            editPopup = null;
        }
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
            filterPopup = null;
        }
    }

    /**
     * Public entry points for other classes. The edit and filter popups anchor to the title's more
     * button and are stored so a configuration change can dismiss them.
     */
    public final void showEditPopup() {
        editPopup = new EditPopup(this);
        editPopup.show(moreButton);
    }

    public final void showFilterPopup() {
        filterPopup = new FilterPopup(this);
        filterPopup.show(moreButton);
    }

    /**
     * Asking for the current type does nothing. Switching to album first clears the shared album
     * cache and the selected-media list. Switching to private goes through LockActivity (request
     * code 1) when MyApplication.showAds is true, and opens directly otherwise. viewType changes
     * only when showFragment runs, so while the lock screen is up it still names the previous
     * view.
     */
    public final void switchView(int type) {
        if (this.viewType != type) {
            switch (type) {
                case 0:
                    // Clean use data
                    AlbumCacheManager.getInstance().getCachedItems().clear();
                    SelectedMediaManager.getInstance().getSelectedItems().clear();
                    // Show picture album fragment
                    showFragment(AlbumFragment.newInstance((String) null));
                    break;
                case 2:
                    showFragment(PictureFragment.newInstance());
                    break;
                case 1:
                    showFragment(VideoFragment.newInstance());
                    break;
                case 3:
                    // Show lock screen
                    if (MyApplication.showAds)
                        startActivityForResult(new Intent(this, LockActivity.class), 1);
                    else
                        showFragment(PrivateFragment.newInstance());
                    break;
            }
        }
    }

    /**
     * The only writer of viewType and the title text. Any fragment that is not an album, picture
     * or video fragment is labelled private with type 3. It then builds a transaction on
     * main_framelayout, tagging the fragment with its simple class name.
     */
    private void showFragment(BaseFragment fragment) {
        if (fragment != null) {
            if (fragment instanceof AlbumFragment) { // Album
                titleText.setText(R.string.views_album);
                viewType = 0;
            } else if (fragment instanceof PictureFragment) { // Picture
                titleText.setText(R.string.views_picture);
                viewType = 2;
            } else if (fragment instanceof VideoFragment) { // Video
                titleText.setText(R.string.views_videos);
                viewType = 1;
            } else { // Private
                titleText.setText(R.string.views_private);
                viewType = 3;
            }
        }

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.b(R.id.main_framelayout, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.d();
    }

    /**
     * Pins the orientation to the current one so the screen does not rotate while selecting. The
     * title switches to the selection bar only from child 0, so repeated calls do not flip it
     * further. showComplete picks the complete icon with select-all and no more button; false
     * picks the cancel icon with the more button and no select-all.
     */
    public final void enterSelectMode(boolean showComplete) {
        // Lock direction
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (titleFlipper.getDisplayedChild() == 0) {
            titleFlipper.showNext();
            selectCompleteButton.setImageResource(showComplete ? R.drawable.title_btn_complete_selector : R.drawable.title_btn_cancel_selector);
            selectMoreButton.setVisibility(showComplete ? View.GONE : View.VISIBLE);
            selectAllButton.setVisibility(showComplete ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Releases the orientation lock and returns to the default title only if the selection title
     * is the one showing.
     */
    public final void exitSelectMode() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (titleFlipper.getDisplayedChild() == 1) {
            titleFlipper.showPrevious();
        }
    }

    /**
     * The text reads like 3 / 10. Both select-all buttons become selected exactly when count
     * equals max, which includes 0 / 0.
     */
    public final void updateSelectCount(int count, int max) {
        selectCountText.setText(count + " / " + max);
        editAllButton.setSelected(count == max);
        selectAllButton.setSelected(count == max);
    }

    /**
     * When isEncrypted is true, the bar is set up for the current view and shown; when false, it
     * is only hidden and the buttons keep their last state. Each true call resets the encrypt icon
     * to lock, and only the private view swaps it to unlock. An album fragment that supports
     * neither collection nor puzzle keeps the previous visibilities.
     */
    public final void updateEditBar(boolean isEncrypted) {
        if (isEncrypted) {
            final BaseFragment fragment = getContentFragment();
            if (fragment != null) {
                editEncryptButton.setImageResource(R.drawable.down_btn_lock_selector);
                if (viewType == 0) { // Album
                    final AlbumFragment albumFragment = (AlbumFragment) fragment;
                    /* Collection shown, puzzle hidden */
                    if (albumFragment.isCollectionSupported()) {
                        editPuzzleButton.setVisibility(View.GONE);
                        editEncryptButton.setVisibility(View.VISIBLE);
                        editCollectionButton.setVisibility(View.VISIBLE);
                    }
                    /* Puzzle shown, collection hidden */
                    else if (albumFragment.isPuzzleSupported()) {
                        editPuzzleButton.setVisibility(View.VISIBLE);
                        editEncryptButton.setVisibility(View.VISIBLE);
                        editCollectionButton.setVisibility(View.GONE);
                    }
                } else if (viewType == 2) { // Picture
                    /* Show puzzle and encryption, hide collection */
                    editPuzzleButton.setVisibility(View.VISIBLE);
                    editEncryptButton.setVisibility(View.VISIBLE);
                    editCollectionButton.setVisibility(View.GONE);
                } else if (viewType == 1) { // Video
                    /* Hide puzzle, show encryption and collection */
                    editPuzzleButton.setVisibility(View.GONE);
                    editEncryptButton.setVisibility(View.VISIBLE);
                    editCollectionButton.setVisibility(View.VISIBLE);
                } else if (viewType == 3) { // Private
                    /* Show puzzle and unlock, hide collection */
                    editPuzzleButton.setVisibility(View.VISIBLE);
                    editEncryptButton.setVisibility(View.VISIBLE);
                    editCollectionButton.setVisibility(View.GONE);
                    editEncryptButton.setImageResource(R.drawable.down_btn_unlock_selector);
                }
            }
        }
        downEditLayout.setVisibility(isEncrypted ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps the icon and stores the state as a Boolean tag, which the collection click reads back.
     * It does nothing if the button has not been bound yet.
     */
    public final void updateCollectionButton(boolean selected) {
        if (editCollectionButton != null) {
            editCollectionButton.setImageResource(selected ? R.drawable.down_uncollection_selector : R.drawable.down_collection_selector);
            editCollectionButton.setTag(selected);
        }
    }
}

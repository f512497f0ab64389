/*
 * Base screen for image lists and viewers that wires a shared set of header and bar views, a menu
 * of image actions and click handlers for the bottom-bar buttons. Subclasses supply the images
 * through getImages() and react through hook methods such as refreshAfterChange(), onEditAction()
 * and onExtraDataChanged(). initView() looks up the views, calls onInitViews() and then builds the
 * bar animations. The menu and button handlers act on a fresh getImages() result each time and
 * call refreshAfterChange() when an action reports success or a started screen returns. Extra data
 * comes through loadData(), which runs getExtraData() on the shared background executor and hands
 * the result to onExtraDataChanged().
 */
package com.prisario.gallery.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import app.album.AlbumHelper;

import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SimilarImageEntity;

import app.common.ImageActions;

import app.dialog.DialogHelper;
import app.dialog.ImageInfoDialog;

import app.menu.DefaultMenuItems;
import app.menu.DetailMenuPopup;
import app.menu.ImageMenuPopup;
import app.menu.MenuItem2;
import app.menu.MenuPopupBase;

import res.AnimRes;
import app.ids.DimenRes;
import app.ids.ResourceIds;
import app.ids.StringRes;

import theme.Theme;

import executor.BackgroundExecutor;

import theme.ThemeConfig;

import util.SimpleAnimationListener;
import util.ColorStateUtils;
import app.util.ListUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseImageActivity extends BaseGalleryActivity implements View.OnClickListener, MenuPopupBase.MenuItemListener {

    /**
     * Looked up in initView by resource id; each stays null when the layout lacks that id, which
     * is why the back, favorite, bottom bar and secondary bar accesses below are null-checked.
     */
    protected ViewFlipper viewFlipper;
    protected ImageView backButton;
    protected ImageView favoriteButton;
    protected TextView titleView;
    protected ViewGroup bottomBar;
    protected ViewGroup secondaryBar;

    /**
     * Created at the end of initView, after the views, so their listeners can reach bottomBar and
     * secondaryBar; they only change padding and visibility, and whoever uses them still has to
     * start them on a view.
     */
    protected Animation showBarAnimation;
    protected Animation hideBarAnimation;
    /**
     * When true, the favorite menu entry reads remove and setFavorite is asked for false; when
     * false, the entry reads add and setFavorite is asked for true.
     */
    protected boolean isFromPrivate;
    /**
     * Holds the most recently opened popup and is replaced each time the rotate or more popup is
     * shown.
     */
    protected MenuPopupBase popupMenu;

    /**
     * At the end of the show animation the bottom bar gets the bottomBarPadding dimension as
     * bottom padding, undoing the zero padding the hide animation sets.
     */
    private void setupShowBarAnimation() {
        showBarAnimation = AnimationUtils.loadAnimation(this, AnimRes.showBar);
        showBarAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getBottomBar() != null) {
                    getBottomBar().setPadding(0, 0, 0, (int) getResources().getDimension(DimenRes.bottomBarPadding));
                }
            }
        });
    }

    /**
     * Padding is cleared as soon as hiding starts, but secondaryBar becomes GONE only when the
     * animation ends, so it stays in place while animating out.
     */
    private void setupHideBarAnimation() {
        hideBarAnimation = AnimationUtils.loadAnimation(this, AnimRes.hideBar);
        hideBarAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (getBottomBar() != null) {
                    getBottomBar().setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (secondaryBar != null) {
                    secondaryBar.setVisibility(View.GONE);
                }
            }
        });
    }

    public View getBottomBar() {
        return bottomBar;
    }

    /**
     * Defaults to an empty list; the handlers call it again on every action instead of caching the
     * result.
     */
    protected List getImages() {
        return new ArrayList();
    }

    protected void onInitViews() {
    }

    protected Object getExtraData() {
        return null;
    }

    protected void onExtraDataChanged(Object obj) {
    }

    protected void onFavoriteToggled(boolean add) {
    }

    protected void onEditAction() {
    }

    /**
     * Returning false leaves the copy and move entries out of the menu.
     */
    protected boolean canMoveToAlbum() {
        return true;
    }

    /**
     * Passed to setStatusBarEnabled just before storage access is requested.
     */
    protected boolean isSelectionEnabled() {
        return true;
    }

    /**
     * Builds the menu in a fixed order: favorite, copy and move when canMoveToAlbum() allows them,
     * then for exactly one image set-as (only when hasVisibleImage is false) and rename, then
     * unhide if hasUnnamedImage is true or hide otherwise, and details last. Example: one image,
     * moving allowed, hasVisibleImage false, no unnamed image gives favorite, copy, move, set-as,
     * rename, hide, details.
     */
    @Override
    public List getImageEntities() {
        List images = getImages();
        List items = new ArrayList();
        items.add(MenuItem2.create(isFromPrivate ? StringRes.removeFromFavorite : StringRes.addToFavorite));
        if (images.size() == 1) {
            AlbumHelper.hasVisibleImage(images);
        }
        if (canMoveToAlbum()) {
            items.add(MenuItem2.create(StringRes.copyToAlbum));
            items.add(MenuItem2.create(StringRes.moveToAlbum));
        }
        if (images.size() == 1) {
            if (!AlbumHelper.hasVisibleImage(images)) {
                items.add(MenuItem2.create(StringRes.setAs));
            }
            items.add(MenuItem2.create(StringRes.rename));
        }
        if (AlbumHelper.hasUnnamedImage(images)) {
            items.add(MenuItem2.create(StringRes.unhide));
        } else {
            items.add(MenuItem2.create(StringRes.hide));
        }
        items.add(MenuItem2.create(StringRes.details));
        return items;
    }

    /**
     * The selection menu comes from DefaultMenuItems and does not depend on the current images.
     */
    @Override
    public List getSelectedEntities() {
        return DefaultMenuItems.create();
    }

    /**
     * Hook run after an action succeeds or a watched request returns; the default does nothing.
     */
    protected void refreshAfterChange() {
    }

    /**
     * Runs loadInBackground on the shared BackgroundExecutor; its return value arrives at
     * onDataLoaded as the second argument and is forwarded to onExtraDataChanged.
     */
    @Override
    protected void loadData(Object obj) {
        super.loadData(BackgroundExecutor.getInstance(), obj);
    }

    @Override
    protected Object loadInBackground(Object obj) {
        return getExtraData();
    }

    @Override
    protected void onDataLoaded(Object obj, Object obj2) {
        onExtraDataChanged(obj2);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // Super runs first so the content view exists before the lookups; onInitViews runs once
        // all view fields are set but before the animations are created, so they are still null
        // inside it.
        super.initView(view, bundle);
        this.viewFlipper = (ViewFlipper) findViewById(ResourceIds.viewFlipper);
        this.backButton = (ImageView) findViewById(ResourceIds.back);
        if (this.backButton != null) {
            this.backButton.setOnClickListener(this);
        }
        this.favoriteButton = (ImageView) findViewById(ResourceIds.favorite);
        if (this.favoriteButton != null) {
            this.favoriteButton.setOnClickListener(this);
        }
        this.titleView = (TextView) findViewById(ResourceIds.title);
        this.bottomBar = (ViewGroup) findViewById(ResourceIds.bottomBar);
        this.secondaryBar = (ViewGroup) findViewById(ResourceIds.secondaryBar);
        onInitViews();
        setupShowBarAnimation();
        setupHideBarAnimation();
    }

    /**
     * Branches on the item's title string id, so any two entries sharing a title id act the same.
     * Rotate opens a nested ImageMenuPopup whose items come back through this same method;
     * rotate-left passes 270 degrees rather than -90. The single-image actions take element 0 of
     * getImages(), so they expect a non-empty list.
     */
    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        if (item.getTitleId() == StringRes.permission) {
            requestStoragePermission();
        } else if (item.getTitleId() == StringRes.settings) {
            SettingActivity.start(this);
        } else if (item.getTitleId() == StringRes.addToFavorite || item.getTitleId() == StringRes.removeFromFavorite) {
            // Refreshes only when setFavorite returns true.
            if (ImageActions.setFavorite(this, getImages(), !isFromPrivate)) {
                refreshAfterChange();
            }
        } else if (item.getTitleId() == StringRes.rotate) {
            this.popupMenu = new ImageMenuPopup(this, this);
            this.popupMenu.show(view);
        } else if (item.getTitleId() == StringRes.rotateLeft) {
            ImageActions.rotateImage((ImageEntity) getImages().get(0), 270);
        } else if (item.getTitleId() == StringRes.rotateRight) {
            ImageActions.rotateImage((ImageEntity) getImages().get(0), 90);
        } else if (item.getTitleId() == StringRes.rotate180) {
            ImageActions.rotateImage((ImageEntity) getImages().get(0), 180);
        } else if (item.getTitleId() == StringRes.edit) {
            ImageActions.editImage(this, (ImageEntity) getImages().get(0));
        } else if (item.getTitleId() == StringRes.copyToAlbum) {
            MoveToAlbumActivity.start(this, getImages(), true);
        } else if (item.getTitleId() == StringRes.moveToAlbum) {
            MoveToAlbumActivity.start(this, getImages(), false);
        } else if (item.getTitleId() == StringRes.setAs) {
            ImageActions.setAsWallpaper(this, (ImageEntity) getImages().get(0));
        } else if (item.getTitleId() == StringRes.rename) {
            BaseImageActivity activity = this;
            // The callback ignores its boolean argument, so the screen refreshes whenever the
            // dialog calls back.
            DialogHelper.showRenameDialogQuick(this, (ImageEntity) getImages().get(0), z -> activity.refreshAfterChange());
        } else if (item.getTitleId() == StringRes.unhide || item.getTitleId() == StringRes.hide) {
            BaseImageActivity activity = this;
            // The flag tells the dialog whether this is unhide; the callback refreshes regardless
            // of its argument.
            showConfirmDialog(getImages(), item.getTitleId() == StringRes.unhide, z -> activity.refreshAfterChange());
        } else if (item.getTitleId() == StringRes.details) {
            ImageInfoDialog.newInstance(this, getImages()).show(getSupportFragmentManager(), getClass().toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3 and 2 refresh regardless of result. Codes 6, 7 and 8 refresh only on RESULT_OK.
        if (requestCode == 3 || requestCode == 2) {
            refreshAfterChange();
        } else if (resultCode == RESULT_OK && (requestCode == 6 || requestCode == 7 || requestCode == 8)) {
            refreshAfterChange();
        }
    }

    /**
     * Apart from back and favorite, each button shows a no-item toast and does nothing else when
     * getImages() is empty.
     */
    @Override
    public void onClick(View view) {
        List images = getImages();
        int id = view.getId();
        if (id == ResourceIds.back) {
            onBackPressed();
        } else if (id == ResourceIds.favorite) {
            // The requested state is the inverse of the button's selected flag, so a selected
            // button asks to remove.
            onFavoriteToggled(!view.isSelected());
        } else if (id == ResourceIds.actionMoveToPublic) {
            if (images.isEmpty()) {
                ToastUtils.show(this, StringRes.noItemSelected);
            } else if (images.get(0) instanceof SimilarImageEntity) {
                ImageActions.moveToPublic(this, ListUtil.map(images, item -> ((ImageEntity) item).getImage()), null, null);
            } else {
                ImageActions.moveToPublic(this, images, null, null);
            }
        } else if (id == ResourceIds.actionStorage) {
            if (images.isEmpty()) {
                ToastUtils.show(this, StringRes.noItemSelected);
                return;
            }
            // The status bar flag is set before the request starts, and refreshAfterChange is
            // passed as the completion callback.
            setStatusBarEnabled(isSelectionEnabled());
            requestStorageAccess(images, this::refreshAfterChange);
        } else if (id == ResourceIds.actionRecycle) {
            if (images.isEmpty()) {
                ToastUtils.show(this, StringRes.noItemSelected);
                return;
            }
            BaseImageActivity activity = this;
            // Refreshes only when the callback reports success.
            ImageActions.recycleImages(this, images, success -> {
                if (success) {
                    activity.refreshAfterChange();
                }
            });
        } else if (id == ResourceIds.actionEdit) {
            if (images.isEmpty()) {
                ToastUtils.show(this, StringRes.noItemSelected);
            } else {
                onEditAction();
            }
        } else if (id == ResourceIds.actionDelete) {
            if (images.isEmpty()) {
                ToastUtils.show(this, StringRes.noItemSelected);
            } else {
                BaseImageActivity activity = this;
                // As with recycling, a refresh follows only a successful delete.
                ImageActions.deleteSelected(this, images, success -> {
                    if (success) {
                        activity.refreshAfterChange();
                    }
                });
            }
        } else if (id == ResourceIds.actionMore) {
            if (images.isEmpty()) {
                ToastUtils.show(this, StringRes.noItemSelected);
                return;
            }
            // Anchored to the clicked button; the popup's items return through onMenuItemClick.
            this.popupMenu = new DetailMenuPopup(this, this);
            this.popupMenu.show(view);
        }
    }

    /**
     * Tints the favorite icon with a state list built from the theme's icon and accent colours;
     * the cast expects the theme to be a ThemeConfig.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (this.favoriteButton != null) {
            ThemeConfig config = (ThemeConfig) theme;
            ImageViewCompat.setImageTintList(this.favoriteButton, ColorStateUtils.createColorStateList(config.getIconColor(), config.getAccentColor()));
        }
    }
}

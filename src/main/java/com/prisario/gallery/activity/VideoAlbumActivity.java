/*
 * Hosts a video album screen whose content comes from one of two interchangeable presenters, a
 * grid page or a content page, chosen from a stored setting. setPresenterMode detaches the current
 * presenter, creates the chosen kind and attaches it to the content container. Menu, back,
 * activity-result and image-position calls are then delegated to whichever presenter is current.
 * switchPreviewMode moves the presenter's content view into the flipper's list container and its
 * toolbar view into the preview container, then slides that container in. Switching back slides
 * the container out, and it is hidden when the animation ends. The toolbar menu handles view type,
 * sort, columns, video maker and settings itself and hands every other item to the presenter.
 */
package com.prisario.gallery.activity;

import app.dialog.BooleanChoiceDialog;
import app.dialog.DialogHelper;
import app.dialog.ImageSortDialog;
import app.dialog.OptionPickerDialog;
import app.dialog.ToggleCallback;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import util.SimpleAnimationListener;
import app.util.AppHolder;

import app.menu.MenuItem2;
import app.menu.MenuPopupBase;

import app.album.AdManager;

import app.common.CountFormatter;
import app.common.GallerySettings;
import app.common.ImageActions;

import app.gallery.page.AlbumContentPage;
import app.gallery.page.AlbumGridPage;
import app.gallery.page.BaseGalleryPresenter;

import app.ids.AnimIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.ResourceIdsGroupTwo;
import app.ids.StringRes;

import option.SelectOptions;

import java.util.List;

public class VideoAlbumActivity extends BasePreviewActivity implements MenuPopupBase.MenuItemListener {
    private ViewGroup bottomContainer;
    private ViewGroup previewContainer;
    private ViewGroup listContainer;
    private BaseGalleryPresenter contentPresenter;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private ViewFlipper flipper;
    private TextView titleText;

    private void setupShowBarAnimation() {
        slideInAnimation = AnimationUtils.loadAnimation(this, AnimIds.slideInBottom);
    }

    private void setupHideBarAnimation() {
        slideOutAnimation = AnimationUtils.loadAnimation(this, AnimIds.slideOutBottom);
        // The container is set to GONE only when the slide-out finishes, so it stays visible while
        // it animates away.
        slideOutAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getPreviewContainer(VideoAlbumActivity.this).setVisibility(ViewGroup.GONE);
            }
        });
    }

    /**
     * This static accessor is how the anonymous animation listener reaches the preview container
     * field.
     */
    static ViewGroup getPreviewContainer(VideoAlbumActivity activity) {
        return activity.previewContainer;
    }

    public static void start(BaseActivity activity) {
        // The activity starts only from the callback given to the interstitial step.
        AdManager.showInterstitialFeatures(activity, () -> AndroidUtil.start(activity, VideoAlbumActivity.class));
    }

    @Override
    public List getImageEntities() {
        return contentPresenter.buildActionItems();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        bottomContainer = findViewById(ResourceIds.contentContainer);
        flipper = findViewById(ResourceIds.viewFlipper);
        titleText = findViewById(ResourceIds.titleText);
        if (toolbar != null) {
            toolbar.inflateMenu(ResourceIdsGroupTwo.toolbarMenu);
            MenuItem item = toolbar.getMenu().findItem(ResourceIds.menuMore);
            if (item != null) {
                View menuAction = item.getActionView();
                if (menuAction != null) {
                    menuAction.setOnClickListener(view ->
                            OptionPickerDialog.newInstance(this, this, contentPresenter.getMenuItems()).show()
                    );
                }
            }
        }
        listContainer = flipper.findViewById(ResourceIds.listContainer);
        previewContainer = findViewById(ResourceIds.previewContainer);
        setupShowBarAnimation();
        setupHideBarAnimation();
        // The presenter is chosen last because attaching uses bottomContainer, and the preview
        // switch uses the containers and animations set up above.
        setPresenterMode(GallerySettings.getInstance().isVideoAlbumShowType());
    }

    @Override
    public List getGroups() {
        // getGroups returns null until the first presenter exists.
        if (contentPresenter == null) {
            return null;
        }
        return contentPresenter.getExtraItems();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityVideoAlbum;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getTitleId() == StringRes.viewType) {
            // The toggle dialog reads the current value through isChecked. On a change it saves
            // the new value and swaps the presenter at once.
            new BooleanChoiceDialog(this, 2, new ToggleCallback() {
                @Override
                public void onChanged(boolean checked) {
                    GallerySettings.getInstance().setVideoAlbumShowType(checked);
                    setPresenterMode(checked);
                }

                @Override
                public boolean isChecked() {
                    return GallerySettings.getInstance().isVideoAlbumShowType();
                }
            }).show();
            return;
        }

        if (item.getTitleId() == StringRes.sortBy) {
            new ImageSortDialog(this, 1).show();
            return;
        }

        if (item.getTitleId() == StringRes.columns) {
            // The count dialog gets 0 when the grid page is current and 1 otherwise.
            DialogHelper.showCountDialog(this, contentPresenter instanceof AlbumGridPage ? 0 : 1, new SelectOptions(false));
            return;
        }

        if (item.getTitleId() == StringRes.videoMaker) {
            ImageActions.openVideoMakerApp(this);
            return;
        }

        if (item.getTitleId() == StringRes.settings) {
            SettingActivity.start(this);
            return;
        }

        // Any item not handled above is passed to the current presenter, if one exists.
        if (contentPresenter != null) {
            contentPresenter.onMenuItemClick(item, anchor);
        }
    }

    public void switchPreviewMode(boolean enableTransform) {
        if (enableTransform) {
            View contentView = contentPresenter.getContentView();
            // removeAllViews before each addView keeps views from an earlier switch from piling up
            // in either container. clearAnimation stops a slide still running before the container
            // is made visible and the slide-in starts.
            listContainer.removeAllViews();
            listContainer.addView(contentView);
            flipper.setDisplayedChild(1);

            View toolbarView = contentPresenter.getToolbarView();
            previewContainer.removeAllViews();
            previewContainer.addView(toolbarView);

            previewContainer.clearAnimation();
            previewContainer.setVisibility(View.VISIBLE);
            previewContainer.startAnimation(slideInAnimation);
        } else {
            // Disabling flips back to child 0. The preview container stays visible until the
            // slide-out's end listener hides it.
            flipper.setDisplayedChild(0);
            previewContainer.clearAnimation();
            previewContainer.startAnimation(slideOutAnimation);
        }
    }

    public void setPresenterMode(boolean showTrack) {
        // The old presenter is detached before the new one attaches, so only one presenter is tied
        // to the container. invalidateOptionsMenu then requests a menu rebuild.
        if (contentPresenter != null) contentPresenter.detach();
        contentPresenter = showTrack ? new AlbumContentPage(this) : new AlbumGridPage(this);
        contentPresenter.attach(bottomContainer);
        invalidateOptionsMenu();
    }

    public void updateTitle(int index) {
        // Counts above 1 use the plural string; 0 and 1 use the singular, so 1 gives the singular
        // form and 2 the plural.
        String title = index > 1
                ? getString(StringRes.videosCount, CountFormatter.format(index))
                : getString(StringRes.videoCount, CountFormatter.format(index));
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void onImageEntityChanged(ImageEntity image) {
        // Stores the current presenter's position for the changed image in the inherited state
        // field.
        this.state = this.contentPresenter.findPosition(image);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // For an OK result from request code 6, 7 or 8, the presenter's back handling is
            // invoked and its return value is ignored.
            if (requestCode == 6 || requestCode == 7 || requestCode == 8) {
                if (contentPresenter != null) {
                    contentPresenter.onBackPressed();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is offered first to the preview layout, then to the presenter, and only then to the
        // default handling; each step returns as soon as one handles it.
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        if (contentPresenter != null && contentPresenter.onBackPressed()) {
            return;
        }
        // Last activity in the stack: reopen the launcher activity before leaving
        if (AppHolder.getInstance().getActivityCount() <= 1) {
            try {
                // Any exception from starting the launch intent is caught and printed, so
                // super.onBackPressed still runs.
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (contentPresenter != null) {
            // The presenter is detached before the base class tears the activity down.
            contentPresenter.detach();
        }
        super.onDestroy();
    }
}

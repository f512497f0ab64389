/*
 * Shows the private media area, either behind a lock page or through an image or grid presenter,
 * and swaps between them as the lock state changes. The static AppConfig.privacyEnabled flag picks
 * the first presenter in initViews. It is set when setController installs a BasePrivacyPresenter,
 * and cleared on lock, on cancel, or on finish when the leave-folder setting asks for it. Event
 * bus subscribers drive the swaps: unlock and view-as changes go through selectController, and
 * lock installs a fresh PrivacyLockPage. The current presenter draws into listLayout, supplies the
 * toolbar and picker menu items, and receives back presses, clicks and activity results.
 * switchPage flips between the flipper's two children and slides the bottom panel in or out.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.lb.library.AndroidUtil;

import app.common.AppConfig;
import app.common.GallerySettings;
import app.common.ImageActions;

import app.data.HideDBManager;

import app.dialog.OptionPickerDialog;

import app.event.CancelLockEvent;
import app.event.ViewRefreshEvent;
import app.event.LockPrivateEventBus;
import app.event.MainThreadEventBus;
import app.event.PrivacyViewAsChangeEvent;
import app.event.ResumeEvent;
import app.event.UnlockPrivateEvent;

import executor.BackgroundExecutor;

import org.greenrobot.eventbus.Subscribe;

import app.gallery.page.BaseGalleryPresenter;
import app.gallery.page.BasePrivacyPresenter;
import app.gallery.page.PhotoGridPage;
import app.gallery.page.PrivacyImagePresenter;
import app.gallery.page.PrivacyLockPage;

import app.menu.MenuItem2;
import app.menu.MenuPopupBase;

import res.AnimRes;
import app.ids.DimenRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.ResourceIdsGroupTwo;
import app.ids.StringRes;

import app.storage.StorageAccess;

import theme.ThemeManager;

import util.SimpleAnimationListener;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivacyActivity extends BasePreviewActivity implements View.OnClickListener, MenuPopupBase.MenuItemListener {
    /**
     * Child 1 holds contentContainer, where switchPage places the presenter's content view;
     * switchPage shows child 0 otherwise.
     */
    private ViewFlipper flipper;
    private ViewGroup contentContainer;
    private ViewGroup lockPanel;
    private Animation showAnimation;
    private Animation hideAnimation;
    private ViewGroup listLayout;
    /**
     * Current presenter. After initViews it is replaced only through setController, which detaches
     * the previous one first. Menu, click, back and activity-result handling all delegate to it.
     */
    private BaseGalleryPresenter controller;

    /**
     * Slide-up animation for the bottom panel. When it ends, the list gets bottom padding equal to
     * the panel dimension so its last rows are not covered by the now visible panel.
     */
    private void setupShowBarAnimation() {
        showAnimation = AnimationUtils.loadAnimation(this, AnimRes.slideUp);
        showAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listLayout != null) {
                    listLayout.setPadding(0, 0, 0,
                            (int) getResources().getDimension(DimenRes.bottomPadding));
                }
            }
        });
    }

    /**
     * Slide-down counterpart. Padding is removed as the slide starts so the list takes back the
     * space at once. The panel is set GONE only after the slide ends, so it animates out instead
     * of vanishing first.
     */
    private void setupHideBarAnimation() {
        hideAnimation = AnimationUtils.loadAnimation(this, AnimRes.slideDown);
        hideAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listLayout != null) {
                    listLayout.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (lockPanel != null) {
                    lockPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs once from initView. Without privacyEnabled the lock page is attached. With it, the
     * saved view-as setting picks the image presenter or the grid page. The bottom bar is then set
     * so that only the shown, click, toggle and second-click items are used, each routed to
     * onClick.
     */
    private void initViews() {
        if (toolbar != null) {
            toolbar.setTitle(getString(StringRes.privacyTitle));
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        }
        flipper = findViewById(ResourceIds.privacyFlipper);
        listLayout = findViewById(ResourceIds.privacyListLayout);
        contentContainer = flipper.findViewById(ResourceIds.privacyContentContainer);
        lockPanel = findViewById(ResourceIds.privacyBottomPanel);
        if (AppConfig.privacyEnabled) {
            if (GallerySettings.getInstance().getPrivacyViewAs() == AppConfig.VIEW_AS_IMAGE) {
                controller = new PrivacyImagePresenter(this);
            } else {
                controller = new PhotoGridPage(this);
            }
        } else {
            controller = new PrivacyLockPage(this);
        }
        controller.attach(listLayout);
        updateToolbarMenu(controller instanceof BasePrivacyPresenter);
        findViewById(ResourceIds.bottomFirstHiddenItem).setVisibility(View.GONE);
        findViewById(ResourceIds.bottomShownItem).setVisibility(View.VISIBLE);
        findViewById(ResourceIds.bottomShownItem).setOnClickListener(this);
        findViewById(ResourceIds.bottomClickItem).setOnClickListener(this);
        findViewById(ResourceIds.bottomExtraHiddenItem).setVisibility(View.GONE);
        findViewById(ResourceIds.bottomInnerHiddenItem).setVisibility(View.GONE);
        findViewById(ResourceIds.bottomToggleItem).setVisibility(View.VISIBLE);
        findViewById(ResourceIds.bottomToggleItem).setOnClickListener(this);
        findViewById(ResourceIds.bottomSecondClickItem).setOnClickListener(this);
        findViewById(ResourceIds.bottomLastHiddenItem).setVisibility(View.GONE);
    }

    /**
     * Rebuilds the toolbar menu from scratch. The clear keeps repeated calls from stacking
     * duplicate items, and setController calls this twice in a row. The add action is visible only
     * when the argument says a privacy presenter is installed.
     */
    private void updateToolbarMenu(boolean isPrivacyPage) {
        if (toolbar != null) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(ResourceIdsGroupTwo.privacyMenu);
            MenuItem multiMenuItem = toolbar.getMenu().findItem(ResourceIds.menuMore);
            if (multiMenuItem != null) {
                View view = multiMenuItem.getActionView();
                if (view != null) {
                    view.setOnClickListener(v -> {
                        // Menu items are read from the current controller at click time, so a
                        // presenter swapped in later supplies its own list.
                        OptionPickerDialog dialog = OptionPickerDialog.newInstance(this, this, controller.getMenuItems());
                        dialog.show();
                    });
                }
            }
            MenuItem addMenuItem = toolbar.getMenu().findItem(ResourceIds.menuAdd);
            if (addMenuItem != null) {
                View view = addMenuItem.getActionView();
                if (view != null) {
                    view.setVisibility(isPrivacyPage ? View.VISIBLE : View.GONE);
                    view.setOnClickListener(v -> {
                        // Counting hidden images is a database query, so it runs on the background
                        // executor, and the toast or dialog is posted back to the UI thread. With
                        // fewer than one stored image the user gets a toast instead of the add
                        // dialog.
                        BackgroundExecutor.getInstance().execute(() -> {
                            boolean isNoData = HideDBManager.getInstance().countImages() < 1;
                            runOnUiThread(() -> {
                                if (isNoData) {
                                    ToastUtils.show(this, StringRes.noPrivacyMedia);
                                } else {
                                    showAddPrivacyDialog();
                                }
                            });
                        });
                    });
                }
            }
        }
    }

    /**
     * Preview data asked for by the base preview activity comes from whichever presenter is
     * current.
     */
    @Override
    public List getImageEntities() {
        return controller.buildActionItems();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        initViews();
        setupShowBarAnimation();
        setupHideBarAnimation();
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public List getGroups() {
        return controller.getExtraItems();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.privacyLayout;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    /**
     * Storage access, collage, security settings, settings and password change are matched by
     * title id and handled here. Every other item goes to the current presenter. Collage starts
     * with an empty selection list.
     */
    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View itemView) {
        if (menuItem.getTitleId() == StringRes.menuStorageAccess) {
            requestStoragePermission();
        } else if (menuItem.getTitleId() == StringRes.menuCollage) {
            ImageActions.showCollageMenu(this, new ArrayList<>());
        } else if (menuItem.getTitleId() == StringRes.menuSecuritySettings) {
            AndroidUtil.start(this, SecuritySettingActivity.class);
        } else if (menuItem.getTitleId() == StringRes.menuSettings) {
            SettingActivity.start(this);
        } else if (menuItem.getTitleId() == StringRes.changePassword) {
            SetPasswordActivity.startChange(this);
        } else {
            controller.onMenuItemClick(menuItem, itemView);
        }
    }

    /**
     * When the lock-when-leave setting is on, clearing privacyEnabled makes the next initViews
     * attach the lock page again.
     */
    @Override
    public void finish() {
        boolean isResetLockTime = GallerySettings.getInstance().isLockWhenLeaveFolder();
        if (isResetLockTime) {
            AppConfig.privacyEnabled = false;
        }
        super.finish();
    }

    /**
     * With true, shows the presenter's content view in flipper child 1 and slides the bottom panel
     * up; with false, returns to child 0 and slides it away. clearAnimation cancels a slide that
     * is still running so the new one starts cleanly. The panel is made VISIBLE before the show
     * animation so the slide is drawn.
     */
    public void switchPage(boolean showContent) {
        if (showContent) {
            View contentView = controller.getContentView();
            contentContainer.removeAllViews();
            contentContainer.addView(contentView);
            flipper.setDisplayedChild(1);
            lockPanel.clearAnimation();
            lockPanel.setVisibility(View.VISIBLE);
            lockPanel.startAnimation(showAnimation);
        } else {
            flipper.setDisplayedChild(0);
            lockPanel.clearAnimation();
            lockPanel.startAnimation(hideAnimation);
        }
    }

    public void setPrivacyButtonEnabled(boolean enable) {
        if (enable) {
            lockPanel.findViewById(ResourceIds.bottomToggleItem).setEnabled(false);
            lockPanel.findViewById(ResourceIds.bottomToggleItem).setAlpha(0.4f);
        } else {
            lockPanel.findViewById(ResourceIds.bottomToggleItem).setEnabled(true);
            lockPanel.findViewById(ResourceIds.bottomToggleItem).setAlpha(1f);
        }
    }

    /**
     * Detaches the old presenter before attaching the new one to listLayout, so only one presenter
     * draws there. The menu is first rebuilt with the add action hidden. Installing a
     * BasePrivacyPresenter also sets privacyEnabled and rebuilds the menu with the action shown.
     */
    public void setController(BaseGalleryPresenter controller) {
        if (this.controller != null) {
            this.controller.detach();
        }
        this.controller = controller;
        this.controller.attach(listLayout);
        updateToolbarMenu(false);
        if (this.controller instanceof BasePrivacyPresenter) {
            AppConfig.privacyEnabled = true;
            updateToolbarMenu(true);
        }
    }

    /**
     * On API 30 and above without all-files access, requests it under request code 2002 and
     * installs nothing; onActivityResult handles that code. Otherwise the grid setting picks the
     * grid page, and any other value picks the image presenter.
     */
    public void selectController() {
        if (Build.VERSION.SDK_INT >= 30 && !StorageAccess.hasAllFilesAccess()) {
            StorageAccess.requestAllFilesAccess(this, 2002);
            return;
        }
        if (GallerySettings.getInstance().getPrivacyViewAs() == AppConfig.VIEW_AS_GRID) {
            setController(new PhotoGridPage(this));
        } else {
            setController(new PrivacyImagePresenter(this));
        }
    }

    /**
     * Request code 3 hands back to the presenter whatever the result. Codes 6, 7 and 8 do so only
     * on RESULT_OK. For 2002, a granted all-files permission posts a refresh event on the
     * main-thread bus.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (controller != null) {
                controller.onBackPressed();
            }
        } else if ((resultCode == RESULT_OK) && (requestCode == 6 || requestCode == 7 || requestCode == 8)) {
            if (controller != null) {
                controller.onBackPressed();
            }
        } else if (requestCode == 2002) {
            // The SDK check guards Environment.isExternalStorageManager, which exists only from
            // API 30.
            if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
                MainThreadEventBus.getInstance().post(ViewRefreshEvent.create());
            }
        }
    }

    /**
     * Back goes first to an open preview, then to the presenter. The activity closes only when
     * neither one consumes it.
     */
    @Override
    public void onBackPressed() {
        PreviewLayout previewLayout = this.previewLayout;
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        if (controller != null && controller.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Cancelling the lock clears the flag, lets the presenter unwind through its back handling,
     * and then leaves the screen.
     */
    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        AppConfig.privacyEnabled = false;
        controller.onBackPressed();
        finish();
    }

    /**
     * The base handler runs first. Bottom bar clicks then reach only privacy presenters, never the
     * lock page.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (controller instanceof BasePrivacyPresenter) {
            controller.onClick(v);
        }
    }

    /**
     * Detaches the presenter so it lets go of listLayout before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.detach();
        }
        super.onDestroy();
    }

    /**
     * The current presenter's back handling runs before it is replaced, so it can unwind first.
     * The lock page then takes over, and any open dialogs are dismissed.
     */
    @Subscribe
    public void onLockPrivate(LockPrivateEventBus event) {
        controller.onBackPressed();
        AppConfig.privacyEnabled = false;
        setController(new PrivacyLockPage(this));
        dismissAllDialogs();
    }

    /**
     * A view-as change re-runs the same selection as an unlock, including the all-files access
     * check.
     */
    @Subscribe
    public void onPrivacyViewAsChange(PrivacyViewAsChangeEvent event) {
        selectController();
    }

    /**
     * Every resume posts a ResumeEvent. When the lock page is current, its lock is reset
     * asynchronously here and paused again in onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MainThreadEventBus.getInstance().post(ResumeEvent.create());
        if (controller instanceof PrivacyLockPage) {
            ((PrivacyLockPage) controller).resetLockAsync();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (controller instanceof PrivacyLockPage) {
            ((PrivacyLockPage) controller).pauseLock();
        }
    }

    /**
     * Unlocking picks the presenter from the view-as setting. setController then sets
     * privacyEnabled if the chosen presenter is a BasePrivacyPresenter.
     */
    @Subscribe
    public void onUnLockPrivate(UnlockPrivateEvent event) {
        selectController();
    }
}

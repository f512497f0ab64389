/*
 * Main menu of the template screen: a horizontal scroll of navigation items built from the menu
 * config, with a back button that hides the menu. Each selected item's tag code is sent either to
 * the activity (reselect, edit, crop, edit menu, ratio) or to templateView (rotate and mirror
 * actions). On the first layout the scroll view jumps to its end and smooth-scrolls back to the
 * start. Showing and hiding toggle the template's edit mode.
 */
package app.photoeditor.template;

import android.view.View;
import android.view.ViewTreeObserver;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lfj.common.view.CustomHorizontalScrollView;
import com.lfj.common.view.navigation.NavigationLayout;

import navigation.NavigationListener;

import util.DensityUtils;

import editor.ActivityNavigator;

import menu.BaseMenuPanel;

import helper.ImageActions;
import helper.NavigationBinder;

public class TemplateMenuPanel extends BaseMenuPanel implements View.OnClickListener, NavigationListener {

    private TemplateActivity activity;
    private TemplateViewGroup templateView;
    private CustomHorizontalScrollView scrollView;
    private NavigationLayout navigationLayout;
    private boolean initialized;

    public TemplateMenuPanel(TemplateActivity activity, TemplateViewGroup templateView) {
        super(activity);
        this.activity = activity;
        this.templateView = templateView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        // 72 dp converted to pixels for the screen density.
        return DensityUtils.dp2px(activity, 72);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.templateMenuLayout;
    }

    @Override
    public void onNavigationSelected(int position) {
        // each navigation item carries its action code as tag
        int id = (int) navigationLayout.getChildAt(position).getTag();
        switch (id) {
            case 0:
                activity.reselectPhoto();
                break;
            case 1:
                TemplatePhoto selectedPhoto = templateView.getSelectedPhoto();
                // The editor opens only when a photo is selected; otherwise nothing happens.
                if (selectedPhoto != null) {
                    ImageActions.openEditor(activity, selectedPhoto.getRealPath(), 66);
                }
                break;
            case 2:
                templateView.rotateHorizontal();
                break;
            case 3:
                templateView.rotateVertical();
                break;
            case 4:
                templateView.mirrorLeft();
                break;
            case 5:
                templateView.mirrorRight();
                break;
            case 6:
                templateView.mirrorHorizontal();
                break;
            case 7:
                templateView.mirrorVertical();
                break;
            case 8:
                TemplatePhoto templatePhoto = templateView.getSelectedPhoto();
                // Crop uses the photo's source path and its stored crop config, and opens only
                // when a photo is selected.
                if (templatePhoto != null) {
                    ImageActions.openCrop(activity, 65, templatePhoto.getPhoto().getPath(), templatePhoto.getCropConfig());
                }
                break;
            case 9:
                activity.openEditMenu(1);
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                // Codes 100 to 105 are passed unchanged to setRatio, so the code itself names the
                // ratio.
                activity.setRatio(id);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        activity.hideMenu();
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public void onShow() {
        templateView.setEditMode(true);
    }

    @Override
    public void onHide() {
        templateView.setEditMode(false);
        // The first onHide only sets the flag; each later call scrolls back to the start.
        if (initialized) {
            scrollView.scrollToStart();
        }
        initialized = true;
    }

    public void initViews() {
        rootView.findViewById(ResourceIds.menuBack).setOnClickListener(this);
        scrollView = rootView.findViewById(ResourceIds.menuScrollView);
        navigationLayout = rootView.findViewById(ResourceIds.menuNavigationLayout);
        navigationLayout.setNavigationListener(this);
        NavigationBinder.bind(activity, navigationLayout, ActivityNavigator.getInstance().getMenuConfig().getTemplateMenuItems());
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first because global layout fires on every layout pass, and the scroll
                // should run only once.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.scrollToEnd();
                // Jumping to the end and then smooth-scrolling back shows the user that the row
                // can scroll.
                scrollView.smoothScrollToStart(1000);
            }
        });
    }
}

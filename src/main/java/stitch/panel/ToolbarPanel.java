/*
 * Shows a horizontally scrolling row of tool buttons for the selected photo. NavigationBinder
 * builds the row from the stitch config, and each tap is dispatched by the button's integer tag.
 * The tools open crop, the editor or the photo picker with request codes; delete, rotate or flip
 * the photo and reload it into the view; or pass a border mode from 100 to 105 to the activity. On
 * its first layout the row scrolls to the end and then animates back to the start. Each later
 * onShow jumps back to the start, and every onShow toggles the button tagged 11 by photo count.
 */
package stitch.panel;

import android.view.View;
import android.view.ViewTreeObserver;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lfj.common.view.CustomHorizontalScrollView;
import com.lfj.common.view.navigation.NavigationLayout;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import navigation.NavigationListener;
import util.DensityUtils;
import menu.BaseMenuPanel;
import editor.ActivityNavigator;
import helper.ImageActions;
import helper.NavigationBinder;

/**
 * 拼图工具菜单面板
 */
public class ToolbarPanel extends BaseMenuPanel implements View.OnClickListener, NavigationListener {
    private StitchActivity activity;
    private StitchView stitchView;
    private NavigationLayout navigationLayout;
    private CustomHorizontalScrollView scrollView;
    /**
     * Stays false until the first onShow finishes. This skips the jump to the start on the first
     * show, when the layout animation is already running.
     */
    private boolean firstShown;

    public ToolbarPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.stitchToolsMenu;
    }

    @Override
    public int getPanelHeight() {
        return DensityUtils.dp2px(activity, 72);
    }

    @Override
    public boolean needsShadow() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {
        for (int i = 0; i < navigationLayout.getChildCount(); i++) {
            View child = navigationLayout.getChildAt(i);
            // Every child's tag must be an Integer, or this cast fails.
            int tag = (int) child.getTag();
            if (tag == 11) {
                // The button tagged 11 is shown only when the view holds more than one photo.
                child.setVisibility(stitchView.getPhotos().size() > 1 ? View.VISIBLE : View.GONE);
            }
        }
        if (firstShown) {
            scrollView.scrollToStart();
        }
        firstShown = true;
    }

    @Override
    public void onClick(View v) {
        activity.dismissOperation();
    }

    @Override
    public void onNavigationSelected(int pos) {
        StitchPhoto photo = stitchView.getCurrentPhoto();
        // With no photo selected, no tool can act, so the panel just closes.
        if (photo == null) {
            activity.dismissOperation();
            return;
        }
        int option = (int) navigationLayout.getChildAt(pos).getTag();
        switch (option) {
            case 2:
                // 裁剪
                ImageActions.openCrop(activity, 65, photo.getPhoto().getPath(), photo.getCropConfig());
                break;
            case 0:
                ImageActions.openEditor(activity, photo.getRealPath(), 66);
                break;
            case 5:
                // 替换图片
                PhotoSelectActivity.open(activity, 50, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
                break;
            case 6:
                // 删除图片，至少保留一张
                if (stitchView.getPhotos().size() > 1) {
                    stitchView.deletePhoto(photo);
                    activity.dismissOperation();
                }
                break;
            case 1:
                photo.rotate(activity);
                stitchView.loadPhoto(photo, true, true);
                break;
            case 3:
                photo.vFlip(activity);
                stitchView.loadPhoto(photo, false, false);
                break;
            case 4:
                photo.hFlip(activity);
                stitchView.loadPhoto(photo, false, false);
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                // The tag value is passed on unchanged as the mode.
                activity.applyBorderMode(option);
                break;
        }
    }

    public void initViews() {
        View backView = rootView.findViewById(ResourceIds.toolsBack);
        backView.setOnClickListener(this);
        scrollView = rootView.findViewById(ResourceIds.toolsScrollView);
        navigationLayout = rootView.findViewById(ResourceIds.toolsNavigation);
        navigationLayout.setNavigationListener(this);
        NavigationBinder.bind(activity, navigationLayout, ActivityNavigator.getInstance().getStitchConfig().getToolItems());
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, because global layout fires again and again
                // and the intro scroll must play only once.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.scrollToEnd();
                // The row jumps to the end, then scrolls back to the start over 1000 ms.
                scrollView.smoothScrollToStart(1000);
            }
        });
    }

}

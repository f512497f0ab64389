/*
 * Builds the freestyle editor's bottom navigation bar and sends each tapped item to an action on
 * the activity or on the view's edit history. Each item's behaviour comes from the Integer tag on
 * its child view, not from its position, so the children must carry tags before onMenuShown or
 * onNavigationSelected read them. onMenuShown shows or hides the tag-0 items depending on whether
 * the current history holds a component of non-zero type. initViews also plays a one-time scroll
 * hint after the first layout. The back button, and the paths that lack a history or selection,
 * return to the main menu.
 */
package app.freestyle;

import android.view.View;
import android.view.ViewTreeObserver;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lfj.common.view.CustomHorizontalScrollView;
import com.lfj.common.view.navigation.NavigationLayout;

import app.crop.rotate.ToolFragment;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import helper.ImageActions;
import helper.NavigationBinder;
import item.EditHistory;
import item.ItemSelection;
import editor.ActivityNavigator;
import menu.BaseMenuPanel;
import navigation.NavigationListener;
import util.DensityUtils;

public class FreestyleBottomBar extends BaseMenuPanel implements View.OnClickListener, NavigationListener {
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    /**
     * False until onMenuShown has run once. The first showing keeps the scroll hint started in
     * initViews, and only later showings jump back to the start.
     */
    private boolean scrolledOnce;
    private CustomHorizontalScrollView scrollView;
    private NavigationLayout navigationLayout;

    public FreestyleBottomBar(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        initViews();
    }

    @Override
    public void onMenuShown() {
        EditHistory history = this.freeStyleView.getEditHistory();
        // A null history short-circuits before getComponent is called, so a missing history counts
        // the same as a component of type 0.
        boolean hasComponent = history != null && history.getComponent().getType() != 0;
        for (int i = 0; i < this.navigationLayout.getChildCount(); i++) {
            View childAt = this.navigationLayout.getChildAt(i);
            // Only children tagged 0 are toggled. The cast requires every child to carry an
            // Integer tag.
            if (((Integer) childAt.getTag()).intValue() == 0) {
                int i2;
                // 0 is View.VISIBLE and 8 is View.GONE, so without a component the tag-0 item
                // takes no room in the bar.
                if (hasComponent) {
                    i2 = 0;
                } else {
                    i2 = 8;
                }
                childAt.setVisibility(i2);
            }
        }
        // The flag is set after the check, so the reset to the start is skipped exactly once, on
        // the first call.
        if (this.scrolledOnce) {
            this.scrollView.scrollToStart();
        }
        this.scrolledOnce = true;
    }

    @Override
    public void onClick(View view) {
        activity.showMainMenu();
    }

    @Override
    public void onNavigationSelected(int position) {
        // With no edit history nothing can be rotated, flipped or edited, so any tap just returns
        // to the main menu.
        EditHistory history = this.freeStyleView.getEditHistory();
        if (history == null) {
            this.activity.showMainMenu();
            return;
        }
        // The switch keys on the tag, so reordering the bound items does not change which action
        // each one triggers.
        int id = (Integer) this.navigationLayout.getChildAt(position).getTag();
        switch (id) {
            case 0:
                activity.showFragment(new ToolFragment(), ResourceIds.fragment_container);
                return;
            case 1:
                activity.showItemMenu();
                return;
            case 2:
                // Rotating and flipping change only the history's state, so invalidate is needed
                // to redraw the view with the result.
                history.rotate();
                this.freeStyleView.invalidate();
                return;
            case 3:
                // Replacing or editing an image needs a selected item. Without one, the bar falls
                // back to the main menu instead.
                if (this.freeStyleView.getSelection() != null) {
                    // Request code 66 keeps this result apart from the edit path, which uses 65.
                    ImageActions.replaceImage(activity, this.freeStyleView.getSelection().getImageInfo(), 66);
                    return;
                } else {
                    this.activity.showMainMenu();
                    return;
                }
            case 4:
                history.flipHorizontal();
                this.freeStyleView.invalidate();
                return;
            case 5:
                history.flipVertical();
                this.freeStyleView.invalidate();
                return;
            case 6:
                ItemSelection selection = this.freeStyleView.getSelection();
                if (selection != null) {
                    ImageActions.editImage(activity, 65, selection.getPhoto().getPath(), selection.getIndex());
                    return;
                } else {
                    this.activity.showMainMenu();
                    return;
                }
            case 7:
                this.activity.showMenu(1);
                return;
            // Tags 100 to 105 are forwarded unchanged to the activity as tool ids.
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                this.activity.onToolSelected(id);
                return;
            // Unknown tags are ignored.
            default:
                return;
        }
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isToggleable() {
        return false;
    }

    public void initViews() {
        View back = rootView.findViewById(ResourceIds.back_button);
        back.setOnClickListener(this);
        this.scrollView = this.rootView.findViewById(ResourceIds.scroll_view);
        this.navigationLayout = this.rootView.findViewById(ResourceIds.navigation_layout);
        this.navigationLayout.setNavigationListener(this);
        NavigationBinder.bind(this.activity, this.navigationLayout, ActivityNavigator.getInstance().getMenuConfig().getFreestyleMenuItems());
        // Runs after the first layout pass, once the scroll view has measured its items. It jumps
        // to the end and then scrolls back to the start over 1000 ms. The listener removes itself
        // first, so later layouts do not repeat the animation.
        this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FreestyleBottomBar.this.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FreestyleBottomBar.this.scrollView.scrollToEnd();
                FreestyleBottomBar.this.scrollView.smoothScrollToStart(1000);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.freestyle_bottom_bar;
    }


    @Override
    public int getMenuHeight() {
        // 72 dp converted to pixels for the current screen density.
        return DensityUtils.dp2px(activity, 72.0F);
    }
}

/*
 * Runs the freestyle editor's background menu: a horizontal list of built-in entries and
 * downloadable resource groups whose clicks change the background held by the parent view. The
 * constructor stores the activity and parent view, builds the list with the still-empty groups and
 * starts loading; onLoaded later swaps in the groups from a ResourceBean. selectedType records the
 * active built-in entry and is read back by the adapter, so every change goes through
 * setSelectedType. Sub-panels share one StylePanel, and currentPath carries a picked photo from
 * loadImage to the next click of the -3 entry.
 */
package app.freestyle;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BgGroupAdapter;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.entity.ResourceBean.GroupBean;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import decoration.GridSpaceDecoration;
import loader.ImageLoader;
import helper.NameFormatter;
import helper.NavigationBinder;
import menu.BaseMenuPanel;
import res.Ids;
import res.Layouts;
import store.FrameStore;
import util.DensityUtils;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FreestyleBackgroundPanel extends BaseMenuPanel
{

    private RecyclerView groupList;
    private BgGroupAdapter backgroundAdapter;
    /**
     * Resource groups from the last non-null load, handed to the adapter by refreshGroups and
     * searched by showGroupPanel and selectGroupByName.
     */
    private List groups;
    private StylePanel stylePanel;
    /**
     * Created lazily on the first click of the -3 entry that needs it and reused afterwards; null
     * until then, so updateImage and refreshState check it first.
     */
    private ResourceController controller;
    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    /**
     * Index of the active built-in entry, using the same negative resource indexes that
     * onBuiltinClick dispatches on; it starts at -7.
     */
    private int selectedType;
    /**
     * Photo path stored by loadImage and cleared after the next click of the -3 entry; null means
     * no freshly picked photo is waiting.
     */
    private String currentPath;

    /**
     * Fields are assigned before initViews because it reads activity for sizes and listeners and
     * hands groups to the adapter.
     */
    public FreestyleBackgroundPanel(FreestyleActivity freestyleActivity, FreestyleParentView freestyleParentView)
    {
        super(freestyleActivity);
        groups = new ArrayList();
        selectedType = -7;
        activity = freestyleActivity;
        parentView = freestyleParentView;
        initViews();
    }

    /**
     * These static accessors take the panel explicitly; the anonymous listeners in initViews call
     * them with FreestyleBackgroundPanel.this.
     */
    static FreestyleParentView getParentView(FreestyleBackgroundPanel freestylebackgroundpanel)
    {
        return freestylebackgroundpanel.parentView;
    }

    static FreestyleActivity getActivity(FreestyleBackgroundPanel freestylebackgroundpanel)
    {
        return freestylebackgroundpanel.activity;
    }

    static void setCurrentPath(FreestyleBackgroundPanel freestylebackgroundpanel, String s)
    {
        freestylebackgroundpanel.currentPath = s;
    }

    static void setController(FreestyleBackgroundPanel freestylebackgroundpanel, ResourceController resourcecontroller)
    {
        freestylebackgroundpanel.controller = resourcecontroller;
    }

    static void showGroup(FreestyleBackgroundPanel freestylebackgroundpanel, GroupBean groupbean)
    {
        freestylebackgroundpanel.showGroupPanel(groupbean);
    }

    /**
     * Opens a GroupPanel for one resource group and scrolls the list to its row. Group rows follow
     * the built-in rows, so the target adds getBuiltinCount to the group's index: with, say, 9
     * built-ins, the group at index 2 sits at row 11. indexOf yields -1 for a group not in groups,
     * which aims one row before the first group.
     */
    private void showGroupPanel(GroupBean groupbean)
    {
        int i = groups.indexOf(groupbean);
        List list = NavigationBinder.buildList(groupbean.getDataList(), groupbean.getGroup_name(), 0);
        GroupPanel grouppanel = new GroupPanel(activity, parentView, this, i, list, NameFormatter.format(activity, groupbean.getGroup_name()));
        grouppanel.show(stylePanel);
        groupList.scrollToPosition(i + backgroundAdapter.getBuiltinCount());
    }

    static StylePanel getStylePanel(FreestyleBackgroundPanel freestylebackgroundpanel)
    {
        return freestylebackgroundpanel.stylePanel;
    }

    static int getSelectedType(FreestyleBackgroundPanel freestylebackgroundpanel)
    {
        return freestylebackgroundpanel.selectedType;
    }

    static String getCurrentPath(FreestyleBackgroundPanel freestylebackgroundpanel)
    {
        return freestylebackgroundpanel.currentPath;
    }

    static ResourceController getController(FreestyleBackgroundPanel freestylebackgroundpanel)
    {
        return freestylebackgroundpanel.controller;
    }

    /**
     * Passes the current groups list to the adapter; called once during setup and again after each
     * load that replaces the contents.
     */
    public void refreshGroups()
    {
        backgroundAdapter.setGroups(groups);
    }

    public void initViews()
    {
        rootView.findViewById(Ids.btn_back).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                getActivity(FreestyleBackgroundPanel.this).hideColorPicker();
                getActivity(FreestyleBackgroundPanel.this).onBackPressed();
            }
        });
        stylePanel = new StylePanel((ViewGroup)rootView.findViewById(Ids.style_container));
        groupList = (RecyclerView)rootView.findViewById(Ids.background_group_list);
        // 4 dp converted to pixels, used for both spacing values of the decoration.
        int i = DensityUtils.dp2px(activity, 4F);
        groupList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        groupList.addItemDecoration(new GridSpaceDecoration(0, true, false, i, i));
        backgroundAdapter = new BgGroupAdapter(activity, new BgGroupAdapter.BgGroupListener() {

            @Override
            public int getSelectedColor()
            {
                // The parent view's background index is unboxed from an Integer; without one the
                // adapter is given 0.
                if (getParentView(FreestyleBackgroundPanel.this).hasBackgroundIndex())
                {
                    return ((Integer)getParentView(FreestyleBackgroundPanel.this).getBackgroundIndex()).intValue();
                } else
                {
                    return 0;
                }
            }

            @Override
            public int getSelectedIndex()
            {
                return getSelectedType(FreestyleBackgroundPanel.this);
            }

            // Negative indexes mark the built-in entries; any other index opens a resource group.
            @Override
            public void onBuiltinClick(final BgGroup group)
            {
                if (group.getResourcesIndex() == -1)
                {
                    getActivity(FreestyleBackgroundPanel.this).hideColorPicker();
                    ShopActivity.open(getActivity(FreestyleBackgroundPanel.this), 2, 4, false, 34);
                    return;
                }
                if (group.getResourcesIndex() == -2)
                {
                    getActivity(FreestyleBackgroundPanel.this).showColorPicker();
                    return;
                }
                if (group.getResourcesIndex() == -3)
                {
                    getActivity(FreestyleBackgroundPanel.this).hideColorPicker();
                    // A photo was just loaded through loadImage, which marks -4, so it only needs
                    // its level set to 2, this entry marked and the controller opened, with no
                    // reload.
                    if (getSelectedType(FreestyleBackgroundPanel.this) == -4)
                    {
                        getParentView(FreestyleBackgroundPanel.this).setBackgroundLevel(2);
                        setSelectedType(-3);
                        if (getController(FreestyleBackgroundPanel.this) == null)
                        {
                            FreestyleBackgroundPanel freestylebackgroundpanel = FreestyleBackgroundPanel.this;
                            FreestyleBackgroundPanel.setController(freestylebackgroundpanel, new ResourceController(getActivity(freestylebackgroundpanel), getParentView(FreestyleBackgroundPanel.this), FreestyleBackgroundPanel.this));
                        }
                        getController(FreestyleBackgroundPanel.this).show(getStylePanel(FreestyleBackgroundPanel.this));
                    } else
                    if (getSelectedType(FreestyleBackgroundPanel.this) == -3)
                    {
                        if (getController(FreestyleBackgroundPanel.this) == null)
                        {
                            FreestyleBackgroundPanel freestylebackgroundpanel1 = FreestyleBackgroundPanel.this;
                            FreestyleBackgroundPanel.setController(freestylebackgroundpanel1, new ResourceController(getActivity(freestylebackgroundpanel1), getParentView(FreestyleBackgroundPanel.this), FreestyleBackgroundPanel.this));
                        }
                        getController(FreestyleBackgroundPanel.this).show(getStylePanel(FreestyleBackgroundPanel.this));
                    } else
                    {
                        // Any other selection loads an image first; this entry is marked and the
                        // controller shown only once the bitmap arrives.
                        SeekBar seekbar = (CustomSeekBar)getActivity(FreestyleBackgroundPanel.this).findViewById(Ids.level_seek_bar);
                        if (getController(FreestyleBackgroundPanel.this) == null)
                        {
                            FreestyleBackgroundPanel freestylebackgroundpanel2 = FreestyleBackgroundPanel.this;
                            FreestyleBackgroundPanel.setController(freestylebackgroundpanel2, new ResourceController(getActivity(freestylebackgroundpanel2), getParentView(FreestyleBackgroundPanel.this), FreestyleBackgroundPanel.this));
                        }
                        // Without a picked photo, fall back to the controller's default image and the seek bar's level.
                        int i;
                        String s;
                        if (getCurrentPath(FreestyleBackgroundPanel.this) == null)
                        {
                            String s1 = getController(FreestyleBackgroundPanel.this).getDefaultPath();
                            i = seekbar.getProgress();
                            s = s1;
                        } else
                        {
                            // A pending picked path is applied at level 2 instead of the seek
                            // bar's level.
                            i = 2;
                            s = getCurrentPath(FreestyleBackgroundPanel.this);
                        }
                        // Copied into final locals so the asynchronous callback keeps these values
                        // after currentPath is cleared below.
                        final String imagePath = s;
                        final int levelValue = i;
                        ImageLoader.loadBitmap(getActivity(FreestyleBackgroundPanel.this), s, new CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
                            {
                                getParentView(FreestyleBackgroundPanel.this).setBackgroundBitmap(bitmap);
                                getParentView(FreestyleBackgroundPanel.this).setBackgroundLevel(levelValue);
                                getParentView(FreestyleBackgroundPanel.this).setBackgroundPath(imagePath);
                                setSelectedType(-3);
                                getController(FreestyleBackgroundPanel.this).show(getStylePanel(FreestyleBackgroundPanel.this));
                            }

                            @Override
                            public void onLoadCleared(Drawable drawable)
                            {
                            }
                        });
                    }
                    // Reached by all three cases of this entry, so a picked path is consumed by at
                    // most one click.
                    setCurrentPath(FreestyleBackgroundPanel.this, null);
                    return;
                }
                if (group.getResourcesIndex() == -4)
                {
                    getActivity(FreestyleBackgroundPanel.this).hideColorPicker();
                    // Opens photo selection limited to a single photo.
                    PhotoSelectActivity.open(getActivity(FreestyleBackgroundPanel.this), 0x34, new PhotoSelectCallback(), (new PhotoSelectParams()).setMaxPhotoCount(1).setOpenTag(6));
                    return;
                }
                if (group.getResourcesIndex() == -5)
                {
                    getActivity(FreestyleBackgroundPanel.this).hideColorPicker();
                    // Applies a fixed color value directly and records this entry's own index as
                    // the selection.
                    getParentView(FreestyleBackgroundPanel.this).applyBackgroundColor(-1, false);
                    setSelectedType(group.getResourcesIndex());
                    return;
                }
                if (group.getResourcesIndex() == -6)
                {
                    getActivity(FreestyleBackgroundPanel.this).hideColorPicker();
                    getParentView(FreestyleBackgroundPanel.this).applyBackgroundColor(0xff000000, false);
                    setSelectedType(group.getResourcesIndex());
                    return;
                }
                if (group.getResourcesIndex() == -7)
                {
                    getActivity(FreestyleBackgroundPanel.this).hideColorPicker();
                    // Each selector is created anew on every click and shown in the shared style
                    // panel.
                    PatternSelector patternselector = new PatternSelector(getActivity(FreestyleBackgroundPanel.this), getParentView(FreestyleBackgroundPanel.this), FreestyleBackgroundPanel.this);
                    patternselector.show(getStylePanel(FreestyleBackgroundPanel.this));
                    return;
                }
                if (group.getResourcesIndex() == -8)
                {
                    getActivity(FreestyleBackgroundPanel.this).hideColorPicker();
                    ColorSelector colorselector = new ColorSelector(getActivity(FreestyleBackgroundPanel.this), getParentView(FreestyleBackgroundPanel.this), FreestyleBackgroundPanel.this);
                    colorselector.show(getStylePanel(FreestyleBackgroundPanel.this));
                    return;
                }
                if (group.getResourcesIndex() == -9)
                {
                    getActivity(FreestyleBackgroundPanel.this).hideColorPicker();
                    TextureSelector textureselector = new TextureSelector(getActivity(FreestyleBackgroundPanel.this), getParentView(FreestyleBackgroundPanel.this), FreestyleBackgroundPanel.this);
                    textureselector.show(getStylePanel(FreestyleBackgroundPanel.this));
                    return;
                } else
                {
                    // Any index not matched above is treated as a resource group and opened in a
                    // GroupPanel.
                    getActivity(FreestyleBackgroundPanel.this).hideColorPicker();
                    showGroup(FreestyleBackgroundPanel.this, group.getGroupBean());
                    return;
                }
            }

            @Override
            public void onGroupClick(GroupBean groupbean)
            {
                getActivity(FreestyleBackgroundPanel.this).hideColorPicker();
                // Clicking a group header opens its shop details screen instead of applying
                // anything.
                ShopDetailsActivity.open(getActivity(FreestyleBackgroundPanel.this), 0, groupbean, 39);
            }
        });
        // The adapter starts with the empty groups list; loadData and the store update check
        // follow.
        groupList.setAdapter(backgroundAdapter);
        refreshGroups();
        loadData();
        FrameStore.checkUpdate();
    }

    /**
     * Does nothing until the controller has been created by the -3 entry.
     */
    public void updateImage(String s)
    {
        if (controller != null)
        {
            controller.setImage(s);
        }
    }

    /**
     * Dismisses any open controller, remembers the path for the -3 entry and loads the bitmap
     * asynchronously. On arrival the parent view gets the bitmap at level 0 with its path and the
     * selection becomes -4; onLoadCleared is empty, so a cleared load changes nothing.
     */
    public void loadImage(final String path)
    {
        if (controller != null)
        {
            controller.dismiss();
        }
        currentPath = path;
        ImageLoader.loadBitmap(activity, path, new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
            {
                getParentView(FreestyleBackgroundPanel.this).setBackgroundBitmap(bitmap);
                getParentView(FreestyleBackgroundPanel.this).setBackgroundLevel(0);
                getParentView(FreestyleBackgroundPanel.this).setBackgroundPath(path);
                setSelectedType(-4);
            }

            @Override
            public void onLoadCleared(Drawable drawable)
            {
            }
        });
    }

    /**
     * Opens the first group whose name matches s per StringUtils.isEqual; breaking out of the
     * labeled block skips this when the list is empty or no name matches.
     */
    public void selectGroupByName(String s)
    {
label0:
        {
            if (groups.size() <= 0)
            {
                break label0;
            }
            java.util.Iterator iterator = groups.iterator();
            GroupBean groupbean;
            do
            {
                if (!iterator.hasNext())
                {
                    break label0;
                }
                groupbean = (GroupBean)iterator.next();
            } while (!StringUtils.isEqual(groupbean.getGroup_name(), s));
            showGroupPanel(groupbean);
        }
    }

    public void loadData()
    {
        startLoading();
    }

    /**
     * Applies the color with the true flag and marks -2, the entry that opens the color picker.
     */
    public void scrollParentTo(int i)
    {
        parentView.applyBackgroundColor(i, true);
        setSelectedType(-2);
    }

    /**
     * Each selection change also refreshes the adapter so its highlighting follows selectedType.
     */
    public void setSelectedType(int i)
    {
        selectedType = i;
        backgroundAdapter.refresh();
    }

    @Override
    protected Object loadInBackground(Object obj)
    {
        // The argument is not used; the resource comes straight from FrameStore.
        return FrameStore.getBackgroundResource();
    }

    @Override
    protected void onLoaded(Object obj, Object obj1)
    {
        // A null result keeps the existing groups and list contents.
        if (obj1 == null)
        {
            return;
        } else
        {
            List<GroupBean> list = ((ResourceBean)obj1).getBackgrounds();
            // The contents are replaced in place, so groups stays the same list object.
            groups.clear();
            groups.addAll(list);
            refreshGroups();
            return;
        }
    }

    @Override
    public int getPanelHeight()
    {
        // 152 dp converted to pixels.
        return DensityUtils.dp2px(activity, 152F);
    }

    @Override
    protected int getLayoutId()
    {
        return Layouts.menu_background;
    }

    @Override
    public void hidePanel()
    {
        // The activity's color picker closes along with the shared style panel.
        activity.hideColorPicker();
        stylePanel.hide();
    }

    @Override
    public boolean isCancelable()
    {
        return true;
    }

    @Override
    public boolean canConfirm()
    {
        // Calls stylePanel.hide() and returns its result, so checking whether to confirm also
        // hides the style panel.
        return stylePanel.hide();
    }

    @Override
    public void refreshState()
    {
        // Only an existing controller is dismissed; the selection and groups stay as they are.
        if (controller != null)
        {
            controller.dismiss();
        }
    }
}

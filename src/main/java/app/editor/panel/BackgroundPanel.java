/*
 * Builds a horizontal list of background entries for the editor canvas and turns each tap into a
 * change on the FitView, a new panel, or another screen. Built-in entries are told apart by
 * negative resource indices, each handled by one branch of onBuiltinClick. Any other entry is a
 * downloaded group and opens a GroupPanel. The group list comes from FrameStore in
 * loadInBackground and is copied into groups in onLoadFinished. selectedIndex and currentPath are
 * shared state: the adapter reads selectedIndex to mark the chosen entry, and loadBackground
 * stores currentPath so a later tap on the -3 entry can reuse that image.
 */
package app.editor.panel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import adapter.BgGroupAdapter;
import app.crop.rotate.CanvasToolFragment;
import res.LayoutIds;
import app.ids.ResourceIds;
import base.BasePanel;
import util.DensityUtils;
import util.StringUtils;
import decoration.GridSpaceDecoration;
import loader.ImageLoader;
import helper.NameFormatter;
import helper.NavigationBinder;
import store.FrameStore;
import loader.BitmapLoadCallback;
import transition.LoadRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as owner of the panels it opens (BackgroundSubPanel, ColorPanel, FramePanel, ShapePanel,
 * GroupPanel), passing itself in and showing each over parent.
 */
public class BackgroundPanel extends BasePanel {
    private final PhotoEditorActivity activity;
    private final View rootView;
    private final RecyclerView recycler;
    private final BgGroupAdapter adapter;
    private final FitView fitView;
    private final CanvasToolFragment host;
    private final RatioPanel parent;
    /**
     * Holds the ResourceBean.GroupBean entries from the last successful load; it is a raw List, so
     * readers cast each element, and onLoadFinished replaces its whole contents.
     */
    private final List groups = new ArrayList();
    /**
     * Starts at -3, the index of the entry that shows BackgroundSubPanel. The paths in this class
     * store -2, -3, -4, -5 or -6 here, and the adapter reads it back through getSelectedIndex.
     */
    private int selectedIndex = -3;
    /**
     * Set by loadBackground and cleared after every -3 tap; while it is non-null, the next -3 tap
     * applies this path with mode 2 instead of the sub panel's own path.
     */
    private String currentPath;
    /**
     * Created lazily on the first -3 tap and reused afterwards; updateSubPanel, updateSelection
     * and loadBackground skip it while it is still null.
     */
    private BackgroundSubPanel subPanel;

    public BackgroundPanel(final PhotoEditorActivity activity, final CanvasToolFragment host, final RatioPanel parent, final FitView fitView) {
        super(activity);
        this.activity = activity;
        this.host = host;
        this.parent = parent;
        this.fitView = fitView;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.backgroundPanel, null);
        recycler = (RecyclerView) rootView.findViewById(ResourceIds.backgroundGroupList);
        // The 4dp gap is converted to pixels once and used for the last two decoration arguments.
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recycler.addItemDecoration(new GridSpaceDecoration(0, true, false, spacing, spacing));
        adapter = new BgGroupAdapter(activity, new BgGroupAdapter.BgGroupListener() {
            @Override
            public void onGroupClick(ResourceBean.GroupBean bean) {
                // A downloadable group closes any open sub panel before opening its detail screen
                // from host; 0 and 39 are passed through unchanged.
                host.closeSubPanel();
                ShopDetailsActivity.open(host, 0, bean, 39);
            }

            @Override
            public void onBuiltinClick(BgGroup group) {
                // -1 closes the sub panel and opens the shop; -2 only asks host for the color
                // picker and leaves the selection unchanged.
                if (group.getResourcesIndex() == -1) {
                    host.closeSubPanel();
                    ShopActivity.open(host, 0, 4, false, 34);
                } else if (group.getResourcesIndex() == -2) {
                    host.showColorPicker();
                } else if (group.getResourcesIndex() == -3) {
                    host.closeSubPanel();
                    // After loadBackground marked -4, this switches the background mode to 2 and
                    // selects -3 without reloading the image, then shows the sub panel.
                    if (selectedIndex == -4) {
                        fitView.setBackgroundMode(2);
                        setSelectedIndex(-3);
                        if (subPanel == null) {
                            subPanel = new BackgroundSubPanel(getActivity(BackgroundPanel.this), host, fitView, BackgroundPanel.this);
                        }
                        subPanel.show(parent);
                    } else if (selectedIndex == -3) {
                        if (subPanel == null) {
                            subPanel = new BackgroundSubPanel(getActivity(BackgroundPanel.this), host, fitView, BackgroundPanel.this);
                        }
                        subPanel.show(parent);
                    } else {
                        // Any other selection reapplies an image background first. The seek bar is
                        // looked up in host's root layout, and the sub panel must exist because
                        // its path may be needed below.
                        SeekBar seekBar = (CustomSeekBar) host.getRootLayout().findViewById(ResourceIds.backgroundSeekBar);
                        if (subPanel == null) {
                            subPanel = new BackgroundSubPanel(getActivity(BackgroundPanel.this), host, fitView, BackgroundPanel.this);
                        }
                        int mode;
                        String path;
                        // Example: loadBackground("a.jpg") sets currentPath and later -4, then a
                        // -5 tap selects -5; a -3 tap now reaches this branch with currentPath
                        // "a.jpg", so it loads that file with mode 2 instead of reading the sub
                        // panel path and seek bar progress.
                        if (getCurrentPath(BackgroundPanel.this) == null) {
                            path = subPanel.getPath();
                            mode = seekBar.getProgress();
                        } else {
                            path = getCurrentPath(BackgroundPanel.this);
                            mode = 2;
                        }

                        // Final copies are made so the anonymous callback can capture the chosen
                        // path and mode.
                        final String savedPath = path;
                        final int modeFinal = mode;
                        ImageLoader.loadBitmap(getActivity(BackgroundPanel.this), path, new BitmapLoadCallback() {
                            @Override
                            public void onResourceReady(Object resource, LoadRequest request) {
                                onBitmapReady((Bitmap) resource, request);
                            }

                            public void onBitmapReady(Bitmap bitmap, LoadRequest request) {
                                // Bitmap, mode and path reach fitView, and the selection moves to
                                // -3, only once the load succeeds. onLoadCleared is empty, so a
                                // cleared load leaves the selection as it was.
                                fitView.setBackgroundBitmap(bitmap);
                                fitView.setBackgroundMode(modeFinal);
                                fitView.setBackgroundPath(savedPath);
                                setSelectedIndex(-3);
                                subPanel.show(parent);
                            }

                            @Override
                            public void onLoadCleared(Drawable errorDrawable) {
                            }
                        });
                    }
                    // Runs right after the load starts, while the callback still holds savedPath.
                    // Until loadBackground runs again, the next such tap falls back to the sub
                    // panel's path.
                    setCurrentPath(BackgroundPanel.this, null);
                } else if (group.getResourcesIndex() == -4) {
                    host.closeSubPanel();
                    // Opens the photo picker limited to one photo with request code 52 and tag 6;
                    // no result is handled in this class.
                    PhotoSelectActivity.start(host, 52, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
                } else if (group.getResourcesIndex() == -5) {
                    host.closeSubPanel();
                    // -5 and -6 set a fixed background color with the false flag and store their
                    // own index, so the adapter marks that entry.
                    fitView.setBackgroundColor(-1, false);
                    setSelectedIndex(group.getResourcesIndex());
                } else if (group.getResourcesIndex() == -6) {
                    host.closeSubPanel();
                    fitView.setBackgroundColor(-16777216, false);
                    setSelectedIndex(group.getResourcesIndex());
                } else if (group.getResourcesIndex() == -7) {
                    host.closeSubPanel();
                    // -7, -8 and -9 each build a new panel on every tap instead of reusing one.
                    new ColorPanel(getActivity(BackgroundPanel.this), fitView, BackgroundPanel.this).show(parent);
                } else if (group.getResourcesIndex() == -8) {
                    host.closeSubPanel();
                    new FramePanel(getActivity(BackgroundPanel.this), fitView, BackgroundPanel.this).show(parent);
                } else if (group.getResourcesIndex() == -9) {
                    host.closeSubPanel();
                    new ShapePanel(getActivity(BackgroundPanel.this), fitView, BackgroundPanel.this).show(parent);
                } else {
                    // Every index not matched above is treated as a downloaded group.
                    host.closeSubPanel();
                    selectGroup(BackgroundPanel.this, group.getGroupBean());
                }
            }

            @Override
            public int getSelectedIndex() {
                return BackgroundPanel.getSelectedIndex(BackgroundPanel.this);
            }

            @Override
            public int getSelectedColor() {
                // Boxes fitView's download index as the selected color, or returns 0 when fitView
                // has none.
                return fitView.hasDownloadIndex() ? (Integer) fitView.getDownloadIndex() : 0;
            }
        });
        recycler.setAdapter(adapter);
        // The adapter first gets the empty group list, then reset starts the load that fills it.
        refreshAdapter();
        reset();
        FrameStore.updateBackgrounds();
    }

    /**
     * Static accessors let the anonymous callbacks reach private state.
     */
    static int getSelectedIndex(BackgroundPanel panel) {
        return panel.selectedIndex;
    }

    static String getCurrentPath(BackgroundPanel panel) {
        return panel.currentPath;
    }

    static BackgroundSubPanel getSubPanel(BackgroundPanel panel) {
        return panel.subPanel;
    }

    static void setSubPanel(BackgroundPanel panel, BackgroundSubPanel subPanel) {
        panel.subPanel = subPanel;
    }

    static FitView getFitView(BackgroundPanel panel) {
        return panel.fitView;
    }

    static PhotoEditorActivity getActivity(BackgroundPanel panel) {
        return panel.activity;
    }

    static void setCurrentPath(BackgroundPanel panel, String path) {
        panel.currentPath = path;
    }

    static void selectGroup(BackgroundPanel panel, ResourceBean.GroupBean bean) {
        panel.openGroup(bean);
    }

    /**
     * indexOf returns -1 for a bean not in groups. The scroll target skips the built-in entries:
     * with 9 built-ins and index 2, the list scrolls to position 11.
     */
    private void openGroup(ResourceBean.GroupBean bean) {
        int index = groups.indexOf(bean);
        List list = NavigationBinder.buildList(bean.getDataList(), bean.getGroup_name(), 0);
        PhotoEditorActivity activity = this.activity;
        new GroupPanel(activity, fitView, this, index, list, NameFormatter.format(activity, bean.getGroup_name())).show(parent);
        recycler.scrollToPosition(adapter.getBuiltinCount() + index);
    }

    /**
     * Compares names with StringUtils.isEqual and opens only the first match; no match does
     * nothing.
     */
    public void selectGroupByName(String name) {
        if (groups.size() > 0) {
            for (Object group : groups) {
                ResourceBean.GroupBean bean = (ResourceBean.GroupBean) group;
                if (StringUtils.isEqual(bean.getGroup_name(), name)) {
                    openGroup(bean);
                    return;
                }
            }
        }
    }

    public void reset() {
        startLoad();
    }

    /**
     * Applies a color with the true flag and selects -2, the same index as the entry that opens
     * the color picker.
     */
    public void applyFit(int strength) {
        fitView.setBackgroundColor(strength, true);
        setSelectedIndex(-2);
    }

    /**
     * Each selection change refreshes the whole adapter so the old mark is cleared.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.refresh();
    }

    public void updateSubPanel(boolean visible) {
        if (subPanel != null) {
            subPanel.update(visible);
        }
    }

    @Override
    protected Object loadInBackground(Object param) {
        return FrameStore.getBackgroundResource();
    }

    @Override
    protected void onLoadFinished(Object param, Object data) {
        // A null result keeps the groups from the previous load.
        if (data != null) {
            List<ResourceBean.GroupBean> backgrounds = ((ResourceBean) data).getBackgrounds();
            groups.clear();
            groups.addAll(backgrounds);
            refreshAdapter();
        }
    }

    public void attachTo(FrameLayout container) {
        // Adds rootView to container; bringToFront below only reorders it and expects it to be
        // added already.
        container.addView(rootView);
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(rootView);
    }

    public void refreshAdapter() {
        adapter.setGroups(groups);
    }

    public void updateSelection(String path) {
        if (subPanel != null) {
            subPanel.select(path);
        }
    }

    /**
     * currentPath is stored before the bitmap arrives, so a -3 tap during the load already uses
     * this path; on success the background gets mode 0 and the selection becomes -4.
     */
    public void loadBackground(final String path) {
        if (subPanel != null) {
            subPanel.reset();
        }

        currentPath = path;
        ImageLoader.loadBitmap(activity, path, new BitmapLoadCallback() {
            @Override
            public void onResourceReady(Object resource, LoadRequest request) {
                onBitmapReady((Bitmap) resource, request);
            }

            public void onBitmapReady(Bitmap bitmap, LoadRequest request) {
                getFitView(BackgroundPanel.this).setBackgroundBitmap(bitmap);
                getFitView(BackgroundPanel.this).setBackgroundMode(0);
                getFitView(BackgroundPanel.this).setBackgroundPath(path);
                setSelectedIndex(-4);
            }

            @Override
            public void onLoadCleared(Drawable errorDrawable) {
            }
        });
    }
}

/*
 * Shows a horizontal strip of background choices for the multi-fit editor and applies the chosen
 * one to the shared MultiFitConfigure, then asks the activity to redraw the background. Negative
 * resource indexes are handled inline: fixed colors, the blur background, a photo picker, the
 * shop, and the color, gradient and shader sub-panels, which each receive this panel so they can
 * call back into it. Non-negative entries come from the background groups loaded through
 * FrameStore into groups, and each opens a BgPrimaryPanel. selectedResource is the one selection
 * value the adapter reads, and changes go through setSelectedResource so the highlight stays in
 * step.
 */
package app.editor.multifit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.seekbar.CustomSeekBar;

import adapter.BackgroundAdapter;
import app.ids.LayoutRes;
import app.ids.ResourceIds;
import base.BasePanel;
import decoration.GridSpaceDecoration;
import loader.ImageLoader;
import helper.NameFormatter;
import helper.NavigationBinder;
import store.FrameStore;
import loader.BitmapLoadCallback;
import transition.LoadRequest;
import util.DensityUtils;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BgPanel extends BasePanel {
  private View rootView;
  private RecyclerView groupList;
  private BackgroundAdapter adapter;
  private MultiFitActivity activity;
  private MultiFitConfigure configure;
  private PanelHost host;
  private List groups = new ArrayList();
  private BlurPanel blurPanel;
  /**
   * Starts at -5, the same index the -5 entry sets when chosen, so that entry is highlighted
   * before any tap.
   */
  private int selectedResource = -5;
  /**
   * Path handed over by applyBlurImage; the next tap on the -3 entry uses it with blur progress 2
   * and then clears it.
   */
  private String blurImagePath;

  @SuppressLint("ClickableViewAccessibility")
  public BgPanel(MultiFitActivity activity, MultiFitConfigure configure, PanelHost host) {
    super(activity);
    this.activity = activity;
    this.configure = configure;
    this.host = host;
    rootView = activity.getLayoutInflater().inflate(LayoutRes.bgPanel, null);
    // Consumes every touch so taps on empty parts of the panel don't reach views beneath it.
    rootView.setOnTouchListener((v, event) -> true);
    groupList = rootView.findViewById(ResourceIds.bgGroupList);
    int space = DensityUtils.dp2px(activity, 4.0f);
    groupList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    groupList.addItemDecoration(new GridSpaceDecoration(0, true, false, space, space));
    adapter = new BackgroundAdapter(activity, new BackgroundAdapter.BackgroundListener() {

      @Override
      public int getSelected() {
        return selectedResource;
      }

      @Override
      public void onSelectGroup(BgGroup group) {
        // negative indexes are the built-in entries, anything else is a resource group
        if (group.getResourcesIndex() == -1) {
          ShopActivity.open(activity, 4, 4, false, 34);
        } else if (group.getResourcesIndex() == -3) {
          // -4 is set by applyBlurImage with blur progress 0, so tapping the blur entry afterwards
          // keeps that image but raises the progress to 2 and switches the selection to -3.
          if (selectedResource == -4) {
            configure.setBlurProgress(2);
            activity.updateBackground();
            setSelectedResource(-3);
            if (blurPanel == null) {
              blurPanel = new BlurPanel(activity, configure, BgPanel.this);
            }
            blurPanel.attach(host);
          } else if (selectedResource == -3) {
            if (blurPanel == null) {
              blurPanel = new BlurPanel(activity, configure, BgPanel.this);
            }
            blurPanel.attach(host);
          } else {
            CustomSeekBar blurSeekBar = activity.findViewById(ResourceIds.blurSeekBar);
            if (blurPanel == null) {
              blurPanel = new BlurPanel(activity, configure, BgPanel.this);
            }
            // A pending blurImagePath wins and always uses progress 2; otherwise the blur panel's
            // current image and the seek bar's progress are reused.
            String imagePath;
            int progress;
            if (blurImagePath == null) {
              imagePath = blurPanel.getImagePath();
              progress = blurSeekBar.getProgress();
            } else {
              imagePath = blurImagePath;
              progress = 2;
            }
            // With no image, blur is applied without loading a bitmap; with one, the bitmap loads
            // asynchronously and the background, selection and panel change only when it arrives,
            // so a cleared load leaves everything as it was.
            if (imagePath == null) {
              configure.setNotSameBg();
              configure.setBlurProgress(progress);
              activity.updateBackground();
              setSelectedResource(-3);
              blurPanel.attach(host);
            } else {
              String path = imagePath;
              int progress1 = progress;
              ImageLoader.loadBitmap(activity, imagePath, new BitmapLoadCallback<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, LoadRequest request) {
                  configure.setBlurImagePath(path);
                  configure.setBlurBg(bitmap);
                  configure.setBlurProgress(progress1);
                  activity.updateBackground();
                  setSelectedResource(-3);
                  blurPanel.attach(host);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
              });
            }
          }
          // Runs right after any load is started, so a pending path is used at most once; the
          // callback keeps its own copy in path.
          blurImagePath = null;
        } else if (group.getResourcesIndex() == -4) {
          PhotoSelectActivity.open(activity, 52, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
        } else if (group.getResourcesIndex() == -5) {
          configure.setColorBg(-1, false);
          activity.updateBackground();
          setSelectedResource(group.getResourcesIndex());
        } else if (group.getResourcesIndex() == -6) {
          configure.setColorBg(-16777216, false);
          activity.updateBackground();
          setSelectedResource(group.getResourcesIndex());
        } else if (group.getResourcesIndex() == -7) {
          ColorPanel colorPanel = new ColorPanel(activity, configure, BgPanel.this);
          colorPanel.attach(host);
        } else if (group.getResourcesIndex() == -8) {
          GradientPanel gradientPanel = new GradientPanel(activity, configure, BgPanel.this);
          gradientPanel.attach(host);
        } else if (group.getResourcesIndex() == -9) {
          ShaderPanel shaderPanel = new ShaderPanel(activity, configure, BgPanel.this);
          shaderPanel.attach(host);
        } else {
          openGroup(group.getGroupBean());
        }
      }

      @Override
      public void onDownloadGroup(ResourceBean.GroupBean groupBean) {
        ShopDetailsActivity.open(activity, 0, groupBean, 39);
      }
    });
    groupList.setAdapter(adapter);
    updateAdapter();
    reload();

    FrameStore.updateBackgrounds();
  }

  private void openGroup(ResourceBean.GroupBean groupBean) {
    // groupIndex is this bean's position among the loaded groups, -1 if absent, and is passed on
    // to BgPrimaryPanel.
    int groupIndex = groups.indexOf(groupBean);
    List filterList = NavigationBinder.buildList(groupBean.getDataList(), groupBean.getGroup_name(), 0);
    BgPrimaryPanel bgPrimaryPanel = new BgPrimaryPanel(activity, configure, BgPanel.this, groupIndex, filterList, NameFormatter.format(activity, groupBean.getGroup_name()));
    bgPrimaryPanel.attach(host);
    // Resource groups sit after the entries counted by getGroupCount, so that count is added: with
    // a count of 9 and group index 2 the strip scrolls to position 11.
    groupList.scrollToPosition(adapter.getGroupCount() + groupIndex);
  }

  /**
   * Opens the first group whose name matches; with no match or no loaded groups nothing happens.
   */
  public void selectGroupByName(String name) {
    if (groups.size() > 0) {
      for (Object obj : groups) {
        ResourceBean.GroupBean group = (ResourceBean.GroupBean) obj;
        if (StringUtils.isEqual(group.getGroup_name(), name)) {
          openGroup(group);
          break;
        }
      }
    }
  }

  public void hideBlurPanel() {
    if (blurPanel != null) {
      blurPanel.hide();
    }
  }

  /**
   * Delegates to the inherited startLoad; this class supplies loadInBackground and onLoadFinished
   * for that load.
   */
  public void reload() {
    startLoad();
  }

  /**
   * Selection changes go through here so the adapter redraws its highlight from getSelected.
   */
  public void setSelectedResource(int selectedResource) {
    this.selectedResource = selectedResource;
    adapter.refreshSelection();
  }

  @Override
  protected Object loadInBackground(Object target) {
    return FrameStore.getBackgroundResource();
  }

  @Override
  protected void onLoadFinished(Object target, Object obj) {
    // A null result keeps the groups from the previous load.
    if (obj == null) {
      return;
    }
    ResourceBean resourceBean = (ResourceBean) obj;
    List backgrounds = resourceBean.getBackgrounds();
    // groups is refilled in place and then handed to the adapter again.
    groups.clear();
    groups.addAll(backgrounds);
    updateAdapter();
  }

  public void attachToLayout(FrameLayout layout) {
    layout.addView(rootView);
  }

  public void bringToFront(FrameLayout parent) {
    parent.bringChildToFront(rootView);
  }

  public void updateAdapter() {
    adapter.setResources(groups);
  }

  public void updateBlurPanel(String imagePath) {
    if (blurPanel != null) {
      blurPanel.updateImage(imagePath);
    }
  }

  /**
   * Hides the blur panel and remembers newPath for the next blur-entry tap, then loads the image
   * and, once it arrives, applies it as blur background with progress 0 and selects -4; a cleared
   * load changes nothing.
   */
  public void applyBlurImage(String newPath) {
    if (blurPanel != null) {
      blurPanel.hide();
    }
    blurImagePath = newPath;
    ImageLoader.loadBitmap(activity, newPath, new BitmapLoadCallback<Bitmap>() {
      @Override
      public void onResourceReady(Bitmap bitmap, LoadRequest request) {
        configure.setBlurImagePath(newPath);
        configure.setBlurBg(bitmap);
        configure.setBlurProgress(0);
        activity.updateBackground();
        setSelectedResource(-4);
      }

      @Override
      public void onLoadCleared(Drawable placeholder) {
      }
    });
  }
}

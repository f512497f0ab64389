/*
 * Lets the user pick a pattern background, applied to the shared MultiFitConfigure as a live
 * preview on each tap. attach snapshots the current background params, and a back press restores
 * that snapshot unless the confirm button cleared changed first. Confirming also marks the -9
 * entry in BgPanel when a pattern is selected.
 */
package app.editor.multifit;

import android.annotation.SuppressLint;
import android.graphics.Shader;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import adapter.PatternAdapter;
import app.ids.LayoutRes;
import app.ids.ResourceIds;
import callback.OnBackPressedListener;
import decoration.GridSpaceDecoration;
import helper.RatioProvider;
import util.DensityUtils;

public class ShaderPanel implements View.OnClickListener, OnBackPressedListener {
  private final View rootView;
  private MultiFitActivity activity;
  private MultiFitConfigure configure;
  private PatternAdapter adapter;
  /**
   * -1 means no pattern is highlighted; the adapter reads this through getSelected.
   */
  private int selectedIndex = -1;
  private BgParams savedParams;
  private boolean changed;
  private BgPanel bgPanel;

  @SuppressLint("ClickableViewAccessibility")
  public ShaderPanel(MultiFitActivity activity, MultiFitConfigure configure, BgPanel bgPanel) {
    this.activity = activity;
    this.configure = configure;
    this.bgPanel = bgPanel;
    rootView = activity.getLayoutInflater().inflate(LayoutRes.shaderPanel, null);
    rootView.setOnTouchListener((v, event) -> true);
    rootView.findViewById(ResourceIds.shaderBack).setOnClickListener(this);
    rootView.findViewById(ResourceIds.shaderConfirm).setOnClickListener(this);
    RecyclerView recyclerView = rootView.findViewById(ResourceIds.shaderList);
    int space = DensityUtils.dp2px(activity, 4.0f);
    recyclerView.addItemDecoration(new GridSpaceDecoration(space, true, false));
    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    adapter = new PatternAdapter(activity, new PatternAdapter.PatternListener() {
      @Override
      public void onSelect(int index, int resId) {
        // Each tap previews at once; the earlier background survives only in savedParams.
        configure.setShaderBg(resId);
        activity.updateBackground();
        selectedIndex = index;
      }

      @Override
      public int getSelected() {
        return selectedIndex;
      }
    });
    recyclerView.setAdapter(adapter);
  }

  public void attach(PanelHost host) {
    host.showPanel(this, rootView);
    // Snapshot taken on every attach, so back restores the background as it was when the panel
    // opened.
    savedParams = configure.getBgParams();
    changed = true;
    // Preselects the pattern whose drawable id matches the current shader; without a break the
    // last match wins, and a non-shader background leaves selectedIndex as it was.
    if (configure.getBgObject() instanceof Shader) {
      for (int i = 0; i < RatioProvider.shaderIds.length; i++) {
        if (configure.getShaderDrawableId() == RatioProvider.shaderIds[i]) {
          selectedIndex = i;
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    // restore the previous background unless the change was confirmed
    if (changed) {
      configure.setBgParams(savedParams);
      activity.updateBackground();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == ResourceIds.shaderBack) {
      activity.onBackPressed();
    } else if (id == ResourceIds.shaderConfirm) {
      // changed is cleared before the back press so onBackPressed keeps the new background instead
      // of restoring the snapshot.
      changed = false;
      if (selectedIndex >= 0)
        bgPanel.setSelectedResource(-9);
      activity.onBackPressed();
    }
  }
}

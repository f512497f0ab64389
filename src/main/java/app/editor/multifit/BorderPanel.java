/*
 * Builds the border panel of the multi-fit editor: a width seek bar and a horizontal color strip
 * that write into the shared MultiFitConfigure and then ask the activity to redraw the border. The
 * panel keeps no selection of its own; the color adapter reads the current border color back from
 * the configure, so its highlight follows the stored value.
 */
package app.editor.multifit;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import palette.ColorAdapter;
import app.ids.LayoutRes;
import app.ids.ResourceIds;
import decoration.GridSpaceDecoration;
import listener.SeekBarListener;
import palette.ColorProvider;
import util.DensityUtils;

public class BorderPanel {
  private RecyclerView colorList;
  private ColorAdapter colorAdapter;
  private CustomSeekBar widthSeekBar;
  private View rootView;
  private MultiFitActivity activity;
  private MultiFitConfigure configure;

  @SuppressLint("ClickableViewAccessibility")
  public BorderPanel(MultiFitActivity activity, MultiFitConfigure configure) {
    this.activity = activity;
    this.configure = configure;
    rootView = activity.getLayoutInflater().inflate(LayoutRes.borderPanel, null);
    // Consumes every touch so it doesn't fall through to views under the panel.
    rootView.setOnTouchListener((v, event) -> true);
    widthSeekBar = rootView.findViewById(ResourceIds.borderWidthSeekBar);
    widthSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        configure.setBorderWidthRatio(progress);
        activity.updateBorder();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }
    });
    int space = DensityUtils.dp2px(activity, 16.0f);
    colorList = rootView.findViewById(ResourceIds.borderColorList);
    colorList.setHasFixedSize(true);
    colorList.addItemDecoration(new GridSpaceDecoration(0, true, false, space, space));
    colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    colorAdapter = new ColorAdapter(activity, ColorProvider.getInstance(activity).getColors(), new ColorAdapter.ColorListener() {
      @Override
      public void onColorSelect(int colorIndex, int color) {
        // Store first, then redraw, then refresh the list so getSelectedColor returns the new
        // color when rows rebind.
        configure.setBorderColor(color);
        activity.updateBorder();
        colorAdapter.refreshSelection();
      }

      @Override
      public int getSelectedColor() {
        return configure.getBorderColor();
      }
    });
    colorList.setAdapter(colorAdapter);
  }

  public void attachToLayout(FrameLayout layout) {
    layout.addView(rootView);
  }

  public void bringToFront(FrameLayout parent) {
    parent.bringChildToFront(rootView);
  }
}

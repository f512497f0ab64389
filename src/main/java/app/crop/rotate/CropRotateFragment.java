/*
 * Lets the user skew an image horizontally, skew it vertically or rotate it, then renders the
 * result at the bitmap's own size. The bitmap comes from the callback if one was passed, otherwise
 * from the host crop activity. A base fit matrix and three separate transform matrices are held as
 * fields. Each change rebuilds resultMatrix from them in a fixed order: base, skew X, skew Y,
 * rotate. The chosen tab in currentLayout decides which transform the shared seek bar drives.
 * Confirm renders on a background executor and hands the bitmap back on the UI thread before
 * closing.
 */
package app.crop.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.CropImageActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.editor.transform.GuideImageView;

import base.BaseFragment;
import executor.BackgroundExecutor;
import helper.NavigationBinder;

public class CropRotateFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener, CursorSeekBar.OnProgressChangeListener {

  private Bitmap bitmap;
  private BaseActivity activity;
  /**
   * Scales the bitmap to fit the view; set once after layout and never changed by the sliders.
   */
  private Matrix baseMatrix = new Matrix();
  /**
   * Rebuilt on every change from baseMatrix followed by the three transform matrices, then applied
   * to guideImage.
   */
  private Matrix resultMatrix = new Matrix();
  /**
   * Rotation about the view centre plus an enlarging scale, so these values are in view
   * coordinates rather than bitmap ones.
   */
  private Matrix rotateMatrix = new Matrix();
  private Matrix skewXMatrix = new Matrix();
  private Matrix skewYMatrix = new Matrix();
  private CursorSeekBar seekBar;
  private float viewWidth;
  private float viewHeight;
  /**
   * Last slider values per tab, kept so switching tabs can restore the seek bar position.
   */
  private float skewX;
  private float skewY;
  private float angle;

  private GuideImageView guideImage;
  private TextView valueText;
  private LinearLayout xLayout, yLayout, rotateLayout;
  private LinearLayout currentLayout;
  private CropFragment callback;

  /**
   * The callback, when given, takes priority over the activity both as the bitmap source and as
   * the receiver of the result.
   */
  public CropRotateFragment(CropFragment callback) {
    this.callback = callback;
  }

  public CropRotateFragment() {
  }

  @Override
  protected int getLayoutId() {
    return ResourceIdsGroupOne.cropRotateFragment;
  }

  @Override
  protected void initView(final View view, LayoutInflater inflater, Bundle savedInstanceState) {
    view.setOnTouchListener(this);
    if (callback != null) {
      bitmap = callback.getCroppedBitmap();
    } else if (activity instanceof CropActivity) {
      bitmap = ((CropActivity) activity).getBitmap();
    } else if (activity instanceof CropImageActivity) {
      bitmap = ((CropImageActivity) activity).getBitmap();
    }
    view.findViewById(ResourceIds.closeButton).setOnClickListener(this);
    view.findViewById(ResourceIds.confirmButton).setOnClickListener(this);

    guideImage = (GuideImageView) view.findViewById(ResourceIds.guideImageView);
    view.findViewById(ResourceIds.resetButton).setOnClickListener(this);
    valueText = (TextView) view.findViewById(ResourceIds.valueText);
    seekBar = (CursorSeekBar) view.findViewById(ResourceIds.seekBar);
    seekBar.setOnProgressChangeListener(this);

    xLayout = (LinearLayout) view.findViewById(ResourceIds.skewXLayout);
    xLayout.setOnClickListener(this);
    ((ImageView) xLayout.findViewById(ResourceIds.itemIcon)).setImageResource(DrawableIds.icSkewX);
    ((TextView) xLayout.findViewById(ResourceIds.itemText)).setText("X");
    yLayout = (LinearLayout) view.findViewById(ResourceIds.skewYLayout);
    yLayout.setOnClickListener(this);
    ((ImageView) yLayout.findViewById(ResourceIds.itemIcon)).setImageResource(DrawableIds.icSkewY);
    ((TextView) yLayout.findViewById(ResourceIds.itemText)).setText("Y");
    rotateLayout = (LinearLayout) view.findViewById(ResourceIds.rotateLayout);
    rotateLayout.setOnClickListener(this);
    ((ImageView) rotateLayout.findViewById(ResourceIds.itemIcon)).setImageResource(DrawableIds.icRotate);
    ((TextView) rotateLayout.findViewById(ResourceIds.itemText)).setText(activity.getString(StringRes.rotate));

    currentLayout = rotateLayout;
    // No previous tab exists yet, so null skips the deselect step and only rotate is marked
    // selected.
    switchLayout(null, currentLayout);

    // Deferred with post so the container has been laid out and its width and height are known
    // before fitting. For example, a 2000x1000 bitmap (ratio 2) in a 1000x1000 container is wider,
    // so the view becomes 1000x500 and the scale is 0.5.
    guideImage.post(new Runnable() {
      @Override
      public void run() {
        FrameLayout parent = (FrameLayout) view.findViewById(ResourceIds.imageContainer);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) guideImage.getLayoutParams();
        float whRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        float scale;
        // fit the image view inside its container, keeping the bitmap's aspect ratio
        if (whRatio > (parent.getWidth() * 1.0f / parent.getHeight())) {
          param.width = parent.getWidth();
          param.height = (int) (parent.getWidth() / whRatio);
          scale = param.width * 1.0f / bitmap.getWidth();
        } else {
          param.height = parent.getHeight();
          param.width = (int) (parent.getHeight() * whRatio);
          scale = param.height * 1.0f / bitmap.getHeight();
        }
        viewWidth = param.width;
        viewHeight = param.height;
        guideImage.setLayoutParams(param);
        baseMatrix.set(guideImage.getMatrix());
        baseMatrix.postScale(scale, scale);
        guideImage.setImageMatrix(baseMatrix);
        guideImage.setGuideVisible(true);
        guideImage.setImageBitmap(bitmap);
      }
    });
    // Gestures on the guide view adjust the angle by small steps, clamped to the range -25 to 25
    // degrees.
    guideImage.setRotateListener(new GuideImageView.RotateListener() {

      @Override
      public void onRotate(float deltaAngle) {
        angle += deltaAngle;
        if (angle > 25) {
          angle = 25;
        } else if (angle < -25) {
          angle = -25;
        }
        // Moves the UI to the rotate tab and syncs the seek bar, so a gesture and the slider edit
        // the same angle.
        switchLayout(currentLayout, rotateLayout);
        seekBar.setProgressAnimated(angle, false);
        rotateMatrix.setRotate(angle, viewWidth / 2, viewHeight / 2);
        final double radian = Math.PI * angle / 180;
        double tanDist = Math.tan(Math.abs(radian)), sinDist = Math.sin(Math.abs(radian)),
                cosDist = Math.cos(Math.abs(radian));
        // scale up so the rotated image still covers the whole view
        float fullScale;
        // The formula is applied to whichever side is shorter. For a 1000x1000 view at 0 degrees
        // the result is exactly 1. At 25 degrees it is about ((1000 - 466.3) * 0.4226 + 1103.4) /
        // 1000 ≈ 1.33, which enlarges the image so the corners do not show blank space.
        if (viewWidth >= viewHeight) {
          fullScale = (float) (((viewWidth - tanDist * viewHeight) * sinDist + viewHeight / cosDist) / viewHeight);
        } else {
          fullScale = (float) (((viewHeight - tanDist * viewWidth) * sinDist + viewWidth / cosDist) / viewWidth);
        }
        rotateMatrix.postScale(fullScale, fullScale, viewWidth / 2, viewHeight / 2);
        // The order matters, because postConcat applies later matrices on top of earlier ones. The
        // skews are applied in view space first, and the rotation then turns the skewed result.
        resultMatrix.set(baseMatrix);
        resultMatrix.postConcat(skewXMatrix);
        resultMatrix.postConcat(skewYMatrix);
        resultMatrix.postConcat(rotateMatrix);
        guideImage.setImageMatrix(resultMatrix);
      }
    });
  }

  @Override
  public void onStartTracking(CursorSeekBar seekBar) {
  }

  @Override
  public void onStopTracking(CursorSeekBar seekBar) {
  }

  @Override
  public void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser) {
    valueText.setText((int) progress + "°");
    if (currentLayout == xLayout) {
      skewX = progress;
      double radian = Math.PI * progress / 180;
      double tanDist = Math.tan(Math.abs(radian));
      // triP grows linearly with the angle, reaching half the view width at 25 degrees. For
      // example, with a width of 1000 at 25 degrees, triP = 500 and triH = tan(25°) * 1500 ≈ 699.
      float triP = Math.abs(progress / 25 * viewWidth * 0.5f);
      float triH = (float) (tanDist * (viewWidth + triP));

      // map the view's corners onto a horizontally skewed quad
      float[] ps1 = {0, 0, viewWidth, 0, 0, viewHeight, viewWidth, viewHeight};
      float[] ps2;
      // A positive angle pushes the right edge outward by triP and spreads it vertically by triH,
      // with the left edge fixed. A negative angle mirrors this on the left edge.
      if (progress >= 0) {
        ps2 = new float[]{0, 0, viewWidth + triP, 0 - triH, 0, viewHeight, viewWidth + triP, viewHeight + triH};
      } else {
        ps2 = new float[]{0 - triP, 0 - triH, viewWidth, 0, 0 - triP, viewHeight + triH, viewWidth, viewHeight};
      }
      resultMatrix.set(baseMatrix);
      // Mapping all four corners produces a perspective matrix rather than a plain affine skew.
      skewXMatrix.setPolyToPoly(ps1, 0, ps2, 0, 4);
      resultMatrix.postConcat(skewXMatrix);
      resultMatrix.postConcat(skewYMatrix);
      resultMatrix.postConcat(rotateMatrix);
      guideImage.setImageMatrix(resultMatrix);
    }

    if (currentLayout == rotateLayout) {
      // Unlike the gesture path, this value is not clamped here, so it takes whatever range the
      // seek bar allows.
      angle = progress;
      rotateMatrix.setRotate(progress, viewWidth / 2, viewHeight / 2);
      final double radian = Math.PI * angle / 180;
      double tanDist = Math.tan(Math.abs(radian)), sinDist = Math.sin(Math.abs(radian)),
              cosDist = Math.cos(Math.abs(radian));
      // scale up so the rotated image still covers the whole view
      float fullScale;
      if (viewWidth >= viewHeight) {
        fullScale = (float) (((viewWidth - tanDist * viewHeight) * sinDist + viewHeight / cosDist) / viewHeight);
      } else {
        fullScale = (float) (((viewHeight - tanDist * viewWidth) * sinDist + viewWidth / cosDist) / viewWidth);
      }
      rotateMatrix.postScale(fullScale, fullScale, viewWidth / 2, viewHeight / 2);
      resultMatrix.set(baseMatrix);
      resultMatrix.postConcat(skewXMatrix);
      resultMatrix.postConcat(skewYMatrix);
      resultMatrix.postConcat(rotateMatrix);
      guideImage.setImageMatrix(resultMatrix);
    }

    if (currentLayout == yLayout) {
      skewY = progress;
      double radian = Math.PI * progress / 180;
      double tanDist = Math.tan(Math.abs(radian));
      // Same construction as the X branch, with the roles of width and height swapped and triP
      // based on the view height.
      float triP = Math.abs(progress / 25 * viewHeight * 0.5f);
      float triH = (float) (tanDist * (viewHeight + triP));
      // map the view's corners onto a vertically skewed quad
      float[] ps1 = {0, 0, viewWidth, 0, 0, viewHeight, viewWidth, viewHeight};
      float[] ps2;
      // A positive angle widens the top edge upward and outward, with the bottom edge fixed; a
      // negative angle does the same to the bottom edge.
      if (progress >= 0) {
        ps2 = new float[]{0 - triH, 0 - triP, viewWidth + triH, 0 - triP, 0, viewHeight, viewWidth, viewHeight};
      } else {
        ps2 = new float[]{0, 0, viewWidth, 0, 0 - triH, viewHeight + triP, viewWidth + triH, viewHeight + triP};
      }
      resultMatrix.set(baseMatrix);
      skewYMatrix.setPolyToPoly(ps1, 0, ps2, 0, 4);
      resultMatrix.postConcat(skewXMatrix);
      resultMatrix.postConcat(skewYMatrix);
      resultMatrix.postConcat(rotateMatrix);
      guideImage.setImageMatrix(resultMatrix);
    }
  }

  /**
   * Clears the selection on the previous tab, marks the new one and records it as currentLayout,
   * which decides where slider changes go.
   */
  public void switchLayout(LinearLayout lastLayer, LinearLayout currentLayer) {
    if (lastLayer != null) {
      NavigationBinder.setSelected(activity, lastLayer, false);
    }
    if (currentLayer != null) {
      NavigationBinder.setSelected(activity, currentLayer, true);
    }
    this.currentLayout = currentLayer;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Assumes the host is a BaseActivity; any other host throws ClassCastException here.
    activity = (BaseActivity) context;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == ResourceIds.closeButton) {
      // Leaves without writing back anything, so the source bitmap stays untouched.
      close();
    } else if (id == ResourceIds.confirmButton) {
      activity.showLoading(true);
      BackgroundExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          // The ratio of bitmap width to on-screen view width lets the view matrix be scaled back
          // up, so the output keeps the original pixel dimensions.
          float scale = bitmap.getWidth() * 1.0f / guideImage.getWidth();
          bitmap = guideImage.createTransformedBitmap(scale, bitmap.getWidth(), bitmap.getHeight());
          // The view and the receivers are updated on the UI thread, and the loading indicator is
          // cleared before the hand-off.
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              activity.showLoading(false);
              if (callback != null) {
                callback.onBitmapRestored(bitmap);
              } else if (activity instanceof CropActivity) {
                ((CropActivity) activity).setBitmap(bitmap);
              } else if (activity instanceof CropImageActivity) {
                ((CropImageActivity) activity).setBitmap(bitmap);
              }
              close();
            }
          });
        }
      });
    } else if (id == ResourceIds.resetButton) {
      // Reset clears only the active tab's matrix; the stored skewX, skewY or angle field is not
      // cleared by this branch itself.
      if (currentLayout == xLayout) {
        skewXMatrix.reset();
      }
      if (currentLayout == yLayout) {
        skewYMatrix.reset();
      }
      if (currentLayout == rotateLayout) {
        rotateMatrix.reset();
      }
      resultMatrix.set(baseMatrix);
      resultMatrix.postConcat(skewXMatrix);
      resultMatrix.postConcat(skewYMatrix);
      resultMatrix.postConcat(rotateMatrix);
      guideImage.setImageMatrix(resultMatrix);
      seekBar.setProgressAnimated(0, false);
    } else if (id == ResourceIds.skewXLayout) {
      // Selecting the tab that is already active does nothing, so the seek bar is not reset to the
      // same value.
      if (currentLayout != xLayout) {
        switchLayout(currentLayout, xLayout);
        seekBar.setProgressAnimated(skewX, false);
      }
    } else if (id == ResourceIds.skewYLayout) {
      if (currentLayout != yLayout) {
        switchLayout(currentLayout, yLayout);
        seekBar.setProgressAnimated(skewY, false);
      }
    } else if (id == ResourceIds.rotateLayout) {
      if (currentLayout != rotateLayout) {
        switchLayout(currentLayout, rotateLayout);
        seekBar.setProgressAnimated(angle, false);
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return true;
  }

}

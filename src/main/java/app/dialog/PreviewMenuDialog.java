/*
 * Full-screen menu dialog for the preview screen with one private-mode entry. It closes itself 3
 * seconds after show unless it is dismissed earlier: show posts dismissTask to the shared
 * PeriodicRefresher, and the dismiss listener set in createView removes it. The callbacks passed
 * to setCallbacks decide the window's system UI flags and which callback the private entry hands
 * on.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;

import util.DensityUtils;
import util.PeriodicRefresher;

import app.callback.DialogCallback;

import app.common.AppConfig;
import media.album.photo.gallery.R;

import app.base.BaseDialog;

public class PreviewMenuDialog extends BaseDialog {
  public PreviewMenuDialog(Context context) {
    super(context);
  }

  @Override
  public void setCallbacks(DialogCallback... dialogCallbackArr) {
    this.callbacks = dialogCallbackArr;
    if (dialogCallbackArr != null && dialogCallbackArr.length >= 1) {
      // With one callback that one becomes active; with two or more, the second does.
      this.activeCallback = dialogCallbackArr.length == 1 ? dialogCallbackArr[0] : dialogCallbackArr[1];
    }
    // An unchecked or missing active callback leaves the window's UI flags untouched.
    if (this.activeCallback != null && this.activeCallback.isChecked()) {
      Window window = getWindow();
      if (window != null) {
        // hide the navigation bar in sticky immersive mode
        window.getDecorView().setSystemUiVisibility(4098);
      }
    }
  }

  @Override
  protected Drawable getBackgroundDrawable() {
    Drawable thme = DialogHelper.getThemeIcon();
    if (thme != null) {
      return thme;
    }
    return super.getBackgroundDrawable();
  }

  @Override
  protected boolean isFullScreen() {
    return true;
  }

  @Override
  protected int getMaxHeight() {
    int heightMax = DensityUtils.dp2px(context, DialogHelper.maxHeightDp);
    int inset = BasePreviewActivity.getTopInset();
    boolean isLocked = BasePreviewActivity.isPreviewLocked();
    // Example: if the dp conversion gives 800 px and the top inset is 60 px, the result is 740 px,
    // or 800 px while the preview is locked.
    return isLocked ? heightMax : heightMax - inset;
  }

  @Override
  protected View createView() {
    Window window = getWindow();
    if (window != null) {
      window.setElevation(getDialogElevation());
    }
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_preview_menu, null);
    view.findViewById(R.id.vip_mode)
        .setOnClickListener(
            (view2) -> {
              try {
                dismiss();
              } catch (Exception e) {
                e.printStackTrace();
              }
              DialogCallback callback = null;
              if (callbacks != null) {
                // Three or more callbacks pass on the third; one or two pass on the first.
                if (callbacks.length >= 3) {
                  callback = callbacks[2];
                } else if (callbacks.length >= 1) {
                  callback = callbacks[0];
                }
              }
              // context must be a BaseActivity for either branch, since it is cast here.
              if (!AppConfig.hidePrivate) {
                DialogHelper.openPrivacyPage((BaseActivity) context);
              } else {
                DialogHelper.showSizedDialog((BaseActivity) context, callback);
              }
            });
    setOnDismissListener(
        dialog -> {
          PeriodicRefresher.getInstance().removeCallbacks(dismissTask);
        });
    return view;
  }

  /**
   * An exception from dismiss is printed instead of propagating out of the posted task.
   */
  private final Runnable dismissTask =
      () -> {
        try {
          if (isShowing()) dismiss();
        } catch (Exception e) {
          e.printStackTrace();
        }
      };

  @Override
  public void show() {
    super.show();
    PeriodicRefresher.getInstance().postDelayed(dismissTask, 3000L);
  }
}

/*
 * Bottom sheet for typing an exact crop width and height in pixels for a CropView. The constructor
 * snapshots the view's maximum and current crop size, and the two fields start with the current
 * size. While the view reports a non-zero aspect ratio, each field's watcher rewrites the other so
 * the pair keeps that ratio. The lock button toggles ratio locking on the view. Confirm
 * range-checks both numbers before handing them to the SizeListener and closing.
 */
package app.dialog2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.photoeditor.base.BaseActivity;
import com.lfj.crop.CropView;

import app.dialog.BaseBottomDialog;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import util.DensityUtils;
import util.KeyboardUtils;
import util.ToastUtils;

import app.toolkit.FloatUtils;
import app.toolkit.GradientUtil;

public class CropSizeDialog extends BaseBottomDialog implements View.OnClickListener {
    /**
     * True only while the height watcher runs, so the width watcher does not write a height back
     * into the field that just changed; without it edits would bounce between the two fields.
     */
    private boolean heightSyncing;
    /**
     * Mirror of heightSyncing for changes that start in the width field.
     */
    private boolean widthSyncing;
    private int maxWidth;
    private boolean lockVisible;
    private AppCompatEditText widthEdit;
    private TextView heightRangeText;
    private View lockGroup;
    private SizeListener listener;
    private int maxHeight;
    private TextView widthRangeText;
    private AppCompatEditText heightEdit;
    private ImageView lockButton;
    private int currentWidth;

    private CropView cropView;

    private int currentHeight;

    public CropSizeDialog(CropView cropView, boolean isProportionalFixed) {
        this.cropView = cropView;
        this.maxWidth = cropView.getMaxCropWidth();
        this.maxHeight = cropView.getMaxCropHeight();
        this.currentWidth = cropView.getCropWidth();
        this.currentHeight = cropView.getCropHeight();
        this.lockVisible = isProportionalFixed;
    }

    /**
     * Width is checked before height, so at most one toast appears. A value passes when it lies
     * between the view's minimum (index 0 of getMinCropSize for width, index 1 for height) and the
     * snapshotted maximum, both ends inclusive. For example, with a minimum width of 50 and
     * maxWidth 1000, a width of 1200 fails with a toast quoting "50~1000".
     */
    private boolean isValidSize(int width, int height) {
        int[] range = cropView.getMinCropSize();
        if (width > maxWidth || width < range[0]) {
            ToastUtils.show(activity, ((BaseActivity) activity).getString(StringRes.widthRangeError, range[0] + "~" + maxWidth));
            return false;
        } else if (height > maxHeight || height < range[1]) {
            ToastUtils.show(activity, ((BaseActivity) activity).getString(StringRes.heightRangeError, range[1] + "~" + maxHeight));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Minimums are read from the crop view on every call, while maximums stay as snapshotted in
     * the constructor.
     */
    private void updateRangeText() {
        int[] range = cropView.getMinCropSize();
        widthRangeText.setText(((BaseActivity) activity).getString(StringRes.sizeRangeLabel, range[0] + "-" + maxWidth + "px"));
        heightRangeText.setText(((BaseActivity) activity).getString(StringRes.sizeRangeLabel, range[1] + "-" + maxHeight + "px"));
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        float cornerRadius = DensityUtils.dp2px(activity, 16.0f);
        // White fill, with the first four of the eight radius values at 16 dp in pixels and the
        // last four at zero.
        return GradientUtil.roundRect(
                -1, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getSoftInputMode() {
        // 16 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, so the window resizes above
        // the keyboard instead of being covered by it.
        return 16;
    }

    @Override
    public boolean isExpanded() {
        return true;
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the base dismissal tears the window down.
        KeyboardUtils.hideKeyboard(widthEdit, activity);
        super.dismiss();
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = LayoutInflater.from(getContext()).inflate(ResourceIdsGroupOne.dialogCropSize, null);
        inflate.findViewById(ResourceIds.btnClose).setOnClickListener(this);
        inflate.findViewById(ResourceIds.btnConfirm).setOnClickListener(this);
        widthEdit = inflate.findViewById(ResourceIds.editWidth);
        heightEdit = inflate.findViewById(ResourceIds.editHeight);
        widthRangeText = inflate.findViewById(ResourceIds.tvWidthRange);
        heightRangeText = inflate.findViewById(ResourceIds.tvHeightRange);
        lockGroup = inflate.findViewById(ResourceIds.layoutLock);
        lockButton = inflate.findViewById(ResourceIds.ivLock);
        widthEdit.setOnClickListener(this);
        heightEdit.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        widthEdit.setText(String.valueOf(currentWidth));
        heightEdit.setText(String.valueOf(currentHeight));
        updateRangeText();
        lockGroup.setVisibility(lockVisible ? View.VISIBLE : View.GONE);
        // The lock starts selected exactly when the crop view already reports a non-zero aspect
        // ratio.
        lockButton.setSelected(!FloatUtils.floatEquals(cropView.getAspectRatio(), 0.0f));
        widthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                widthSyncing = true;
                String widthText = s.toString().trim();
                // An emptied field counts as 0, so clearing the width sets the height to 0 while a
                // ratio applies.
                if (widthText.length() == 0) {
                    widthText = "0";
                }
                if (!FloatUtils.floatEquals(cropView.getAspectRatio(), 0.0f) && !heightSyncing) {
                    // Height is width divided by the ratio, rounded half up by adding 0.5 before
                    // truncation. With ratio 1.5 and width "300", 300 / 1.5 + 0.5 = 200.5, which
                    // gives 200. Setting the height fires the height watcher, which sees
                    // widthSyncing true and leaves the width alone.
                    heightEdit.setText(String.valueOf((int) ((Integer.parseInt(widthText) / cropView.getAspectRatio()) + 0.5f)));
                }
                widthSyncing = false;
            }
        });
        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                heightSyncing = true;
                String heightText = s.toString().trim();
                if (heightText.length() == 0) {
                    heightText = "0";
                }
                if (!FloatUtils.floatEquals(cropView.getAspectRatio(), 0.0f) && !widthSyncing) {
                    // Width is height times the ratio, rounded the same way. With ratio 1.5 and
                    // height "201", 301.5 + 0.5 = 302.0, which gives 302.
                    widthEdit.setText(String.valueOf((int) ((Integer.parseInt(heightText) * cropView.getAspectRatio()) + 0.5f)));
                }
                heightSyncing = false;
            }
        });
        // Waits 300 ms after inflation before putting the cursor at the end of the width text and
        // requesting the keyboard, so the request comes once the dialog is showing.
        inflate.postDelayed(new Runnable() {

            @Override
            public void run() {
                widthEdit.setSelection(widthEdit.getText().length());
                KeyboardUtils.showKeyboard(widthEdit, activity);
            }
        }, 300);
        return inflate;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both sizes start at 0, so a field that fails to parse is range-checked as 0 rather than
        // skipped.
        int width = 0;
        int height = 0;
        if (id == ResourceIds.btnClose) {
            dismiss();
        } else if (id == ResourceIds.btnConfirm) {
            try {
                width = Integer.parseInt(widthEdit.getText().toString());
                height = Integer.parseInt(heightEdit.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // An out-of-range size leaves the dialog open with a toast; only an accepted size
            // reaches the listener.
            if (isValidSize(width, height)) {
                listener.onSizeConfirmed(width, height);
                dismiss();
            }
        } else if (id == ResourceIds.editWidth) {
            widthEdit.setSelection(widthEdit.getText().length());
            KeyboardUtils.showKeyboard(widthEdit, activity);
        } else if (id == ResourceIds.editHeight) {
            heightEdit.setSelection(heightEdit.getText().length());
            KeyboardUtils.showKeyboard(heightEdit, activity);
        } else if (id == ResourceIds.ivLock) {
            try {
                width = Integer.parseInt(widthEdit.getText().toString());
                height = Integer.parseInt(heightEdit.getText().toString());
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
            if (!lockButton.isSelected()) {
                if (isValidSize(width, height)) {
                    lockButton.setSelected(true);
                    cropView.setRatioLocked(true);
                    // Re-setting the focused field to its own parsed value fires that field's
                    // watcher. The other field is then recalculated from whatever aspect ratio the
                    // crop view reports after locking, and the cursor goes back to the end.
                    if (heightEdit.hasFocus()) {
                        heightEdit.setText(String.valueOf(height));
                        heightEdit.setSelection(heightEdit.getText().length());
                    } else {
                        widthEdit.setText(String.valueOf(width));
                        widthEdit.setSelection(widthEdit.getText().length());
                    }
                }
            } else {
                lockButton.setSelected(false);
                cropView.setRatioLocked(false);
            }
            updateRangeText();
        }
    }

    public void setListener(SizeListener listener) {
        this.listener = listener;
    }

    public interface SizeListener {
        void onSizeConfirmed(int width, int height);
    }

}

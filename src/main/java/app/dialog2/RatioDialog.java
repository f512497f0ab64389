/*
 * Dialog for entering a custom aspect ratio as two decimal numbers. The RatioEntity given to
 * newInstance prefills both fields through the arguments. Confirming parses the fields and accepts
 * only values from 0.5 to 2.0, then passes them to the RatioListener and closes. Otherwise it
 * shows the error text and stays open. The window resizes for the keyboard, which opens 300 ms
 * after the view is created.
 */
package app.dialog2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.base.activity.BaseDialog;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.RatioEntity;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import util.DensityUtils;
import util.KeyboardUtils;

import app.toolkit.GradientUtil;

public class RatioDialog extends BaseDialog<BaseActivity> implements View.OnClickListener {
    private RatioEntity ratio;
    private AppCompatEditText widthEdit;
    private AppCompatEditText heightEdit;
    private RatioListener listener;
    private AppCompatTextView errorText;

    /**
     * Both bounds are inclusive, and each number is checked on its own: 1.5 and 2.0 pass, while
     * 1.5 and 0.4 fail on the second. Nothing here hides the error again, so once shown it stays
     * visible until the view is rebuilt.
     */
    private boolean isValidRatio(float widthRatio, float heightRatio) {
        if (widthRatio > 2.0f || widthRatio < 0.5f || heightRatio > 2.0f || heightRatio < 0.5f) {
            errorText.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    public static RatioDialog newInstance(RatioEntity ratio) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_ratio_entity", ratio);
        RatioDialog fragment = new RatioDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return GradientUtil.createRoundRect(-1, DensityUtils.dp2px(this.activity, 14.0f));
    }

    @Override
    protected int getSoftInputMode() {
        // 16 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, so the window resizes above
        // the keyboard.
        return 16;
    }

    @Override
    protected void setupWindowAttributes(WindowManager.LayoutParams layoutParams) {
        super.setupWindowAttributes(layoutParams);
        layoutParams.y = -DensityUtils.dp2px(activity, 32.0f);
    }

    @Override
    public void dismiss() {
        KeyboardUtils.hideKeyboard(widthEdit, activity);
        super.dismiss();
    }

    public void setListener(RatioListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The defaults of 0 fall below the 0.5 minimum, so a field that fails to parse shows the
        // error message instead of reaching the listener.
        float width = 0.0f;
        float height = 0.0f;
        if (id == ResourceIds.btnCancel) {
            dismiss();
        } else if (id == ResourceIds.btnConfirm) {
            try {
                width = Float.parseFloat(widthEdit.getText().toString());
                height = Float.parseFloat(heightEdit.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (isValidRatio(width, height)) {
                listener.onRatioConfirmed(width, height);
                dismiss();
            }
        } else if (id == ResourceIds.editWidth) {
            // Tapping a field moves the cursor to the end of its text and asks for the keyboard
            // again.
            widthEdit.setSelection(widthEdit.getText().length());
            KeyboardUtils.showKeyboard(widthEdit, activity);
        } else if (id == ResourceIds.editHeight) {
            heightEdit.setSelection(heightEdit.getText().length());
            KeyboardUtils.showKeyboard(heightEdit, activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            ratio = getArguments().getParcelable("key_ratio_entity");
        }
        View inflate = LayoutInflater.from(getContext()).inflate(ResourceIdsGroupOne.dialogRatio, null);
        inflate.findViewById(ResourceIds.btnCancel).setOnClickListener(this);
        inflate.findViewById(ResourceIds.btnConfirm).setOnClickListener(this);
        widthEdit = (AppCompatEditText) inflate.findViewById(ResourceIds.editWidth);
        heightEdit = (AppCompatEditText) inflate.findViewById(ResourceIds.editHeight);
        widthEdit.setOnClickListener(this);
        heightEdit.setOnClickListener(this);
        errorText = (AppCompatTextView) inflate.findViewById(ResourceIds.tvRatioError);
        widthEdit.setText(String.valueOf(ratio.getWidth()));
        heightEdit.setText(String.valueOf(ratio.getHeight()));
        // Every newly created view starts with the error hidden.
        errorText.setVisibility(View.GONE);
        // The 300 ms delay lets the dialog show before the cursor moves to the end of the width
        // text and the keyboard is requested.
        inflate.postDelayed(new Runnable() {

            @Override
            public void run() {
                widthEdit.setSelection(widthEdit.getText().length());
                KeyboardUtils.showKeyboard(widthEdit, activity);
            }
        }, 300);
        return inflate;
    }


    public interface RatioListener {
        void onRatioConfirmed(float f, float f2);
    }

}

/*
 * A centered dialog with one themed button, which dismisses the dialog and then passes the click
 * to an optional listener. Both cancel hooks return false, so the button is the exit this dialog
 * offers.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import theme.ThemeManager;

import util.DensityUtils;
import app.util.DisplayUtils;
import app.util.DrawableUtils;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import app.base.BaseDialog;

public class ActionButtonDialog extends BaseDialog {
    /**
     * May be null. In that case a tap only closes the dialog.
     */
    private final View.OnClickListener clickListener;

    public ActionButtonDialog(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogActionButton, null);
        TextView btn = view.findViewById(ResourceIds.okButton);
        // The button's background is a state drawable built from the current theme's primary
        // color, a fixed second color and a 100dp measure converted to pixels.
        btn.setBackground(DrawableUtils.createStateDrawable(ThemeManager.getInstance().getTheme().getPrimaryColor(), -1275068417, DensityUtils.dp2px(context, 100.0f)));
        // The dialog is dismissed before the listener runs, so the listener sees it already
        // closing.
        btn.setOnClickListener(v -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
        return view;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getMaxHeight() {
        // The height cap is the screen height less 88dp. For example, on a 2000px screen at 3x
        // density this is 2000 - 264 = 1736px.
        return DisplayUtils.getScreenHeight(context) - DensityUtils.dp2px(context, 88.0f);
    }

    @Override
    protected boolean isCancelable() {
        return false;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }
}

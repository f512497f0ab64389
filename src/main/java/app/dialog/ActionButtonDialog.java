package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.theme.ThemeManager;

import app.util.DensityUtils;
import app.util.DisplayUtils;
import app.util.ShapeUtils;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import app.base.BaseDialog;

public class ActionButtonDialog extends BaseDialog {
    private final View.OnClickListener clickListener;

    public ActionButtonDialog(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogActionButton, null);
        TextView btn = view.findViewById(ResourceIds.okButton);
        btn.setBackground(ShapeUtils.roundBackground(ThemeManager.getInstance().getTheme().getPrimaryColor(), -1275068417, DensityUtils.dpToPx(context, 100.0f)));
        // The dialog closes before the click is forwarded. With a null listener the button only
        // closes it.
        btn.setOnClickListener(v -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
        return view;
    }

    @Override
    protected int getHeight() {
        return 17;
    }

    @Override
    protected int getMaxHeight() {
        // The dialog may grow to the screen height minus 88 dp. For example, at 3x density 2400 -
        // 264 gives 2136 px.
        return DisplayUtils.getScreenHeight(context) - DensityUtils.dpToPx(context, 88.0f);
    }

    @Override
    protected boolean isDraggable() {
        return false;
    }

    @Override
    protected boolean isSwipeable() {
        return false;
    }
}

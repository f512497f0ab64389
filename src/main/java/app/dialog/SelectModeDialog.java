/*
 * Lets the user pick between the small and max date view types, holding the choice in a pending
 * mode until OK commits it. Icon taps only move the selection highlight. OK writes the new type to
 * AppConfig and GallerySettings, sets the grid column count and posts events so other screens
 * redraw. Cancel drops the choice.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import media.album.photo.gallery.R;
import app.album.ViewConfig;
import app.base.BaseDialog;
import app.common.AppConfig;
import app.common.GallerySettings;
import app.event.ColumnsChangeEvent2;
import app.event.MainThreadEventBus;
import app.event.DateViewChangeEvent;

public class SelectModeDialog extends BaseDialog implements View.OnClickListener {

    private ImageView imageView1;
    private ImageView imageView2;
    /**
     * Pending choice, loaded from AppConfig.dateViewType each time the view is created.
     */
    private int mode;

    public SelectModeDialog(Context context) {
        super(context);
    }

    private void updateSelection() {
        // Highlights at most one image; a mode that matches neither constant highlights none.
        imageView1.setSelected(mode == AppConfig.viewTypeSmall);
        imageView2.setSelected(mode == AppConfig.viewTypeMax);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.select_mode_dialog, null);
        view.findViewById(R.id.mode_small_icon).setOnClickListener(this);
        view.findViewById(R.id.mode_max_icon).setOnClickListener(this);
        view.findViewById(R.id.dialog_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        imageView1 = (ImageView) view.findViewById(R.id.mode_small_img);
        imageView2 = (ImageView) view.findViewById(R.id.mode_max_img);
        mode = AppConfig.dateViewType;
        updateSelection();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mode_small_icon) {
            mode = AppConfig.viewTypeSmall;
            updateSelection();
            return;
        }
        if (id == R.id.mode_max_icon) {
            mode = AppConfig.viewTypeMax;
            updateSelection();
            return;
        }
        if (id == R.id.dialog_ok) {
            // Nothing is saved or posted when the pending mode equals the current one.
            if (mode != AppConfig.dateViewType) {
                AppConfig.dateViewType = mode;
                GallerySettings.getInstance().setDateViewType(AppConfig.dateViewType);
                MainThreadEventBus.getInstance().post(new DateViewChangeEvent());
                // Small mode takes its column count from the stored view size and sets auto column
                // to 0; any other mode uses a fixed 5 columns and stores 5.
                if (mode == AppConfig.viewTypeSmall) {
                    ViewConfig.getInstance().setColumnCount(GallerySettings.getInstance().getViewSize());
                    GallerySettings.getInstance().setImageAutoColumn(0);
                } else {
                    ViewConfig.getInstance().setColumnCount(5);
                    GallerySettings.getInstance().setImageAutoColumn(5);
                }
                // Posted after the column count is set, so listeners read the new count.
                MainThreadEventBus.getInstance().post(new ColumnsChangeEvent2());
            }
            dismiss();
            return;
        }
        if (id == R.id.dialog_cancel) {
            dismiss();
        }
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}

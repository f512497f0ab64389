/*
 * Shows six selectable swatches and stores the picked index as the slide animation type in
 * GallerySettings. The constructor reads the stored type, and createView wires every swatch and
 * button and marks the current one. Each swatch tap only updates the highlight. OK saves the index
 * and hands the listener the matching SLIDE_ANIMS string; cancel closes without saving.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import media.album.photo.gallery.R;
import app.base.BaseDialog;
import app.slide.SlideOptions;
import app.common.GallerySettings;

import com.prisario.gallery.module.theme.view.ColorImageView;

public class ThemeColorDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Swatch images whose selected state marks the current pick; they are null until createView
     * runs.
     */
    private ColorImageView colorView0;
    private ColorImageView colorView1;
    private ColorImageView colorView2;
    private ColorImageView colorView3;
    private ColorImageView colorView4;
    private ColorImageView colorView5;
    private final OnStringSelectedListener listener;
    /**
     * Index of the highlighted swatch, from 0 to 5. It is set from the stored slide animation type
     * when the dialog is built, and swatch taps change it before OK saves it.
     */
    private int selectedColor;

    public ThemeColorDialog(Context context, OnStringSelectedListener listener) {
        super(context);
        this.listener = listener;
        this.selectedColor = GallerySettings.getInstance().getSlideAnimType();
    }

    /**
     * Clears every swatch and then selects the one for selectedColor; a value outside 0 to 5
     * leaves all six unselected.
     */
    private void updateSelectedColor() {
        clearSelection();
        switch (selectedColor) {
            case 0:
                colorView0.setSelected(true);
                return;
            case 1:
                colorView1.setSelected(true);
                return;
            case 2:
                colorView2.setSelected(true);
                return;
            case 3:
                colorView3.setSelected(true);
                return;
            case 4:
                colorView4.setSelected(true);
                return;
            case 5:
                colorView5.setSelected(true);
                return;
            default:
                return;
        }
    }

    /**
     * Needed before each selection so only one swatch shows as selected at a time.
     */
    private void clearSelection() {
        colorView0.setSelected(false);
        colorView1.setSelected(false);
        colorView2.setSelected(false);
        colorView3.setSelected(false);
        colorView4.setSelected(false);
        colorView5.setSelected(false);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.theme_color_dialog, null);
        view.findViewById(R.id.theme_color_0).setOnClickListener(this);
        view.findViewById(R.id.theme_color_1).setOnClickListener(this);
        view.findViewById(R.id.theme_color_2).setOnClickListener(this);
        view.findViewById(R.id.theme_color_3).setOnClickListener(this);
        view.findViewById(R.id.theme_color_4).setOnClickListener(this);
        view.findViewById(R.id.theme_color_5).setOnClickListener(this);
        view.findViewById(R.id.dialog_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);

        colorView0 = (ColorImageView) view.findViewById(R.id.theme_color_img_0);
        colorView1 = (ColorImageView) view.findViewById(R.id.theme_color_img_1);
        colorView2 = (ColorImageView) view.findViewById(R.id.theme_color_img_2);
        colorView3 = (ColorImageView) view.findViewById(R.id.theme_color_img_3);
        colorView4 = (ColorImageView) view.findViewById(R.id.theme_color_img_4);
        colorView5 = (ColorImageView) view.findViewById(R.id.theme_color_img_5);
        // Runs after all six views are assigned, since clearSelection touches each of them.
        updateSelectedColor();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each swatch id sets its index and refreshes the highlight without saving; for example, a
        // tap on theme_color_3 sets selectedColor to 3 and selects only colorView3.
        if (id == R.id.theme_color_0) {
            selectedColor = 0;
            updateSelectedColor();
            return;
        }
        if (id == R.id.theme_color_1) {
            selectedColor = 1;
            updateSelectedColor();
            return;
        }
        if (id == R.id.theme_color_2) {
            selectedColor = 2;
            updateSelectedColor();
            return;
        }
        if (id == R.id.theme_color_3) {
            selectedColor = 3;
            updateSelectedColor();
            return;
        }
        if (id == R.id.theme_color_4) {
            selectedColor = 4;
            updateSelectedColor();
            return;
        }
        if (id == R.id.theme_color_5) {
            selectedColor = 5;
            updateSelectedColor();
            return;
        }
        if (id == R.id.dialog_ok) {
            // The setting is saved before the listener runs, so a listener that reads
            // GallerySettings sees the new value.
            GallerySettings.getInstance().setSlideAnimType(this.selectedColor);
            if (listener != null) {
                // SLIDE_ANIMS needs an entry for every value selectedColor can hold. If OK is
                // pressed without a click, the stored setting is used here unchanged.
                listener.onSelected(context.getString(SlideOptions.SLIDE_ANIMS[selectedColor]));
            }
            dismiss();
            return;
        }
        // Cancel neither saves nor calls the listener.
        if (id == R.id.dialog_cancel) {
            dismiss();
        }
    }

    @Override
    protected int getGravity() {
        return 88;
    }
}

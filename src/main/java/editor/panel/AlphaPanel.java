/*
 * Looks up the opacity row, its slider and its value label in the editor layout, and each time the
 * row is shown it sets both the slider and the label from the selected layer's alpha.
 */
package editor.panel;

import android.view.View;
import android.widget.TextView;

import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import media.album.photo.gallery.R;
import tb.BaseLayer;

/** The opacity row of the layer tool: shown, it starts at the selected layer's opacity (0..100). */
public class AlphaPanel {
    private final View row;
    private final SeekBar seekBar;
    private final TextView valueText;
    private final StickerView stickerView;

    /**
     * The three views are found once in rootLayout, so that layout must contain the alpha_layout,
     * opacity_seek_bar and opacity_value ids.
     */
    public AlphaPanel(PhotoEditorActivity activity, View rootLayout, StickerView stickerView) {
        this.stickerView = stickerView;
        row = rootLayout.findViewById(R.id.alpha_layout);
        seekBar = rootLayout.findViewById(R.id.opacity_seek_bar);
        valueText = rootLayout.findViewById(R.id.opacity_value);
    }

    public boolean isShowing() {
        return row.getVisibility() == View.VISIBLE;
    }

    /**
     * Hiding leaves the slider and label untouched. If no layer is selected, showing the row keeps
     * their earlier values.
     */
    public void setShowing(boolean showing) {
        row.setVisibility(showing ? View.VISIBLE : View.GONE);
        BaseLayer layer = stickerView.getCurrentSticker();
        if (showing && layer != null) {
            // Alpha runs from 0 to 255 and is scaled to a rounded percentage: an alpha of 128
            // gives 128*100/255 = 50.2, shown as 50.
            int percent = Math.round(layer.getAlpha() * 100 / 255f);
            seekBar.setProgress(percent);
            valueText.setText(String.valueOf(percent));
        }
    }
}

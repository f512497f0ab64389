/*
 * Inflates its own erase layout and keeps one Paint that StickerView uses as its brush. The mode
 * buttons and the size slider both change that same paint in place through updateBrush, so a brush
 * the view already holds picks up each change without being handed over again. setSeekBarVisible
 * gives the paint to the view or takes it back. Undo and redo call the selected layer and then
 * redraw the view.
 */
package editor.panel;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import editor.view.DoodleLayer;
import listener.SeekBarListener;
import media.album.photo.gallery.R;
import panel.BasePanel2;
import util.DensityUtils;

/**
 * The layer tool's brush: painting erases the photo layer, or with restore on brings erased parts
 * back; the slider sets the brush size. The brush works while the panel is the shown one.
 */
public class ColorPanel extends BasePanel2 implements View.OnClickListener {
    private final StickerView stickerView;
    private final CustomSeekBar sizeBar;
    private final View eraseButton;
    private final View restoreButton;
    /**
     * The single brush object shared with stickerView; it is changed in place and never replaced.
     */
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPanel(PhotoEditorActivity activity, View view, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        contentView = activity.getLayoutInflater().inflate(R.layout.view_panel_erase, null);
        eraseButton = contentView.findViewById(R.id.erase_mode);
        restoreButton = contentView.findViewById(R.id.restore_mode);
        eraseButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        contentView.findViewById(R.id.erase_undo).setOnClickListener(this);
        contentView.findViewById(R.id.erase_redo).setOnClickListener(this);
        sizeBar = contentView.findViewById(R.id.erase_size);
        // Only progress changes matter here, and each step of a drag updates the stroke width.
        sizeBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateBrush();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Round caps and joins turn each stroke into a smooth band of the brush width instead of
        // squared-off segments.
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        // Erase is the starting mode. updateBrush reads the buttons' selected state, so it has to
        // run after this line.
        eraseButton.setSelected(true);
        updateBrush();
    }

    /**
     * Takes the mode from the restore button's selected state and the width from the slider; in
     * restore mode each call creates a new CLEAR xfermode.
     */
    private void updateBrush() {
        // strokes cut the photo away; a CLEAR stroke removes strokes below it, showing the photo again
        brush.setXfermode(restoreButton.isSelected() ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        brush.setColor(0xFF000000);
        // The width starts at 4 dp at progress 0 and grows by 0.4 dp per step, so progress 50
        // gives 4 + 50*0.4 = 24 dp, then converted to pixels.
        brush.setStrokeWidth(DensityUtils.dp2px(activity, 4 + sizeBar.getProgress() * 0.4f));
    }

    /** Shown (the current page), the brush paints on the layer; hidden, touches move layers again. */
    public void setSeekBarVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the slider's space, so the panel layout does not shift.
        sizeBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        stickerView.setBrush(visible ? brush : null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The layer is read before branching: the mode buttons work even with no layer selected,
        // while undo and redo do nothing then.
        DoodleLayer layer = stickerView.getCurrentSticker();
        if (id == R.id.erase_mode || id == R.id.restore_mode) {
            // After a mode tap exactly one of the two mode buttons is selected, and updateBrush
            // reads that state.
            eraseButton.setSelected(id == R.id.erase_mode);
            restoreButton.setSelected(id == R.id.restore_mode);
            updateBrush();
        } else if (layer != null && id == R.id.erase_undo) {
            layer.undo();
            // Redraws the view so the layer's undone stroke shows at once.
            stickerView.invalidate();
        } else if (layer != null && id == R.id.erase_redo) {
            layer.redo();
            stickerView.invalidate();
        }
    }
}

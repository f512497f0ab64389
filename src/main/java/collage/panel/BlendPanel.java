/*
 * Builds its view into the sticker panel container, hidden, and keeps one Paint for the whole
 * panel, handed to the StickerView while shown and withdrawn (null) when hidden. The erase and
 * restore buttons act as a two-way choice, and each click on them or slider move reworks that same
 * Paint in place through updateBrush, setting its transfer mode and stroke width. Done hides the
 * panel through the toolbar controller.
 */
package collage.panel;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;

import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import listener.SeekBarListener;
import media.album.photo.gallery.R;
import util.DensityUtils;

/**
 * Blends the selected photo layer into the collage with a brush: strokes erase the layer (the
 * collage shows through), or with restore on bring erased parts back; the slider sets the brush
 * size. While shown, touches on the collage paint instead of moving layers.
 */
public class BlendPanel implements View.OnClickListener {
    private final CollageActivity activity;
    private final StickerView stickerView;
    private final StickerToolbarController controller;
    private final View rootView;
    private final View eraseButton;
    private final View restoreButton;
    private final CustomSeekBar sizeBar;
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BlendPanel(CollageActivity activity, StickerView stickerView, StickerToolbarController controller) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.controller = controller;
        ViewGroup container = activity.findViewById(R.id.stickerPanelLayout);
        rootView = activity.getLayoutInflater().inflate(R.layout.k3_sticker_blend_panel, container, false);
        // Consumes every touch on the panel so that taps on its empty areas do not fall through to
        // the collage below.
        rootView.setOnTouchListener((v, event) -> true);
        rootView.setVisibility(View.GONE);
        container.addView(rootView);
        eraseButton = rootView.findViewById(R.id.blendErase);
        restoreButton = rootView.findViewById(R.id.blendRestore);
        sizeBar = rootView.findViewById(R.id.blendSize);
        eraseButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        rootView.findViewById(R.id.blendDone).setOnClickListener(this);
        sizeBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                updateBrush();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Erase is the starting mode, so the first updateBrush leaves the Paint without a transfer
        // mode.
        eraseButton.setSelected(true);
        // A round-capped, round-joined stroke, so a finger path is drawn as a smooth continuous
        // line.
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setColor(0xFF000000);
    }

    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Brought up to date before it is handed over, so the first stroke already uses the
        // current mode and slider size.
        updateBrush();
        stickerView.setBrush(visible ? brush : null);
    }

    /**
     * In erase mode the transfer mode is null, so strokes are plain opaque paint.
     */
    private void updateBrush() {
        // a CLEAR stroke removes the erasing strokes below it, showing the photo again
        brush.setXfermode(restoreButton.isSelected() ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        // Width in dp is 4 plus 0.4 per slider step: progress 0 gives 4 dp and progress 50 gives
        // 24 dp, then it is converted to pixels.
        brush.setStrokeWidth(DensityUtils.dp2px(activity, 4 + sizeBar.getProgress() * 0.4f));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.blendDone) {
            // Closing goes through the controller rather than setVisible here.
            controller.setPanelVisible(false);
        } else {
            // Only erase, restore and done share this listener, so any click other than done
            // selects the tapped mode and clears the other.
            eraseButton.setSelected(id == R.id.blendErase);
            restoreButton.setSelected(id == R.id.blendRestore);
            updateBrush();
        }
    }
}

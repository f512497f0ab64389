/*
 * Lets the user choose one of three overlay modes, numbered 0 to 2, and stores the choice in
 * VideoSettings only on confirm. createView wires the clicks and caches the three check views that
 * refreshSelection uses, so selection can only be redrawn after createView has run. Each option
 * tap sets selectedOption and redraws. Confirm saves the mode, reports its display name to the
 * listener and dismisses; cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;

import app.base.BaseDialog;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.video.VideoSettings;

public class OverlayOptionDialog extends BaseDialog implements View.OnClickListener {
    private final OptionListener listener;
    private ColorImageView option1View;
    private ColorImageView option2View;
    private ColorImageView option3View;
    private int selectedOption;

    public OverlayOptionDialog(Context context, OptionListener listener) {
        super(context);
        this.listener = listener;
        // Read once at construction; later changes to the stored mode are not seen while the
        // dialog exists.
        this.selectedOption = VideoSettings.getInstance().getOverlayMode();
    }

    /**
     * Clears all three views and then selects and highlights the one matching selectedOption. A
     * value outside 0 to 2 leaves none marked.
     */
    private void refreshSelection() {
        clearSelection();
        switch (selectedOption) {
            default:
                return;
            case 0:
                option1View.setSelected(true);
                option1View.setHighlighted(true);
                return;
            case 1:
                option2View.setSelected(true);
                option2View.setHighlighted(true);
                return;
            case 2:
                option3View.setSelected(true);
                option3View.setHighlighted(true);
        }
    }

    private void clearSelection() {
        option1View.setSelected(false);
        option2View.setSelected(false);
        option3View.setSelected(false);
        option1View.setHighlighted(false);
        option2View.setHighlighted(false);
        option3View.setHighlighted(false);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.overlayOptionDialog, null);
        view.findViewById(ResourceIds.overlayOption1).setOnClickListener(this);
        view.findViewById(ResourceIds.overlayOption2).setOnClickListener(this);
        view.findViewById(ResourceIds.overlayOption3).setOnClickListener(this);
        view.findViewById(ResourceIds.confirmButton).setOnClickListener(this);
        view.findViewById(ResourceIds.cancelButton).setOnClickListener(this);
        option1View = view.findViewById(ResourceIds.overlayOption1Check);
        option2View = view.findViewById(ResourceIds.overlayOption2Check);
        option3View = view.findViewById(ResourceIds.overlayOption3Check);

        refreshSelection();
        return view;
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResourceIds.overlayOption1) {
            selectedOption = 0;
            refreshSelection();
        } else if (id == ResourceIds.overlayOption2) {
            selectedOption = 1;
            refreshSelection();
        } else if (id == ResourceIds.overlayOption3) {
            selectedOption = 2;
            refreshSelection();
        } else if (id == ResourceIds.confirmButton) {
            // selectedOption is used as an index into VideoOverlayView.MODE_NAMES, so it must be a
            // valid index there. Choosing option 3 saves 2 and reports the string for
            // MODE_NAMES[2].
            VideoSettings.getInstance().setOverlayMode(selectedOption);
            if (listener != null) {
                listener.onOptionSelected(context.getString(VideoOverlayView.MODE_NAMES[selectedOption]));
            }

            dismiss();
        } else if (id == ResourceIds.cancelButton) {
            dismiss();
        }

    }

    public interface OptionListener {
        void onOptionSelected(String optionName);
    }
}

package app.editor.panel;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import app.crop.rotate.CanvasToolFragment;
import app.ids.ResourceIds;
import media.album.photo.gallery.R;
import util.DensityUtils;

/** The canvas tool's text tab: a line typed here is drawn on the canvas under the photo. */
public class TextPanel {
    private final FrameLayout rootView;

    public TextPanel(PhotoEditorActivity activity, CanvasToolFragment host) {
        final FitView fitView = host.getRootLayout().findViewById(ResourceIds.fitView);
        rootView = new FrameLayout(activity);
        rootView.setBackgroundResource(R.color.e2b_bar);
        int padding = DensityUtils.dp2px(activity, 16f);
        rootView.setPadding(padding, padding, padding, padding);
        EditText input = new EditText(activity);
        input.setHint(R.string.e2c_text_hint);
        input.setSingleLine(true);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fitView.setText(s.toString());
            }
        });
        rootView.addView(input, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void attachTo(FrameLayout container) {
        container.addView(rootView);
    }

    public void showIn(FrameLayout container) {
        container.bringChildToFront(rootView);
    }
}

package app.editor.panel;

import android.widget.FrameLayout;

/** The canvas tool's container for the blend adjuster, over the tool's panels. */
public class BackgroundPanel2 extends RatioPanel implements BlendContainer {
    public BackgroundPanel2(FrameLayout container) {
        super(container, null);
    }
}

package app.editor.panel;

import android.view.View;

/** Where the blend panel's adjuster shows (over the tool's panels) until closed. */
public interface BlendContainer {
    void show(View view);

    boolean close();
}

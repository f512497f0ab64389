package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The grid collage's area of the screen: it centres the collage (with its photo layers) in the space left by the bars. */
public class CollageParentView extends FrameLayout {

    public CollageParentView(Context context) {
        super(context);
    }

    public CollageParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

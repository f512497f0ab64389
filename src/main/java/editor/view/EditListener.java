/*
 * Callback set for layer events; subclasses must handle layer creation, while every other callback
 * is optional and does nothing by default.
 */
package editor.view;

import android.view.MotionEvent;

public abstract class EditListener {
    public abstract void onLayerCreated(tb.BaseLayer layer);

    public void onLayerReleased(tb.BaseLayer layer) {
    }

    public void onLayerSelected(tb.BaseLayer layer) {
    }

    public void onLayerLocked(tb.BaseLayer layer) {
    }

    public void onLayerMoved(tb.BaseLayer layer, boolean isEditing) {
    }

    public void onLayerFlipped(tb.BaseLayer layer) {
    }

    public void onLayerCopied(tb.BaseLayer layer) {
    }

    public void onLayerRemoved(tb.BaseLayer layer) {
    }

    public void onTouchEvent(MotionEvent event) {
    }
}

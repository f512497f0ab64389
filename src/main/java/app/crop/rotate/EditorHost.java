package app.crop.rotate;

import android.view.View;

import java.util.List;

import filter.Filter;

/** What the filter and adjust panels need from the screen that shows the photo. */
public interface EditorHost {
    /** The screen's root view, holding the panels' shared seek bar rows. */
    View getRootLayout();

    /** Shows the photo through this filter. */
    void applyFilter(Filter filter);

    /** Redraws the photo after a filter's settings changed. */
    void requestRender();

    /** The adjust panel's filters: the tone curve first, then one per slider. */
    List getAdjustFilters();
}

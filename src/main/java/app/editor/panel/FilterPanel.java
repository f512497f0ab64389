/*
 * Lists the editor's filters in the canvas tool's filter tab and applies a tapped one to the photo
 * on the canvas. Each pick closes the blend adjuster, filters the activity's current bitmap and
 * sets the result on the FitView. The list is then redrawn, whether the filter worked or not.
 */
package app.editor.panel;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import adapter.GlitchAdapter;
import app.crop.rotate.CanvasToolFragment;
import editor.ActivityNavigator;
import filter.Filter;
import media.album.photo.gallery.R;
import util.ToastUtils;

/** The canvas tool's filter tab: the editor's filters, applied to the photo on the canvas. */
public class FilterPanel {
    private final FrameLayout rootView;
    private final RecyclerView list;
    private Filter selected;

    public FilterPanel(final PhotoEditorActivity activity, final CanvasToolFragment host, final FitView fitView, final BackgroundPanel2 backgroundPanel) {
        rootView = new FrameLayout(activity);
        rootView.setBackgroundResource(R.color.e2b_bar);
        rootView.setClickable(true);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rootView.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // The manager's default item starts out marked, before any filter is applied.
        selected = ActivityNavigator.getInstance().getFilterManager().getDefaultItem();
        list.setAdapter(new GlitchAdapter(activity, ActivityNavigator.getInstance().getFilterManager().getAllItems(), new GlitchAdapter.GlitchListener() {
            @Override
            public Filter getSelected() {
                return selected;
            }

            @Override
            public void onSelect(int position, Filter item) {
                // Any open blend adjuster is closed before the photo changes.
                backgroundPanel.close();
                // Each filter is computed from activity.getCurrentBitmap(), not from the bitmap
                // the FitView currently shows.
                Bitmap source = activity.getCurrentBitmap();
                try {
                    // The none item shows the source unchanged instead of applying anything.
                    fitView.setBitmap(item.isNone() ? source : item.apply(source), true);
                    // The mark moves only after success; when any Throwable occurs, the previous
                    // choice stays marked and a toast reports the failure.
                    selected = item;
                } catch (Throwable e) {
                    // shader filters need a GL device
                    ToastUtils.show(activity, R.string.e1_filter_failed);
                }
                ((GlitchAdapter) list.getAdapter()).refreshAll();
            }
        }));
    }

    public void attachTo(FrameLayout container) {
        container.addView(rootView);
    }

    public void showIn(FrameLayout container) {
        container.bringChildToFront(rootView);
    }
}

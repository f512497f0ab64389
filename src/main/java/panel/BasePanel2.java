package panel;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A panel of an editor: a view built by the subclass and shown in a pager page or a container.
 * Subclasses keep that view in view, contentView or rootView (whichever their code uses).
 */
public abstract class BasePanel2 {
    protected AppCompatActivity activity;
    /** The same screen as activity, under the name most panels use. */
    protected AppCompatActivity hostActivity;
    protected View view;
    protected View contentView;
    protected View rootView;

    public BasePanel2(AppCompatActivity activity) {
        this.activity = activity;
        this.hostActivity = activity;
    }

    public View getContentView() {
        return view != null ? view : contentView != null ? contentView : rootView;
    }

    /** True while the panel's view is on screen. */
    public boolean isActive() {
        View content = getContentView();
        return content != null && content.isShown();
    }

    public void attachTo(ViewGroup parent) {
        View content = getContentView();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        parent.addView(content);
    }

    public void detach() {
        View content = getContentView();
        if (content != null && content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
    }

    /** The panel became the shown page. */
    public void onSelected() {
    }

    /** Redraws the panel from the current state. */
    public void refresh() {
    }

    /** Re-reads the selection (the edited photo's current choice) the panel shows. */
    public void refreshSelection() {
    }

    /** Reads the state of the layer the panel edits. */
    public void loadFromSticker() {
    }

    /** Back reached the panel; true when it consumed it. */
    public boolean onBackPressedInPanel() {
        return false;
    }
}

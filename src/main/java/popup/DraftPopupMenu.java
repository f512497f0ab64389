/*
 * Inflates a three-item menu and routes every item click to this window. After closing itself, it
 * forwards the tapped item to an optional DraftPopupMenuListener. setListener may run before or
 * after show, because onClick reads the field at click time.
 */
package popup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.util.DrawableUtils;
import media.album.photo.gallery.R;
import util.DensityUtils;

/** The menu of one draft (rename, copy, delete), dropped down from the tapped view. */
public class DraftPopupMenu extends PopupWindow implements View.OnClickListener {
    private DraftPopupMenuListener listener;

    public DraftPopupMenu(Activity activity) {
        // The final true makes the window focusable, so Back closes it; inflating with a null
        // parent lets WRAP_CONTENT size the window from the layout alone.
        super(LayoutInflater.from(activity).inflate(R.layout.e3b_popup_draft, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        content.findViewById(R.id.draftRename).setOnClickListener(this);
        content.findViewById(R.id.draftCopy).setOnClickListener(this);
        content.findViewById(R.id.draftDelete).setOnClickListener(this);
        // Gives the window 8dp corners in opaque white. A background drawable is what lets
        // setOutsideTouchable close the window on a touch outside it on older platform versions.
        Drawable background = DrawableUtils.roundedBackground(DensityUtils.dp2px(activity, 8), 0xffffffff);
        setBackgroundDrawable(background);
        setOutsideTouchable(true);
    }

    public void setListener(DraftPopupMenuListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // With no offsets, the menu opens directly below the anchor, aligned to its left edge.
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the menu closes even when no listener is set or the id matches
        // none of the three items.
        dismiss();
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.draftRename) {
            listener.onRename();
        } else if (id == R.id.draftCopy) {
            listener.onCopy();
        } else if (id == R.id.draftDelete) {
            listener.onDelete();
        }
    }

    public interface DraftPopupMenuListener {
        void onDelete();

        void onRename();

        void onCopy();
    }
}

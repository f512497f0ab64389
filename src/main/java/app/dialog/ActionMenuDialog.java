/*
 * Shows a four-item menu dialog that forwards each tapped item to one method of a
 * WallpaperOptionsCallback and then closes itself. createView makes this dialog the click listener
 * of every item, and onClick maps the tapped view's id to a callback method.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import media.album.photo.gallery.R;
import app.base.BaseDialog;
import app.callback.WallpaperOptionsCallback;

/**
 * Set-as menu (another app, home, lock or both wallpapers) that forwards each item to the callback.
 */
public class ActionMenuDialog extends BaseDialog implements View.OnClickListener {

    /**
     * May be null; then taps do nothing and the dialog stays open.
     */
    private final WallpaperOptionsCallback callback;

    public ActionMenuDialog(Context context, WallpaperOptionsCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.action_menu_dialog, null);
        TextView rename = (TextView) view.findViewById(R.id.rename);
        rename.setOnClickListener(this);
        TextView albumDetail = (TextView) view.findViewById(R.id.albumDetail);
        albumDetail.setOnClickListener(this);
        TextView copyAlbum = (TextView) view.findViewById(R.id.copy_album);
        copyAlbum.setOnClickListener(this);
        // Below API 24 the albumDetail and copy_album items are hidden, so onSetLock and onSetBoth
        // can only be reached on API 24 and later.
        if (Build.VERSION.SDK_INT < 24) {
            albumDetail.setVisibility(View.GONE);
            copyAlbum.setVisibility(View.GONE);
        }
        view.findViewById(R.id.actionmenu_pin_top).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.rename) {
            callback.onAttach();
        } else if (v.getId() == R.id.albumDetail) {
            callback.onSetLock();
        } else if (v.getId() == R.id.copy_album) {
            callback.onSetBoth();
        } else if (v.getId() == R.id.actionmenu_pin_top) {
            callback.onSetHome();
        }
        // Any exception from dismiss is swallowed, so a failed close cannot crash the tap handler
        // after the callback has already run.
        try {
            dismiss();
        } catch (Exception e) {
            return;
        }

    }

    @Override
    protected int getGravity() {
        return 88;
    }
}

package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.R;
import app.base.BaseDialog;
import app.callback.AlbumMenuCallback;

/**
 * Album action menu that forwards each item to the callback.
 */
public class ActionMenuDialog extends BaseDialog implements View.OnClickListener {

    private final AlbumMenuCallback callback;

    public ActionMenuDialog(Context context, AlbumMenuCallback callback) {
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
        // Below API level 24, the detail and copy entries are hidden, so their callbacks cannot
        // fire there.
        if (Build.VERSION.SDK_INT < 24) {
            albumDetail.setVisibility(View.GONE);
            copyAlbum.setVisibility(View.GONE);
        }
        view.findViewById(R.id.actionmenu_pin_top).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // With a null callback, a click does nothing and the dialog stays open.
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.rename) {
            callback.onRename();
        } else if (v.getId() == R.id.albumDetail) {
            callback.onDetail();
        } else if (v.getId() == R.id.copy_album) {
            callback.onCopy();
        } else if (v.getId() == R.id.actionmenu_pin_top) {
            callback.onPinTop();
        }
        // An exception from dismiss is swallowed, so a failed dismiss never undoes a callback that
        // has already run.
        try {
            dismiss();
        } catch (Exception e) {
            return;
        }

    }

    @Override
    protected int getDialogWidth() {
        return 88;
    }
}

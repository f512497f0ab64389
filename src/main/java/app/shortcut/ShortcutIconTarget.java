/*
 * Receives the album thumbnail that Glide loads and hands it to ShortcutUtil to pin a new shortcut
 * or update an existing one. When loading fails or is cleared, it hands over null instead.
 */
package app.shortcut;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.util.AppHolder;

import com.prisario.gallery.entity.GroupEntity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class ShortcutIconTarget extends CustomTarget<Bitmap> {

    private final GroupEntity entity;
    /**
     * Set on the first callback so the shortcut is created or updated only once, even if a failure
     * or clear follows.
     */
    private boolean done;
    private final int dataType;

    public ShortcutIconTarget(GroupEntity entity, int dataType) {
        this.entity = entity;
        this.dataType = dataType;
    }

    @Override
    public void onResourceReady(Bitmap obj, Transition<? super Bitmap> transition) {
        createShortcut(obj, transition);
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        createShortcut(null, null);
    }

    public void createShortcut(Bitmap bitmap, Transition<? super Bitmap> transition) {
        if (done) {
            return;
        }
        done = true;
        Application application = AppHolder.getInstance().getApplication();
        // A value of 2 updates an existing shortcut; any other value asks to pin a new one. A null
        // bitmap makes ShortcutUtil draw its default icon.
        if (dataType == 2) {
            ShortcutUtil.updateShortcut(application, entity, bitmap);
        } else {
            ShortcutUtil.requestPinShortcut(application, entity, bitmap);
        }
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        createShortcut(null, null);
    }
}

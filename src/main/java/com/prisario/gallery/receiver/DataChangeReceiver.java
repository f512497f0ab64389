/*
 * One shared receiver that reloads the media library when storage is mounted or unmounted or a
 * media scan finishes. register and unregister are counted: the first register adds the receiver
 * to the application context, and the matching last unregister removes it.
 */
package com.prisario.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import data.MediaRepository;

/**
 * While the main screen is open: a storage card mounted or removed, or a media scan finished,
 * reloads the library from the media store.
 */
public class DataChangeReceiver extends BroadcastReceiver {
    private static final DataChangeReceiver instance = new DataChangeReceiver();
    private int registrations;

    public static DataChangeReceiver getInstance() {
        return instance;
    }

    public void register(Context context) {
        if (registrations++ == 0) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // These broadcasts carry a file URI, so without the file scheme the filter would not
            // match them.
            filter.addDataScheme("file");
            context.getApplicationContext().registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        // The count never goes below zero, so an extra unregister never tries to remove a receiver
        // that is not registered.
        if (registrations > 0 && --registrations == 0) {
            context.getApplicationContext().unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaRepository.getInstance().reload();
    }
}

package com.prisario.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.common.DateFormatter2;
import app.language.ActivityUtils;

/**
 * While the main screen is open: a change of the system language re-applies the app's language
 * (ActivityUtils) and drops the cached date formats, so texts follow the new language.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    private static final LocaleChangeReceiver instance = new LocaleChangeReceiver();
    private int registrations;

    public static LocaleChangeReceiver getInstance() {
        return instance;
    }

    public void register(Context context) {
        if (registrations++ == 0) {
            context.getApplicationContext().registerReceiver(this, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        }
    }

    public void unregister(Context context) {
        if (registrations > 0 && --registrations == 0) {
            context.getApplicationContext().unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        ActivityUtils.updateConfiguration(app, app.getResources().getConfiguration());
        DateFormatter2.reset();
    }
}

package com.prisario.base.activity;

import android.app.Application;

import app.util.AppHolder;

/**
 * Base Application: makes itself reachable through AppHolder, then lets the subclass initialise.
 */
public class BApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder.getInstance().init(this);
        onInit(this);
    }

    public void onInit(Application application) {
    }
}

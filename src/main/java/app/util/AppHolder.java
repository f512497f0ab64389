package app.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the running Application so that code without a Context of its own can reach one.
 */
public class AppHolder {
    private static final AppHolder instance = new AppHolder();
    private Application application;

    public static AppHolder getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }
}

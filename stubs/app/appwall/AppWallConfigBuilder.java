package app.appwall;

import android.content.Context;

/**
 * Stands in for the app-wall library's configuration. The stand-in draws no app-wall banner, so
 * of what the app configures it keeps only whether the wall is shown (its gift list loaded).
 */
public class AppWallConfigBuilder {
    private boolean visible = true;

    public AppWallConfigBuilder setContext(Context context) {
        return this;
    }

    public AppWallConfigBuilder setBackgroundRes(int resId) {
        return this;
    }

    public AppWallConfigBuilder setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    boolean isVisible() {
        return visible;
    }
}

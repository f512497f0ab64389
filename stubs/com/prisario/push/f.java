package com.prisario.push;

import android.content.Context;

/**
 * Stands in for the push library's client, which the library's keep-alive job
 * (com.prisario.push.service.DaemonJobService) wakes with a(Context) and d(Context). There is no
 * push server here: the client keeps the application context it was woken with and receives nothing.
 */
public final class f {
    private static final f instance = new f();
    private Context context;

    public static f a() {
        return instance;
    }

    /** Wakes the client. */
    public void a(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Renews the connection: with no server there is nothing more to do than staying awake. */
    public void d(Context context) {
        a(context);
    }
}

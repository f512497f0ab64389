package com.prisario.file.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.prisario.file.entity.OperationParam;

import java.util.concurrent.CountDownLatch;

import app.album.AccreditView;
import app.filedialog.AccreditCallback;

/**
 * Asks for all files access (Android 11+) on behalf of a file operation: a panel says why, and its
 * accept button opens the system page. The operation's thread waits in request until the user is
 * back.
 */
public class ActivityAccredit extends Activity {
    private static CountDownLatch answered;
    private static OperationParam param;
    private final AccreditCallback view = new AccreditView();

    /** Blocks until the user answered; true when the app holds all files access then. Never on the main thread. */
    public static boolean request(Context context, OperationParam operationParam) {
        ActivityScopeAccredit.startAndWait(context, ActivityAccredit.class, latch -> {
            answered = latch;
            param = operationParam;
        });
        return Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view.createView(this, this::finish, this::openSystemPage));
        view.applyTheme(this, param);
        view.updateLayout(this, DialogProgress.isLandscape(getResources().getConfiguration()));
    }

    private void openSystemPage() {
        try {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 1);
        } catch (ActivityNotFoundException e) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        view.updateLayout(this, DialogProgress.isLandscape(newConfig));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && answered != null) {
            answered.countDown();
        }
    }
}

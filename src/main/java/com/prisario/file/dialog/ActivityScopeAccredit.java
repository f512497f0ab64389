package com.prisario.file.dialog;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.prisario.file.entity.OperationParam;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import app.album.ScopeAccreditView;
import app.filedialog.ScopeAccreditCallback;

/**
 * Asks (Android 11+) to change or delete media that other apps made: a panel says why, and its
 * accept button opens the system's write or delete request for those items. A granted delete
 * request has already removed the files. The operation's thread waits in request.
 */
public class ActivityScopeAccredit extends Activity {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static CountDownLatch answered;
    private static OperationParam param;
    private static List<Uri> uris;
    private static boolean delete;
    private static boolean granted;
    private final ScopeAccreditCallback view = new ScopeAccreditView();

    /** Blocks until the user answered; true when the request was granted. Never on the main thread. */
    public static boolean request(Context context, OperationParam operationParam, List<Uri> items, boolean deleteRequest) {
        startAndWait(context, ActivityScopeAccredit.class, latch -> {
            answered = latch;
            param = operationParam;
            uris = items;
            delete = deleteRequest;
            granted = false;
        });
        return granted;
    }

    /**
     * On the main thread hands the latch to setUp (the screen counts it down when it finishes) and
     * starts the screen; then waits for the latch.
     */
    static void startAndWait(Context context, Class<? extends Activity> screen, Consumer<CountDownLatch> setUp) {
        CountDownLatch latch = new CountDownLatch(1);
        MAIN.post(() -> {
            setUp.accept(latch);
            Intent intent = new Intent(context, screen);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view.createView(this, this::finish, this::openSystemRequest));
        view.applyTheme(this, param);
        view.updateLayout(this, DialogProgress.isLandscape(getResources().getConfiguration()));
    }

    private void openSystemRequest() {
        PendingIntent request = delete
                ? MediaStore.createDeleteRequest(getContentResolver(), uris)
                : MediaStore.createWriteRequest(getContentResolver(), uris);
        try {
            startIntentSenderForResult(request.getIntentSender(), 1, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        granted = resultCode == RESULT_OK;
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

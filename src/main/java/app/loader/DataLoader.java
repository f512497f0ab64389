package app.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.util.AppHolder;

import executor.BackgroundExecutor;

/**
 * Loads a request in the background: the source's text when it can be read (saved under the
 * request's key and cache version), otherwise the saved text of the same version. The callback
 * runs on the main thread.
 */
public class DataLoader {
    private static final DataLoader instance = new DataLoader();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DataLoader getInstance() {
        return instance;
    }

    public void load(DataRequest request) {
        BackgroundExecutor.getInstance().execute(() -> {
            SharedPreferences prefs = AppHolder.getInstance().getContext().getSharedPreferences("data_loader", Context.MODE_PRIVATE);
            int version = request.cachePolicy == null ? 0 : request.cachePolicy.getVersion();
            DataRequest.Result result = null;
            try {
                String text = request.source.load();
                result = new DataRequest.Result(1, request.parser.parse(text));
                prefs.edit().putString(request.key, text).putInt(request.key + "_version", version).apply();
            } catch (Exception e) {
                String saved = prefs.getString(request.key, null);
                if (saved != null && prefs.getInt(request.key + "_version", -1) == version) {
                    try {
                        result = new DataRequest.Result(1, request.parser.parse(saved));
                    } catch (Exception ignored) {
                    }
                }
            }
            DataRequest.Result delivered = result != null ? result : new DataRequest.Result(0, null);
            if (request.callback != null) {
                handler.post(() -> request.callback.onResult(delivered));
            }
        });
    }
}

package com.prisario.base.activity;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.base.BaseDialog;
import app.util.AppHolder;
import ui.BaseSheet;

/**
 * Base of every screen. onCreate runs, in order: onBeforeCreate, initData (true ends creation,
 * e.g. after the screen finished itself), createContentView (the getLayoutId layout), initView
 * and onContentCreated. loadData runs loadInBackground off the main thread and hands its result to
 * onDataLoaded on the main thread, unless the screen was destroyed meanwhile.
 */
public abstract class BActivity extends AppCompatActivity {
    private static boolean applicationReady;
    protected View contentView;
    private final List<BaseDialog> dialogs = new ArrayList<>();
    private final List<BaseSheet> sheets = new ArrayList<>();

    /** Runs once per process, from the first screen created. */
    public void setupApplication(Application application) {
        if (AppHolder.getInstance().getApplication() == null) {
            AppHolder.getInstance().init(application);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!applicationReady) {
            applicationReady = true;
            setupApplication(getApplication());
        }
        onBeforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (initData(savedInstanceState)) {
            return;
        }
        contentView = createContentView();
        setContentView(contentView);
        initView(contentView, savedInstanceState);
        onContentCreated();
    }

    protected void onBeforeCreate(Bundle savedInstanceState) {
    }

    /** Reads the screen's arguments; returns true when the screen must not be built. */
    protected boolean initData(Bundle savedInstanceState) {
        return false;
    }

    protected abstract int getLayoutId();

    protected View createContentView() {
        return getLayoutInflater().inflate(getLayoutId(), null);
    }

    protected void initView(View contentView, Bundle savedInstanceState) {
    }

    protected void onContentCreated() {
    }

    /** True for the screens the app starts from. */
    protected boolean isEntryActivity() {
        return false;
    }

    protected void loadData() {
        loadData((Object) null);
    }

    protected void loadData(Object param) {
        loadData(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    protected void loadData(Executor executor, Object param) {
        executor.execute(() -> {
            Object result = loadInBackground(param);
            runOnUiThread(() -> {
                if (!isDestroyed()) {
                    onDataLoaded(param, result);
                }
            });
        });
    }

    protected Object loadInBackground(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object result) {
    }

    public void addDialog(BaseDialog dialog) {
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public void removeDialog(BaseDialog dialog) {
        dialogs.remove(dialog);
    }

    public void addSheet(BaseSheet sheet) {
        if (!sheets.contains(sheet)) {
            sheets.add(sheet);
        }
    }

    public void removeSheet(BaseSheet sheet) {
        sheets.remove(sheet);
    }

    @Override
    protected void onDestroy() {
        for (BaseDialog dialog : new ArrayList<>(dialogs)) {
            dialog.dismiss();
        }
        for (BaseSheet sheet : new ArrayList<>(sheets)) {
            sheet.dismiss();
        }
        super.onDestroy();
    }
}

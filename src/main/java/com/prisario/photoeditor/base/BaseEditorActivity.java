package com.prisario.photoeditor.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;

import com.prisario.photoeditor.manager.params.PhotoParams;
import com.prisario.photoeditor.model.draft.DraftEntity;
import com.prisario.photoeditor.model.draft.DraftState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.dialog2.ExportOptionCallback;
import app.dialog2.ExportOptionDialog;
import manager.DraftManager;

/**
 * Base of the editor screens (the ones that edit photos and save results). An editor opened from
 * a draft (its params carry the DraftEntity) gets the draft's photos and output folder in its
 * params before it reads them, lays the draft's layout over the loaded photos in restoreDraft, and
 * saving a draft again overwrites that draft.
 */
public abstract class BaseEditorActivity extends BaseActivity {
    private DraftEntity draft;
    private DraftState draftState;
    private String outputDir;

    @Override
    protected void onBeforeCreate(Bundle savedInstanceState) {
        super.onBeforeCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        extras.setClassLoader(getClassLoader());
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof PhotoParams) {
                PhotoParams<?> params = (PhotoParams<?>) value;
                draft = params.getDraftEntity();
                draftState = draft == null ? null : DraftManager.readState(draft);
                if (draftState != null) {
                    draftState.fill(params, draft);
                    getIntent().putExtra(key, (Parcelable) params);
                }
                outputDir = params.getOutputDir();
            }
        }
    }

    /**
     * Asks before leaving with unsaved edits; the callback's primary action leaves. draft offers
     * keeping the work as a draft (the dialog's secondary action), which saves it and leaves.
     */
    public void confirmExit(boolean draft, ExportOptionCallback callback) {
        ExportOptionDialog dialog = draft ? ExportOptionDialog.newDraftInstance(true) : ExportOptionDialog.newInstance();
        dialog.setListener(!draft ? callback : new ExportOptionCallback() {
            @Override
            public void onPrimaryClick() {
                callback.onPrimaryClick();
            }

            @Override
            public void onSecondaryClick() {
                saveDraft();
            }
        });
        dialog.show(getSupportFragmentManager(), ExportOptionDialog.class.getSimpleName());
    }

    /** Writes the editor's work as a draft (a new one is named by the time), then closes the editor. */
    protected void saveDraft() {
        final DraftState state = DraftState.of(this, outputDir);
        final int type = DraftState.typeOf(this);
        final String name = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        showLoading(true);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            draft = DraftManager.saveDraft(draft, type, name, state);
            runOnUiThread(() -> {
                showLoading(false);
                finish();
            });
        });
    }

    /** Lays the draft's layout over the loaded photos; nothing when the editor did not open a draft. */
    protected void restoreDraft() {
        if (draftState != null) {
            draftState.applyTo(this);
        }
    }
}

package com.prisario.photoeditor.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.photoeditor.manager.params.PhotoParams;
import com.prisario.photoeditor.model.draft.DraftEntity;
import com.prisario.photoeditor.model.draft.DraftState;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.collage.FramedCollageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.crop.rotate.FrameFragment;
import app.dialog2.ExportOptionCallback;
import app.dialog2.ExportOptionDialog;
import app.ids.StringRes;
import app.view.ViewCapture;
import base.BaseFragment;
import manager.DraftManager;
import util.ToastUtils;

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

    /** Writes the editor's work as a draft (a new one is named by the time), then closes the editor; a failed save keeps it open. */
    protected void saveDraft() {
        final DraftState state = DraftState.of(this, outputDir);
        final int type = DraftState.typeOf(this);
        final String name = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        showLoading(true);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                draft = DraftManager.saveDraft(draft, type, name, state);
            } catch (IllegalStateException e) {
                runOnUiThread(() -> {
                    showLoading(false);
                    ToastUtils.show(this, StringRes.saveFailed);
                });
                return;
            }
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

    /** Ends the editor when it has nothing to edit, showing toast first (0: none); true when it ends. */
    protected boolean finishIf(boolean nothing, int toast) {
        if (nothing) {
            if (toast != 0) {
                ToastUtils.show(this, toast);
            }
            finish();
        }
        return nothing;
    }

    /** Back goes first to a tool fragment shown in containerId: it closes unless it takes back itself. False: none shown. */
    protected boolean backToFragment(int containerId) {
        Fragment top = getSupportFragmentManager().findFragmentById(containerId);
        if (top != null && (!(top instanceof BaseFragment) || !((BaseFragment) top).onBackPressed())) {
            super.onBackPressed();
        }
        return top != null;
    }

    /** Back from the editor itself: with unsaved edits it asks before leaving (draft: see confirmExit), else it closes. */
    protected void leaveEditor(boolean edited, boolean draft) {
        if (!edited) {
            super.onBackPressed();
            return;
        }
        confirmExit(draft, new ExportOptionCallback() {
            @Override
            public void onPrimaryClick() {
                finish();
            }
        });
    }

    /** Opens the frames (FrameFragment) over the collage in containerId; back or their close takes them off. */
    protected void showFrames(int containerId) {
        FrameFragment fragment = new FrameFragment();
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
        fragment.lockActivityPanel();
    }

    /** When the last fragment over the editor closes, surface (locked by the frames) takes touches again and picker hides. */
    protected void unlockWhenToolsClose(FramedCollageView surface, View picker) {
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                surface.setLocked(false);
                picker.setVisibility(View.GONE);
            }
        });
    }

    /** Lays picker over surface, showing it: a touch picks a colour from what surface shows. */
    protected static void showPickerOver(ColorPickerView picker, View surface) {
        ViewGroup.LayoutParams params = picker.getLayoutParams();
        params.width = surface.getWidth();
        params.height = surface.getHeight();
        picker.setLayoutParams(params);
        picker.setVisibility(View.VISIBLE);
        picker.setSourceBitmap(ViewCapture.capture(surface));
        picker.resetPicker();
    }
}

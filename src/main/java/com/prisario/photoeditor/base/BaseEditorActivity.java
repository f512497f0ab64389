package com.prisario.photoeditor.base;

import app.dialog2.ExportOptionCallback;
import app.dialog2.ExportOptionDialog;

/** Base of the editor screens (the ones that edit photos and save results). */
public abstract class BaseEditorActivity extends BaseActivity {
    /**
     * Asks before leaving with unsaved edits; the callback's primary action leaves. draft offers
     * keeping the work as a draft (the callback's secondary action).
     */
    public void confirmExit(boolean draft, ExportOptionCallback callback) {
        ExportOptionDialog dialog = draft ? ExportOptionDialog.newDraftInstance(true) : ExportOptionDialog.newInstance();
        dialog.setListener(callback);
        dialog.show(getSupportFragmentManager(), ExportOptionDialog.class.getSimpleName());
    }
}

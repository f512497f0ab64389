/*
 * Full-width white bottom sheet offering a primary export action, an optional secondary draft
 * action and cancel. The two factories differ only in the flags they store in the arguments, which
 * onCreateContentView reads back. Every click forwards to the callback, if one is set, and then
 * closes the sheet.
 */
package app.dialog2;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.photoeditor.base.BaseActivity;

import app.dialog.BaseBottomDialog;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

public class ExportOptionDialog extends BaseBottomDialog<BaseActivity> implements View.OnClickListener {
    private ExportOptionCallback listener;
    private boolean nativeAdEnabled;
    private boolean draftOption;

    @Override
    protected Drawable getBackgroundDrawable() {
        // -1 is opaque white as an ARGB int, and a plain ColorDrawable has no rounded corners.
        return new ColorDrawable(-1);
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean isExpanded() {
        return true;
    }

    public static ExportOptionDialog newInstance() {
        // Both flags are false, so the secondary button stays hidden.
        return createInstance(false, false);
    }

    public static ExportOptionDialog newDraftInstance(boolean draftOption) {
        // Turns the native-ad flag on, and shows the secondary button only when draftOption is
        // true.
        return createInstance(true, draftOption);
    }

    /**
     * The flags go through the arguments bundle under the keys read back in onCreateContentView,
     * so they survive fragment re-creation.
     */
    private static ExportOptionDialog createInstance(boolean nativeAdEnabled, boolean draftOption) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("key_native_ad", nativeAdEnabled);
        arguments.putBoolean("key_draft_option", draftOption);
        ExportOptionDialog dialog = new ExportOptionDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            // Without arguments, both fields keep their default of false.
            nativeAdEnabled = getArguments().getBoolean("key_native_ad");
            draftOption = getArguments().getBoolean("key_draft_option");
        }
        View inflate = LayoutInflater.from(getContext()).inflate(ResourceIdsGroupOne.dialogExportOption, null);
        inflate.findViewById(ResourceIds.btnPrimary).setOnClickListener(this);
        inflate.findViewById(ResourceIds.btnSecondary).setOnClickListener(this);
        inflate.findViewById(ResourceIds.btnCancel).setOnClickListener(this);
        // The secondary button (keep as a draft) shows only when the draft option is on.
        inflate.findViewById(ResourceIds.btnSecondary).setVisibility(draftOption ? View.VISIBLE : View.GONE);
        return inflate;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.btnPrimary) {
            // Cancel matches neither branch and only dismisses; a missing callback likewise just
            // closes the sheet.
            ExportOptionCallback callback = listener;
            if (callback != null) {
                callback.onPrimaryClick();
            }
        } else if (id == ResourceIds.btnSecondary) {
            ExportOptionCallback callback = listener;
            if (callback != null) {
                callback.onSecondaryClick();
            }
        }
        dismiss();
    }

    public void setListener(ExportOptionCallback exportListener) {
        this.listener = exportListener;
    }
}

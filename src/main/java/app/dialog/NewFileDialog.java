/*
 * Collects a name for a new album folder, validates it on OK, builds its target path and passes
 * that path to an AlbumNameInputCallback. A storage panel appears when a second storage root
 * exists and, on API 30 and up, all-files access is held. It lets the user choose between
 * AlbumNameHelper's default location and the second root; otherwise the default location is used.
 * Input filters and a text watcher limit the name's characters and length while typing. The
 * keyboard is shown after show() and hidden on dismiss.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.AlbumNameInputCallback;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.util.FileUtils;
import util.KeyboardUtils;
import util.ToastUtils;

import app.album.AlbumHelper;
import app.common.AlbumNameHelper;
import app.common.CountFormatter;
import app.common.StoragePaths;

import app.ids.ColorRes;
import app.ids.LayoutRes;
import app.ids.ResourceIds;
import app.ids.StringRes;

import theme.ThemeManager;

import java.io.File;
import java.util.List;

import app.storage.StorageAccess;

import app.base.BaseDialog;

public class NewFileDialog extends BaseDialog implements View.OnClickListener {
    private final AlbumNameInputCallback callback;
    private EditText nameInput;
    /**
     * True selects AlbumNameHelper's default path, and false builds the path under storagePath. It
     * starts true and stays true while the storage panel is hidden.
     */
    private boolean useAbsolutePath = true;
    /**
     * Second storage root, set only when the storage panel is shown.
     */
    private String storagePath;
    private ColorImageView internalOption;
    private ColorImageView sdcardOption;

    public NewFileDialog(Context context, AlbumNameInputCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(context).inflate(LayoutRes.dialogNewFile, null);
        View storagePanel = root.findViewById(ResourceIds.storageLayout);

        List paths = FileUtils.getStorageRoots(context);
        // With fewer than two roots, or on API 30+ without all-files access, the panel is hidden
        // and the option views and storagePath stay null. No listeners are attached to the storage
        // items in that case, so onClick never reaches the branches that use them.
        if (paths.size() < 2 || (Build.VERSION.SDK_INT >= 30 && !StorageAccess.hasAllFilesAccess())) {
            storagePanel.setVisibility(View.GONE);
        } else {
            // Root 0 backs the internal row and root 1 backs the SD card row, and each row is
            // labeled with its root's formatted size.
            storagePath = (String) paths.get(1);
            FileUtils.StorageInfo info0 = FileUtils.getStorageInfo((String) paths.get(0));
            FileUtils.StorageInfo info1 = FileUtils.getStorageInfo((String) paths.get(1));

            storagePanel.findViewById(ResourceIds.internalStorageItem).setOnClickListener(this);
            storagePanel.findViewById(ResourceIds.sdCardStorageItem).setOnClickListener(this);

            TextView internalLabel = (TextView) storagePanel.findViewById(ResourceIds.internalStorageText);
            internalOption = (ColorImageView) storagePanel.findViewById(ResourceIds.internalStorageCheck);
            internalLabel.setText(context.getString(StringRes.internalStorageSize, Formatter.formatFileSize(context, info0.size)));
            internalOption.setSelected(true);
            internalOption.setHighlight(true);

            TextView sdcardLabel = (TextView) storagePanel.findViewById(ResourceIds.sdCardStorageText);
            sdcardOption = (ColorImageView) storagePanel.findViewById(ResourceIds.sdCardStorageCheck);
            sdcardOption.setHighlight(false);
            sdcardLabel.setText(context.getString(StringRes.sdCardStorageSize, Formatter.formatFileSize(context, info1.size)));
        }

        nameInput = (EditText) root.findViewById(ResourceIds.nameEdit);
        if (ThemeManager.getInstance().getTheme().isDark()) {
            nameInput.setHighlightColor(nameInput.getResources().getColor(ColorRes.highlightDark));
        } else {
            nameInput.setHighlightColor(nameInput.getResources().getColor(ColorRes.highlightLight));
        }

        nameInput.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int selStart = nameInput.getSelectionStart();
                int selEnd = nameInput.getSelectionEnd();
                // The length filter below allows 121 characters, one past this limit. A character
                // typed at the limit therefore reaches this watcher, which shows the toast before
                // removing it.
                int maxLen = 120;

                // Remove the character just typed once the name exceeds the limit
                if (lastText.length() > maxLen && selStart != 0) {
                    ToastUtils.show(context,
                            context.getString(StringRes.nameTooLong, maxLen));
                    // For example, with 121 characters and the cursor at 121, the range 120 to 121
                    // is deleted, leaving 120. setText re-enters the watcher, which then finds 120
                    // characters and does nothing, and the cursor is moved to the end.
                    s.delete(selStart - 1, selEnd);
                    nameInput.setText(s);
                    nameInput.setSelection(s.length());
                }
            }
        });

        // For the second filter, returning null keeps the inserted text as is. Returning an empty
        // replacement drops the whole insertion, so pasted text with a single invalid character is
        // rejected entirely.
        nameInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(121),
                (source, start, end, dest, dstart, dend) -> {
                    String invalidChars = CountFormatter.findInvalidChars(source.toString());
                    if (invalidChars == null || "".equals(invalidChars)) {
                        return null;
                    }
                    ToastUtils.show(context,
                            String.format(context.getString(StringRes.nameInvalidChars), invalidChars));
                    return "";
                }
        });

        callback.onBindEditText(nameInput);
        root.findViewById(ResourceIds.dialogOk).setOnClickListener(this);
        root.findViewById(ResourceIds.dialogCancel).setOnClickListener(this);
        // Hides the keyboard however the dialog is closed.
        setOnDismissListener(dialog -> KeyboardUtils.hideKeyboard(nameInput, context));
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.dialogOk) {
            if (callback == null) {
                return;
            }
            String newName = nameInput.getText().toString();
            // Checks run in order: a leading dot, then a name that is blank after trimming, then
            // an existing album at the target path. Each failure shows a toast and keeps the
            // dialog open.
            if (newName.startsWith(".")) {
                ToastUtils.show(context, StringRes.nameStartsWithDot);
                return;
            }
            if (TextUtils.isEmpty(newName.trim())) {
                ToastUtils.show(context, StringRes.nameEmpty);
                return;
            }
            String targetPath;
            if (useAbsolutePath) {
                targetPath = AlbumNameHelper.getAlbumFile(newName).getAbsolutePath();
            } else {
                // The name is appended under the second root's album directory, and AlbumHelper
                // then checks this full path for an existing album.
                targetPath = storagePath + StoragePaths.getAlbumRelativePath() + File.separator + newName;
            }
            if (AlbumHelper.hasAlbumPath(targetPath)) {
                ToastUtils.show(context, StringRes.nameExists);
                return;
            }
            // The dialog is not dismissed here. Instead it is handed to onConfirm together with
            // the path.
            callback.onConfirm(this, targetPath);
        } else {
            if (id == ResourceIds.dialogCancel) {
                // Any exception thrown while dismissing is swallowed and the click ends.
                try {
                    dismiss();
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            // The two rows act as a radio pair: selecting one clears the other and sets which path
            // OK will build.
            if (id == ResourceIds.internalStorageItem) {
                internalOption.setSelected(true);
                internalOption.setHighlight(true);
                sdcardOption.setSelected(false);
                sdcardOption.setHighlight(false);
                useAbsolutePath = true;
            } else if (id == ResourceIds.sdCardStorageItem) {
                internalOption.setSelected(false);
                internalOption.setHighlight(false);
                sdcardOption.setSelected(true);
                sdcardOption.setHighlight(true);
                useAbsolutePath = false;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        if (nameInput != null) {
            // Opening the keyboard is posted 150 ms after the dialog is shown. nameInput is null
            // until createView has run, and in that case nothing is posted.
            nameInput.postDelayed(() -> KeyboardUtils.showKeyboard(nameInput, context), 150L);
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}

/*
 * Static entry points for opening the app's dialogs, in three forms. BaseDialog subclasses are
 * built, given their callbacks and shown directly; several of these catch and drop any exception
 * from show. Fragment dialogs are shown through the activity's support fragment manager, tagged
 * with a class name. Alerts go through AlertHelper.Builder, and every builder here starts from
 * createBaseAlert, which applies the theme-dependent background, colors, fonts, buttons and
 * layout; each variant then adds its own content. The public static fields are mutable style
 * values shared by all callers.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import app.album.AlbumHelper;
import app.alert.AlertHelper;
import app.registry.EventRegistry;
import app.base.BaseDialog;
import app.callback.AlbumNameInputCallback;
import app.callback.ActionCallback;
import app.callback.DialogCallback;
import app.callback.GroupPickerCallback;
import app.callback.WallpaperOptionsCallback;
import app.common.ImageActions;
import app.compat.DrawableLoader;
import app.ids.DimenRes;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;
import app.media.ProgressListener;
import app.callback.ChoiceCallback;
import app.permission.PermissionInfo;
import option.SelectOptions;
import app.subtitle.SubtitleCallback;
import theme.Theme;
import theme.ThemeManager;
import theme.ThemeConfig;
import app.util.AppHolder;
import util.DensityUtils;
import app.util.DisplayUtils;
import app.util.FileUtils;
import util.KeyboardUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DialogHelper {
    /**
     * These statics are public and non-final, so a value reassigned by any caller is seen by every
     * later reader in the process.
     */
    public static int minWidth = 80;
    public static int minHeight = 80;
    public static int primaryColor = DrawableIds.primaryColor;
    public static int accentColor = DrawableIds.accentColor;
    public static int darkIcon = DrawableIds.darkIcon;
    public static int lightIcon = DrawableIds.lightIcon;
    public static int positiveTextColor = DrawableIds.positiveTextColor;
    public static int negativeTextColor = DrawableIds.negativeTextColor;
    /**
     * createBaseAlert reads this and darkBackgroundColor at call time to pick the alert background
     * color, so reassigning either changes every later alert.
     */
    public static int noColor = -1;
    public static int darkBackgroundColor = -15526890;
    public static float cornerRadius = 24.0F;
    public static int maxHeightDp = 120;

    /**
     * Any exception from setCallbacks or show is caught and dropped, so a failed show leaves no
     * log and the caller is not told.
     */
    public static void showSelectionDialog(BaseActivity activity, List list, ImageActions.ActionCallback actionCallback, DialogCallback dialogCallback, View.OnClickListener listener) {
        BaseDialog dialog = new SelectionCountDialog(activity, list, listener);
        try {
            dialog.setCallbacks(dialogCallback);
            dialog.show();
        } catch (Exception e) {
        }

    }

    public static void showListenerDialog(BActivity activity, View.OnClickListener listener) {
        // ActionDialog.show returns a fragment dialog, which is then shown through the support
        // fragment manager with ActionDialog's class name as its tag.
        ActionDialog.show(activity, listener).show(activity.getSupportFragmentManager(), ActionDialog.class.getName());
    }

    public static void showSizedDialog(BaseActivity activity, DialogCallback dialogCallback) {
        // Anonymous subclass whose only change is the value returned by getGravity.
        BaseDialog dialog = new SettingPromptDialog(activity) {
            @Override
            protected int getGravity() {
                return 88;
            }
        };
        // Unlike the try-wrapped helpers, exceptions from setCallbacks or show reach the caller
        // here.
        dialog.setCallbacks(dialogCallback);
        dialog.show();

    }

    public static void showMultiChoiceDialog(BaseActivity activity, List list, BaseActivity.OnDoneListener onDoneListener, DialogCallback[] dialogCallbacks, GroupPickerCallback groupPickListener) {
        // the passed list is not used; the dialog shows the current album list
        BaseDialog dialog = new GroupPickerDialog(activity, AlbumHelper.albumList, groupPickListener);
        dialog.setCallbacks(dialogCallbacks);
        dialog.show();
    }

    public static void showClickableDialog(BaseActivity activity, DialogCallback dialogCallback, View.OnClickListener listener) {
        BaseDialog dialog = new ConfirmDialog3(activity, listener);

        try {
            dialog.setCallbacks(dialogCallback);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Starts from the base alert but overrides its layout, title, title color and background. The
     * background drawable is always dialogBackground, whatever the theme, and the background color
     * is noColor.
     */
    public static void showConfirmAlert(BActivity activity, View.OnClickListener listener) {
        AlertHelper.Builder builder = createBaseAlert(activity);
        builder.layoutId = ResourceIdsGroupOne.confirmAlert;
        builder.titleColor = -16777216;
        builder.title = activity.getString(StringRes.confirmAlertTitle);
        builder.backgroundDrawable = DrawableLoader.getDrawable(activity, DrawableIds.dialogBackground);
        builder.backgroundColor = noColor;
        builder.useBackgroundColor = true;
        // The listener gets a null view and runs before EventRegistry is cleared.
        builder.positiveListener = (dialog, which) -> {
            listener.onClick(null);
            EventRegistry.clear();
        };
        AlertHelper.show(activity, builder);
    }

    public static void showFilterDialog(BaseActivity activity, DialogCallback dialogCallback, WallpaperOptionsCallback menuListener) {
        BaseDialog dialog = new ActionMenuDialog(activity, menuListener);
        dialog.setCallbacks(dialogCallback);
        dialog.show();
    }

    public static void showFragmentWithAction(BActivity activity, PermissionInfo actionItem, View.OnClickListener listener, DialogCallback dialogCallback) {
        MessageDialog3 dialog = new MessageDialog3();
        dialog.setMessage(activity.getString(StringRes.actionMessage));
        // The caller's listener gets a null view, and the fragment dismisses itself afterwards.
        dialog.setActionListener(view -> {
            listener.onClick(null);
            dialog.dismiss();
        });
        dialog.setCallbacks(dialogCallback);
        dialog.show(activity.getSupportFragmentManager(), MessageDialog3.class.getName());
    }

    /**
     * Builds the same content as createInflatedAlert, then makes the alert closable neither by
     * Back nor by an outside tap and clears the negative button text, so the listener set on the
     * positive button is the way the user responds.
     */
    public static void showInflatedAlert(Activity activity, DialogInterface.OnClickListener listener) {
        AlertHelper.Builder builder = createBaseAlert(activity);
        builder.contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.twoLineContent, null);
        // Only below API level 33 is the message replaced with preApi33Message; on 33 and above
        // the layout's own text stays.
        if (Build.VERSION.SDK_INT < 33) {
            ((TextView) builder.contentView.findViewById(ResourceIds.contentMessage)).setText(StringRes.preApi33Message);
        }

        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.positiveListener = listener;
        builder.negativeText = null;
        builder.contentPadding = DensityUtils.dp2px(activity, 24.0F);
        // Uses create(...).show() rather than AlertHelper.show, so the dialog is built here and
        // shown at once.
        AlertHelper.create(activity, builder).show();
    }

    /**
     * Same non-cancelable settings as showInflatedAlert, applied to the plain message alert from
     * createDefaultAlert.
     */
    public static void showPlainAlert(Activity activity, DialogInterface.OnClickListener listener) {
        AlertHelper.Builder builder = createDefaultAlert(activity);
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.positiveListener = listener;
        builder.negativeText = null;
        builder.contentPadding = DensityUtils.dp2px(activity, 24.0F);
        AlertHelper.create(activity, builder).show();
    }

    public static void showTipDialog(Context context, ListCallback listCallback) {
        BaseDialog dialog = new LanguageDialog(context, listCallback);
        // A fresh SelectOptions(false) is passed as this dialog's callbacks.
        dialog.setCallbacks(new SelectOptions(false));
        dialog.show();
    }

    public static void showImageInfo(BaseActivity activity, ImageEntity imageEntity) {
        (new SubtitleDialog(activity, imageEntity)).show(activity.getSupportFragmentManager(), SubtitleDialog.class.getName());
    }

    /**
     * The context is cast to BaseActivity to reach its fragment manager, so any other Context
     * throws ClassCastException before the dialog appears.
     */
    public static void showSubtitleDialog(Context context, SubtitleRequest subtitleRequest, ArrayList subtitles, SubtitleCallback subtitleCallback) {
        (new SubtitleDialog2(context, subtitleRequest, subtitles, subtitleCallback)).show(((BaseActivity) context).getSupportFragmentManager(), SubtitleDialog.class.getName());
    }

    public static void showImageDetail(BaseActivity activity, ImageEntity imageEntity) {
        // The single entity is wrapped in an immutable one-element list.
        ImageInfoDialog.newInstance(activity, Collections.singletonList(imageEntity)).show(activity.getSupportFragmentManager(), ImageInfoDialog.class.getName());
    }

    /**
     * The dialog is shown before it is returned, typed as ProgressListener for the caller to
     * drive.
     */
    public static ProgressListener showProgressDialog(BActivity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * A null runnable is allowed: the click then does nothing here.
     */
    public static void showRunnableDialog(BActivity activity, Runnable runnable) {
        (new ActionButtonDialog(activity, view -> {
            if (runnable != null) {
                runnable.run();
            }

        })).show();
    }

    /**
     * Exceptions from setCallbacks or show are dropped, as in showSelectionDialog.
     */
    public static void showNoticeDialog(Context context, DialogCallback dialogCallback) {
        BaseDialog dialog = new ToggleOptionDialog(context);
        try {
            dialog.setCallbacks(dialogCallback);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static int getDialogWidth() {
        // Converts a fixed 10 dp to pixels using the context held by AppHolder.
        return DensityUtils.dp2px(AppHolder.getInstance().getContext(), 10.0F);
    }

    /**
     * Returns the fixed value -2 whatever context is passed.
     */
    public static int getWrapContentHeight(Context context) {
        return -2;
    }

    /**
     * Picks themeIconLight for a light theme and themeIconDark otherwise, loading through the
     * application context.
     */
    public static Drawable getThemeIcon() {
        if (ThemeManager.getInstance().getTheme().isLightTheme()) {
            return DrawableLoader.getDrawable(AppHolder.getInstance().getContext().getApplicationContext(), DrawableIds.themeIconLight);
        } else {
            return DrawableLoader.getDrawable(AppHolder.getInstance().getContext().getApplicationContext(), DrawableIds.themeIconDark);
        }
    }

    /**
     * Loads from DrawableIds directly rather than from the static darkIcon and lightIcon fields,
     * so reassigning those fields does not change what this returns.
     */
    public static Drawable getThemeDrawable(boolean dark) {
        if (dark) {
            return DrawableLoader.getDrawable(AppHolder.getInstance().getContext().getApplicationContext(), DrawableIds.darkIcon);
        } else {
            return DrawableLoader.getDrawable(AppHolder.getInstance().getContext().getApplicationContext(), DrawableIds.lightIcon);
        }
    }

    public static int getDialogMaxHeight() {
        // Takes 80% of the screen height and truncates: a 2341 px screen gives 1872.8, which
        // becomes 1872.
        return (int)(DisplayUtils.getScreenHeight(AppHolder.getInstance().getContext().getApplicationContext()) * 0.8F);
    }

    public static int getWrapContentWidth(Context context) {
        return -2;
    }

    /**
     * Replaces the base alert's message area with the two-line layout and fills its title and
     * message views; the builder's own title stays defaultTitle.
     */
    public static AlertHelper.Builder createTwoLineAlert(Activity activity) {
        AlertHelper.Builder builder = createBaseAlert(activity);
        builder.contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.twoLineContent, null);
        ((TextView) builder.contentView.findViewById(ResourceIds.contentTitle)).setText(StringRes.twoLineAlertTitle);
        ((TextView) builder.contentView.findViewById(ResourceIds.contentMessage)).setText(StringRes.twoLineAlertMessage);
        return builder;
    }

    /**
     * Keeps defaultTitle and only adds a plain text message.
     */
    public static AlertHelper.Builder createTitleAlert(Activity activity) {
        AlertHelper.Builder builder = createBaseAlert(activity);
        builder.message = activity.getString(StringRes.titleAlertMessage);
        return builder;
    }

    /**
     * Same layout as createTwoLineAlert, filled with the messageAlert strings instead.
     */
    public static AlertHelper.Builder createMessageAlert(Activity activity) {
        AlertHelper.Builder builder = createBaseAlert(activity);
        builder.contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.twoLineContent, null);
        ((TextView) builder.contentView.findViewById(ResourceIds.contentTitle)).setText(StringRes.messageAlertTitle);
        ((TextView) builder.contentView.findViewById(ResourceIds.contentMessage)).setText(StringRes.messageAlertText);
        return builder;
    }

    /**
     * Uses the messageAlertTitle string as a plain message, with no custom content view.
     */
    public static AlertHelper.Builder createSimpleAlert(Activity activity) {
        AlertHelper.Builder builder = createBaseAlert(activity);
        builder.message = activity.getString(StringRes.messageAlertTitle);
        return builder;
    }

    /**
     * Each call reads the current theme, so alerts built after a theme change pick up the new
     * colors and backgrounds.
     */
    public static AlertHelper.Builder createBaseAlert(Activity activity) {
        Theme theme = ThemeManager.getInstance().getTheme();
        AlertHelper.Builder builder = AlertHelper.Builder.of(activity, true);
        builder.title = activity.getString(StringRes.defaultTitle);
        // Dark-background themes get the alt drawable and all other themes get dialogBackground.
        builder.backgroundDrawable = DrawableLoader.getDrawable(activity, theme.isDarkBackground() ? DrawableIds.dialogBackgroundAlt : DrawableIds.dialogBackground);
        builder.titleColor = theme.getTextColorPrimary();
        builder.showDivider = false;
        builder.titleTextSize = activity.getResources().getDimension(DimenRes.dialogTitleTextSize);
        builder.titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        builder.showDivider = false;
        builder.cancelable = true;
        builder.showButtonDivider = false;
        // Negative and neutral buttons share one text color and the positive button has its own.
        builder.negativeTextColor = -8552824;
        builder.positiveTextColor = -1;
        builder.neutralTextColor = -8552824;
        builder.messageColor = theme.getTextColorSecondary();
        builder.positiveText = activity.getString(StringRes.positiveButtonText);
        builder.negativeText = activity.getString(StringRes.negativeButtonText);
        // Negative and neutral buttons share buttonBackground, and only the positive button uses
        // positiveButtonBackground.
        builder.negativeButtonBackground = DrawableLoader.getDrawable(activity, DrawableIds.buttonBackground);
        builder.positiveButtonBackground = DrawableLoader.getDrawable(activity, DrawableIds.positiveButtonBackground);
        builder.neutralButtonBackground = DrawableLoader.getDrawable(activity, DrawableIds.buttonBackground);
        builder.buttonMode = 1;
        builder.layoutId = ResourceIdsGroupOne.alertDialog;
        // The theme must be a ThemeConfig for this cast, or a ClassCastException is thrown. Light
        // themes get noColor; others get darkBackgroundColor.
        builder.backgroundColor = ((ThemeConfig) ThemeManager.getInstance().getTheme()).isLightTheme() ? noColor : darkBackgroundColor;
        builder.useBackgroundColor = true;
        return builder;
    }

    /**
     * Used by ConfirmDialogProvider, which then replaces the content view this sets.
     */
    public static AlertHelper.Builder createInflatedAlert(Activity activity) {
        AlertHelper.Builder builder = createBaseAlert(activity);
        builder.contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.twoLineContent, null);
        if (Build.VERSION.SDK_INT < 33) {
            ((TextView) builder.contentView.findViewById(ResourceIds.contentMessage)).setText(StringRes.preApi33Message);
        }

        return builder;
    }

    public static AlertHelper.Builder createDefaultAlert(Activity activity) {
        AlertHelper.Builder builder = createBaseAlert(activity);
        builder.message = activity.getString(StringRes.defaultTitle);
        // The message that ends up set is defaultMessage; the title stays defaultTitle from
        // createBaseAlert.
        builder.message = activity.getString(StringRes.defaultMessage);
        return builder;
    }

    public static void openPrivacyPage(BaseActivity activity) {
        try {
            // A failure to start the activity, such as ActivityNotFoundException, is printed and
            // not rethrown.
            activity.startActivity(new Intent(activity, PrivacyActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showOptionsDialog(BaseActivity activity, DialogCallback dialogCallback, ActionCallback choiceListener) {
        // Exceptions from setCallbacks or show reach the caller.
        BaseDialog dialog = new ActionChoiceDialog(activity, choiceListener);
        dialog.setCallbacks(dialogCallback);
        dialog.show();
    }

    public static void showCountDialog(Context context, int gridNum, DialogCallback dialogCallback) {
        // gridNum goes straight to the dialog; exceptions from showing it are dropped.
        BaseDialog dialog = new GridCountDialog(context, gridNum);
        try {
            dialog.setCallbacks(dialogCallback);
            dialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * cancelable controls both Back and outside-touch dismissal, and hideNegative goes to MessageDialog's
     * constructor. Failures in show are printed, not rethrown.
     */
    public static void showTextConfirm(BaseActivity activity, String title, String message, boolean cancelable, boolean hideNegative, View.OnClickListener listener) {
        BaseDialog dialog = new MessageDialog(activity, title, message, hideNegative, listener);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showEmptyDialog(Context context, DialogCallback dialogCallback) {
        // Exceptions from setCallbacks or show are dropped.
        BaseDialog dialog = new SelectModeDialog(context);
        try {
            dialog.setCallbacks(dialogCallback);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static void showListPicker(BaseActivity activity, List list, ImageActions.ActionCallback actionCallback, DialogCallback dialogCallback, View.OnClickListener listener) {
        // Exceptions from setCallbacks or show are dropped, as in showSelectionDialog.
        BaseDialog dialog = new ConfirmCountDialog(activity, list, listener);

        try {
            dialog.setCallbacks(dialogCallback);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static void showListPickerAlias(BaseActivity activity, List list, ImageActions.ActionCallback actionCallback, DialogCallback dialogCallback, View.OnClickListener listener) {
        // Delegates with the same arguments, so both names behave identically.
        showListPicker(activity, list, actionCallback, dialogCallback, listener);
    }

    public static void showModeDialog(BActivity activity, DialogCallback dialogCallback, ChoiceCallback modeListener) {
        // Exceptions from setCallbacks or show reach the caller.
        BaseDialog dialog = new ChoiceDialog(activity, modeListener);
        dialog.setCallbacks(dialogCallback);
        dialog.show();
    }

    /**
     * The field is prefilled with the file name without its extension, fully selected so typing
     * replaces it. The hint depends on whether the entity is a video, and the keyboard opens.
     */
    public static void showRenameDialog(final BaseActivity activity, final ImageEntity entity, final DialogCallback callback, final ImageActions.ActionCallback actionCallback) {
        final TextInputDialog textDialog = new TextInputDialog(activity, new AlbumNameInputCallback() {
            @Override
            public void onConfirm(Dialog dialog, String name) {
                // A blank or whitespace-only name shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(name.trim())) {
                    ToastUtils.show(activity, activity.getString(StringRes.emptyNameToast));
                } else if (ImageActions.renameImage(activity, entity, name, callback, actionCallback)) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onBindEditText(EditText editText) {
                editText.setText(FileUtils.getNameWithoutExtension(entity.getPath()));
                editText.selectAll();
                editText.setHint(!entity.isVideo() ? StringRes.imageNameHint : StringRes.videoNameHint);
                KeyboardUtils.showKeyboard(editText, activity);
            }
        });
        // The same callback goes both to renameImage and to the dialog's own callbacks.
        textDialog.setCallbacks(callback);
        textDialog.show();
    }

    /**
     * Same flow as showRenameDialog, except renameImage gets a null callback and no dialog
     * callbacks are set.
     */
    public static void showRenameDialogQuick(final BaseActivity activity, final ImageEntity entity, final ImageActions.ActionCallback actionCallback) {
        TextInputDialog textDialog = new TextInputDialog(activity, new AlbumNameInputCallback() {
            @Override
            public void onConfirm(Dialog dialog, String name) {
                if (TextUtils.isEmpty(name.trim())) {
                    ToastUtils.show(activity, activity.getString(StringRes.emptyNameToast));
                } else if (ImageActions.renameImage(activity, entity, name, null, actionCallback)) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onBindEditText(EditText editText) {
                editText.setText(FileUtils.getNameWithoutExtension(entity.getPath()));
                editText.selectAll();
                editText.setHint(!entity.isVideo() ? StringRes.imageNameHint : StringRes.videoNameHint);
                KeyboardUtils.showKeyboard(editText, activity);
            }
        });
        textDialog.show();
    }
}

package app.feedback;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.ids.StringRes;
import app.preference.PreferenceStore;

/**
 * Asks whether the user enjoys the app. Each call counts a request; the prompt shows once, on the
 * third request, so a new user is not asked at once and nobody is asked twice.
 */
public final class FeedbackDialog {
    private FeedbackDialog() {
    }

    public static void show(Activity activity, FeedbackDialogBuilder builder) {
        PreferenceStore preferences = new PreferenceStore("feedback_preference");
        int requests = preferences.getInt("feedback_requests", 0) + 1;
        preferences.putInt("feedback_requests", requests);
        if (requests != 3) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(StringRes.feedbackPromptTitle)
                .setMessage(StringRes.feedbackPromptMessage)
                .setCancelable(builder.cancelable)
                .setPositiveButton(StringRes.feedbackPromptRate, (dialog, which) -> builder.listener.onOptionSelected(0))
                .setNegativeButton(StringRes.feedbackPromptReport, (dialog, which) -> builder.listener.onOptionSelected(1))
                .show();
    }
}

package app.consent;

import android.app.Activity;

import app.preference.PreferenceStore;

/**
 * Stands in for the consent library (Google's user messaging platform). It reaches no consent
 * server: no region needs a consent form here, so privacy options are never required and there is
 * no form to show. The user's personalised-ads choice is kept on the device.
 */
public class ConsentManager {
    private static final ConsentManager instance = new ConsentManager();
    private final PreferenceStore preferences = new PreferenceStore("consent_preference");

    public static ConsentManager getInstance() {
        return instance;
    }

    public boolean isPersonalizedAds() {
        return preferences.getBoolean("personalized_ads", true);
    }

    public void setPersonalizedAds(boolean personalized) {
        preferences.putBoolean("personalized_ads", personalized);
    }

    public void checkPrivacyOptions(Activity activity, Callback callback) {
        callback.onResult(new Result(false));
    }

    /** No consent form exists to show (see checkPrivacyOptions). */
    public void showPrivacyOptions(Activity activity) {
    }

    public interface Callback {
        void onResult(Result result);
    }

    public static class Result {
        private final boolean required;

        Result(boolean required) {
            this.required = required;
        }

        public boolean isRequired() {
            return required;
        }
    }
}

/*
 * A preference store named billing_preference, shared through one lazily created instance guarded
 * by double-checked locking. BillingGate keeps its counters and timestamps here.
 */
package app.common;

import app.preference.PreferenceStore;

public class BillingPreference extends PreferenceStore {
    private static BillingPreference instance;

    public BillingPreference() {
        super("billing_preference");
    }

    public static BillingPreference getInstance() {
        if (instance == null) {
            synchronized (BillingPreference.class) {
                if (instance == null) {
                    instance = new BillingPreference();
                }
            }
        }

        return instance;
    }
}

package feedback;

import android.view.HapticFeedbackConstants;
import android.view.View;

/** A short vibration tick for a tapped control, as the system's touch feedback setting allows. */
public final class HapticFeedback {
    private static final HapticFeedback instance = new HapticFeedback();

    public static HapticFeedback getInstance() {
        return instance;
    }

    public void perform(View view) {
        if (view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }
}

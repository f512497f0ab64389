package app.feedback;

/** What the feedback prompt does: whether it can be cancelled, and who hears the chosen option. */
public class FeedbackDialogBuilder {
    boolean cancelable;
    OptionListener listener;

    public FeedbackDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public FeedbackDialogBuilder setOnOptionSelected(OptionListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OptionListener {
        /** 0: the user likes the app (rate it); 1: the user has something to report. */
        void onOptionSelected(int option);
    }
}

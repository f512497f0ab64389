package inset;

/** Told the height in px of the system bar inset whenever the window's insets change. */
public interface InsetListener {
    void onInsetChanged(int inset);
}

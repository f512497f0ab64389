package callback;

/** A panel shown over an editor's menu that is told when back (or its own back button) closes it. */
public interface OnBackPressedListener {
    void onBackPressed();
}

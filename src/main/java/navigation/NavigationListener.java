package navigation;

/** A tap on the item at this position of a NavigationLayout. */
public interface NavigationListener {
    void onNavigationSelected(int position);

    /** The navigation was left without a choice; most listeners need not know. */
    default void onCancel() {
    }
}

package navigation;

/** A tap on the item at this position of a NavigationLayout. */
public interface NavigationListener {
    void onNavigationSelected(int position);
}

package app.menu;

/** A divider line between groups of menu entries; it has no title and takes no clicks. */
public class CommonMenuItems extends MenuItemFactory {
    private CommonMenuItems() {
        super(0, 0, 0);
        setEnabled(false);
    }

    public static CommonMenuItems divider() {
        return new CommonMenuItems();
    }
}

package app.menu;

/** An entry of the options menu: an icon, its pressed/selected variant and a title. */
public class MenuItemFactory extends MenuItem2 {
    private final int secondaryIconRes;

    protected MenuItemFactory(int iconRes, int secondaryIconRes, int titleId) {
        super(titleId, iconRes, titleId, false);
        this.secondaryIconRes = secondaryIconRes;
    }

    public static MenuItemFactory create(int iconRes, int secondaryIconRes, int titleId) {
        return new MenuItemFactory(iconRes, secondaryIconRes, titleId);
    }

    public int getSecondaryIconRes() {
        return secondaryIconRes;
    }
}

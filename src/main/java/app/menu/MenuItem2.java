package app.menu;

/**
 * One entry of a popup menu: a title string resource, an optional icon, an enabled flag and an
 * expandable flag (the entry opens a sub-menu and shows an arrow). Its id is the title id unless
 * given apart (as DefaultMenuItems does for its cover entries).
 */
public class MenuItem2 {
    private final int id;
    private final int titleId;
    private final int iconRes;
    private final boolean expandable;
    private boolean enabled = true;
    private String text;

    protected MenuItem2(int id, int iconRes, int titleId, boolean expandable) {
        this.id = id;
        this.iconRes = iconRes;
        this.titleId = titleId;
        this.expandable = expandable;
    }

    public static MenuItem2 create(int titleId) {
        return new MenuItem2(titleId, 0, titleId, false);
    }

    public static MenuItem2 create(int iconRes, int titleId) {
        return new MenuItem2(titleId, iconRes, titleId, false);
    }

    /** An entry that opens a sub-menu. */
    public static MenuItem2 createExpandable(int titleId) {
        return new MenuItem2(titleId, 0, titleId, true);
    }

    public int getId() {
        return id;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getIconRes() {
        return iconRes;
    }

    /** Literal text shown instead of the title resource; null for entries built from resources. */
    public String getText() {
        return text;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

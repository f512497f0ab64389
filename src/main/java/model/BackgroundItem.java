package model;

/** A menu or tab entry: its type (what it does), icon and title. */
public class BackgroundItem {
    private final int type;
    private final int iconId;
    private final int nameId;

    public BackgroundItem(int type, int iconId, int nameId) {
        this.type = type;
        this.iconId = iconId;
        this.nameId = nameId;
    }

    public int getType() {
        return type;
    }

    public int getIconId() {
        return iconId;
    }

    public int getNameId() {
        return nameId;
    }
}

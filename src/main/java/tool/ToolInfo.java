package tool;

/** A filter group: its name, its letter and icon, and the colour that marks its filters. */
public class ToolInfo {
    private final int name;
    private final String letter;
    private final int icon;
    private final int color;

    public ToolInfo(int name, String letter, int icon, int color) {
        this.name = name;
        this.letter = letter;
        this.icon = icon;
        this.color = color;
    }

    public int getName() {
        return name;
    }

    public String getLetter() {
        return letter;
    }

    public int getIcon() {
        return icon;
    }

    public int getColor() {
        return color;
    }
}

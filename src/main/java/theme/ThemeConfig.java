package theme;

public class ThemeConfig implements Theme {
    private final int themeColor;
    private final boolean dark;

    public ThemeConfig(int themeColor, boolean dark) {
        this.themeColor = themeColor;
        this.dark = dark;
    }

    @Override
    public boolean isDark() {
        return dark;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }
}

package app.event;

/** Carries no data; create returns a new instance each time. */
public class SettingChangedEvent {
    private SettingChangedEvent() {
    }

    public static SettingChangedEvent create() {
        return new SettingChangedEvent();
    }
}

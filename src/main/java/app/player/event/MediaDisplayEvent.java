package app.player.event;

/**
 * Posted when playback gets a new place to show in: type 1 is the full-screen player screen,
 * 0 is inline (without that screen).
 */
public class MediaDisplayEvent {
    private final DisplayInfo displayInfo;

    private MediaDisplayEvent(int type) {
        this.displayInfo = new DisplayInfo(type);
    }

    public static MediaDisplayEvent create(int type) {
        return new MediaDisplayEvent(type);
    }

    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public static class DisplayInfo {
        private final int type;

        DisplayInfo(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}

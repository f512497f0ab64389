package clean;

/** Posted when a cleanup screen hands back its result; type names the cleanup (main screen card). */
public class CleanResultEvent {
    private final int type;

    public CleanResultEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

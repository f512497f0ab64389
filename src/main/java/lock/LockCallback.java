package lock;

/** What a LockView reports to its screen. */
public interface LockCallback {
    /** The stored password (or a fingerprint) was accepted. */
    void onUnlocked();

    /** A new password was typed twice the same and saved. */
    void onPasswordSet();
}

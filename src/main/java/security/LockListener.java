package security;

/** Input of a number lock keypad (NumberLockView). */
public interface LockListener {
    /** The number of digits typed so far changed (0..4). */
    void onPasswordChanged(int length);

    /** The first digit was typed, so an error hint from an earlier attempt can go. */
    void updateHint();

    /** Four digits were typed; the keypad takes no input until re-enabled. */
    void onPasswordEntered(String password);
}

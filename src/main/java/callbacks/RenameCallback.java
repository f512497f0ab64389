package callbacks;

/**
 * Told the new name once a rename has been stored.
 */
public interface RenameCallback {
    void onSuccess(String name);
}

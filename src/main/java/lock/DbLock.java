package lock;

/** The lock the app wall's database singletons are created under. */
public final class DbLock {
    private DbLock() {
    }
}

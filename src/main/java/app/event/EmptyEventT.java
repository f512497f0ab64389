/*
 * Carries no data; the private constructor means instances come only from create(), a new one per
 * call.
 */
package app.event;

public class EmptyEventT {
    private EmptyEventT() {
    }

    public static EmptyEventT create() {
        return new EmptyEventT();
    }
}

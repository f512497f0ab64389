/*
 * A marker object with no fields; the private constructor leaves create() as the only way to make
 * one.
 */
package app.event;

public class EmptyEventS {
    private EmptyEventS() {
    }

    public static EmptyEventS create() {
        return new EmptyEventS();
    }
}

/*
 * Carries no fields; create() returns a new instance each call and is the only constructor path.
 */
package app.event;

public class ResumeEvent {
    private ResumeEvent() {
    }

    public static ResumeEvent create() {
        return new ResumeEvent();
    }
}

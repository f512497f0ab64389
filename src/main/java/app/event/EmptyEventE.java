package app.event;

/** Carries no data; create returns a new instance each time. */
public class EmptyEventE {
    private EmptyEventE() {
    }

    public static EmptyEventE create() {
        return new EmptyEventE();
    }
}

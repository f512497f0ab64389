package app.event;

/** Carries no data: posting one tells subscribers the thing it names happened. */
public class UnlockPrivateEvent {
}

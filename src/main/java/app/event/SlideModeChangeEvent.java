package app.event;

/** Posted when the reverse display order changes: lists reload in the new order. Carries no data. */
public class SlideModeChangeEvent {
}

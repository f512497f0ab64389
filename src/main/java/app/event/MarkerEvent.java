/*
 * Empty event type with only the default public constructor and no fields.
 */
package app.event;

public class MarkerEvent {
}

package app.billing;

/** Posted after each billing callback, so screens can update what depends on the purchase state. */
public class BillingChangeEvent {
}

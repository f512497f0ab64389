/*
 * No data inside; instances come only from create(), because the constructor is private.
 */
package app.event;

public class SdLogoChangeEvent {
    private SdLogoChangeEvent() {
    }

    public static SdLogoChangeEvent create() {
        return new SdLogoChangeEvent();
    }
}

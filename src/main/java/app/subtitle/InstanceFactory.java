/*
 * A static method returns a new instance; the class holds no state.
 */
package app.subtitle;

public class InstanceFactory {

    public static InstanceFactory create() {
        return new InstanceFactory();
    }
}

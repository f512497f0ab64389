/*
 * Provides the fixed feedback email address returned by getEmail.
 */
package app.album;

public abstract class ContactInfo {
    public static String getEmail() {
        return "feedback@mail.example";
    }
}

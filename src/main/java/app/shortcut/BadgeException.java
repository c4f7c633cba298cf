package app.shortcut;

/**
 * Thrown when no launcher receives a badge update.
 */
public class BadgeException extends Exception {

    public BadgeException(String message) {
        super(message);
    }
}

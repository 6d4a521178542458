/*
 * Checked exception that carries only a message, with no cause or extra fields.
 */
package ui;

public class ActivityStartException extends Exception {
    public ActivityStartException(String message) {
        super(message);
    }
}

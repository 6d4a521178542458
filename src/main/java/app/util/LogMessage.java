package app.util;

/**
 * Starts the log lines that are built up with append.
 */
public class LogMessage {

    public static StringBuilder begin(String text) {
        return new StringBuilder(text);
    }
}

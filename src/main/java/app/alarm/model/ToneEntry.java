/*
 * Pairs a tone's display title with its URI string.
 */
package app.alarm.model;

public class ToneEntry {
    public String title;
    public String uri;

    public ToneEntry(String uri, String title) {
        this.uri = uri;
        this.title = title;
    }
}

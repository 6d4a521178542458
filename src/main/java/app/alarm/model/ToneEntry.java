package app.alarm.model;

public class ToneEntry {
    public String uri;
    public String title;

    /**
     * Arguments come as title then uri, the reverse of field order.
     */
    public ToneEntry(String t, String u) {
        this.title = t;
        this.uri = u;
    }
}

package app.report.event;

/**
 * An id of 0 means the insert returned -1 or no cache existed.
 */
public class EventRecord {

    public long id;
    public String content;

    public EventRecord(long id, String content) {
        this.id = id;
        this.content = content;
    }

}

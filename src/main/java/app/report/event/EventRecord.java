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

    /**
     * Two records with the same database id are the same event, so a row read back from the
     * cache is not queued a second time; records without an id are equal only to themselves.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof EventRecord && id != 0 && ((EventRecord) o).id == id);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

}

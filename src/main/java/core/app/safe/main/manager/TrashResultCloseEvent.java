package core.app.safe.main.manager;

/**
 * Posted on EventBus when a new junk scan page opens: the junk result page still open closes.
 */
public class TrashResultCloseEvent {
}

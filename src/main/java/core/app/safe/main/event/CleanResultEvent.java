package core.app.safe.main.event;

/**
 * Posted when a clean has finished and its result page may load its ad.
 */
public class CleanResultEvent {
}

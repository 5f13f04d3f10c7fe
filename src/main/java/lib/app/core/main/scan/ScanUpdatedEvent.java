package lib.app.core.main.scan;

/**
 * Posted when the list of risky files found by a scan has changed.
 */
public class ScanUpdatedEvent {
}

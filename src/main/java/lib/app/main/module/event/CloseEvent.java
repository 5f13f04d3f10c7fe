package lib.app.main.module.event;

/**
 * Asks the open scan-and-list screens to finish.
 */
public class CloseEvent {
}

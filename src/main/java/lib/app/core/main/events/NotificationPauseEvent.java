package lib.app.core.main.events;

/**
 * Posted when the stored-notification list is left without cleaning.
 */
public class NotificationPauseEvent {
}

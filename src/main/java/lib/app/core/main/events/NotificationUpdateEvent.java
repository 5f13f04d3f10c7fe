package lib.app.core.main.events;

/**
 * Posted by the notification listener after it intercepted and stored a notification.
 */
public class NotificationUpdateEvent {
}

package lib.app.core.main.events;

/**
 * Posted when the app is being left for good; open screens may close themselves.
 */
public class AppExitEvent {
}

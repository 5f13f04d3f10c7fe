package app.security.android.core.event;

/**
 * Posted (sticky) when the accessibility service finished stopping background apps.
 */
public class ServiceCleanEvent {
}

package app.main.android.core.event;

/**
 * Posted when the signed-in user or their VIP state changed, so screens reload it.
 */
public class UserLoginEvent {
}

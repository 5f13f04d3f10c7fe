package app.data;

/**
 * Posted (sticky) when the stored user level gains a subscription; the home screen then reads the
 * level back from UserLevelManager.
 */
public class UserLevelEvent {
}

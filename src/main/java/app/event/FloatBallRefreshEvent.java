package app.event;

/**
 * Posted when the floating-ball settings change; KeepLiveService then shows, hides or refreshes the ball.
 */
public class FloatBallRefreshEvent {
}

package app.ads.events;

/**
 * Posted on the app's event bus when an interstitial shown from the Boost screens is closed or
 * fails to show, so the waiting screen can move on.
 */
public class BoostAdFromHandler {
}

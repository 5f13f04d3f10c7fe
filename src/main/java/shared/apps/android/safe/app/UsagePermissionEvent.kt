package shared.apps.android.safe.app

/**
 * Posted on the event bus once usage-access permission has been granted from the game booster.
 */
class UsagePermissionEvent

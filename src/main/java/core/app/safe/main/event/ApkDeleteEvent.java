package core.app.safe.main.event;

/**
 * Posted after APK files were deleted.
 */
public class ApkDeleteEvent {
}

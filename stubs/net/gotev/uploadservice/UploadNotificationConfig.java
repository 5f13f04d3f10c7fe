package net.gotev.uploadservice;

/**
 * Stand-in for the Android Upload Service library: notification settings (no notification is
 * shown by the stand-in).
 */
public class UploadNotificationConfig {
}

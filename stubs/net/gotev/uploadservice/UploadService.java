package net.gotev.uploadservice;

/**
 * Stand-in for the Android Upload Service library (net.gotev:uploadservice 3.x, not served by
 * Maven Central): the two static settings callers write.
 */
public class UploadService {
    public static String NAMESPACE = "net.gotev";
    public static HttpStack HTTP_STACK;
}

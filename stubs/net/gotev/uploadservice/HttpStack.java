package net.gotev.uploadservice;

/**
 * Stand-in for the Android Upload Service library: the HTTP client uploads go through.
 */
public interface HttpStack {
}

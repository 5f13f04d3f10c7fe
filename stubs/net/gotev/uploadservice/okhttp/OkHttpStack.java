// Stand-in for the upload service library 3.x (not served): uploads through the given OkHttp client.
package net.gotev.uploadservice.okhttp;

import net.gotev.uploadservice.HttpStack;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the Android Upload Service library: uploads through the given OkHttp client.
 */
public class OkHttpStack implements HttpStack {
    public final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }
}

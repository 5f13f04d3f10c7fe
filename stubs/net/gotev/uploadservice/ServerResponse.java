package net.gotev.uploadservice;

/**
 * Stand-in for the Android Upload Service library: the server's status code and body.
 */
public class ServerResponse {
    private final int httpCode;
    private final byte[] body;

    public ServerResponse(int httpCode, byte[] body) {
        this.httpCode = httpCode;
        this.body = body;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getBodyAsString() {
        return new String(body);
    }
}

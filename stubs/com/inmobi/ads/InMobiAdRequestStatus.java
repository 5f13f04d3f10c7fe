package com.inmobi.ads;

/**
 * Stand-in for the InMobi ads SDK: outcome of a request.
 */
public class InMobiAdRequestStatus {
    /**
     * Only five codes here; the InMobi SDK's enum has more.
     */
    public enum StatusCode {
        NO_ERROR, NETWORK_UNREACHABLE, NO_FILL, REQUEST_INVALID, INTERNAL_ERROR
    }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}

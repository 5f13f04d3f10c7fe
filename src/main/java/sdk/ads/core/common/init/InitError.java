package sdk.ads.core.common.init;

/**
 * Why an ad platform failed to initialise: the platform's code (0 when it gave none) and message.
 */
public class InitError {
    private final int code;
    private final String message;

    private InitError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static InitError create(int code, String message) {
        return new InitError(code, message);
    }

    public static InitError create(String message) {
        return new InitError(0, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "InitError{code=" + code + ", message='" + message + "'}";
    }
}

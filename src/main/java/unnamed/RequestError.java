/*
 * Holds one fixed message for the user; BaseFragment's default handler shows it as a toast.
 */
package unnamed;

/**
 * A request that got no answer from the server (no connection, time-out).
 */
public class RequestError {

    private final String message;

    public RequestError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

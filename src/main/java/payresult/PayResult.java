package payresult;

/**
 * Outcome a payment app hands back: whether it was paid and the message to show.
 */
public class PayResult {
    private final boolean success;
    private final String message;

    public PayResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

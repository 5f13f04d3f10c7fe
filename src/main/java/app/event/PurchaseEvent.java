package app.event;

/**
 * Posted after a purchase; result is the outcome, such as "success".
 */
public class PurchaseEvent {

    private final String result;

    public PurchaseEvent(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}

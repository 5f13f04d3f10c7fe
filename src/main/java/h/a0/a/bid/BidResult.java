/*
 * Holds one bid: its price, currency, payload, validity flag, status and optional extras, plus the
 * handler that is told whether the bid won or lost. Only the extras map is guarded by the lock.
 * The map is created on the first putExtra, so getExtra returns null until then.
 */
package h.a0.a.bid;

import java.util.HashMap;
import java.util.Map;

public class BidResult {
    public final Object lock = new Object();
    public double price;
    public String currency;
    public String payload;
    public boolean valid;
    public Map<String, Object> extras;
    public BidEventHandler handler;
    public String status;

    public BidResult(double price, String currency, String payload, BidEventHandler handler) {
        this.price = price;
        this.currency = currency;
        this.payload = payload;
        this.handler = handler;
    }

    public void putExtra(String key, Object value) {
        synchronized (lock) {
            if (extras == null) {
                extras = new HashMap<>();
            }
            extras.put(key, value);
        }
    }

    public String getCurrency() {
        return currency;
    }

    public double getPrice() {
        return price;
    }

    public String getPayload() {
        return payload;
    }

    public boolean isValid() {
        return valid;
    }

    public Object getExtra(String key) {
        synchronized (lock) {
            if (extras == null) {
                return null;
            }
            return extras.get(key);
        }
    }

    public BidEventHandler getHandler() {
        return handler;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /** No price and no payload: the entry is loaded without a bid. */
    public boolean isEmpty() {
        // Example: price 0 with no payload counts as empty, while a price of 0.5 or any non-empty
        // payload does not.
        return price <= 0 && (payload == null || payload.isEmpty());
    }

    public String getStatus() {
        return status;
    }
}

/*
 * Plain holder pairing a double amount and unit with a count.
 */
package app.storage.model;

public class Measurement {
    public double amount;
    public String unit;
    public long count;
}

/*
 * Plain holder of three public long values with no behaviour.
 */
package app.storage.model;

public class LongTriple {
    public long first;
    public long second;
    public long third;
}

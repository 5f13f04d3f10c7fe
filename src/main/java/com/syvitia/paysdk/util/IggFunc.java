/*
 * Supplies a value on demand, with no arguments.
 */
package com.syvitia.paysdk.util;

public interface IggFunc<T> {
    T get();
}

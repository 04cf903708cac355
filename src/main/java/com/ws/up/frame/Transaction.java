/*
 * A success value, and a listener that is told each item's result and info.
 */
package com.ws.up.frame;

public class Transaction {
    public static final int SUCCESS = 0;

    public interface Listener<T> {
        void TransProcessed(T item, int result, String info);
    }
}

package com.quamevio.quamevio.interfaces;

/**
 * A single-method callback that hands a result back to its caller.
 */
public interface Callback<T> {
    void call(T result);
}

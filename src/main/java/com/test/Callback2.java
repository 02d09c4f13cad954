package com.test;

/**
 * Callers are told of two events, opening and closing.
 */
public interface Callback2 {
    void onOpened();
    void onClosed();
}

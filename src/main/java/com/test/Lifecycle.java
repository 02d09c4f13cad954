package com.test;

/**
 * Start and end of a presenter's life; its screen calls start() once its views are bound and
 * destroy() before they are unbound.
 */
public interface Lifecycle {
    void start();

    /**
     * The views are unbound right after this call, so nothing may use them afterwards.
     */
    void destroy();
}

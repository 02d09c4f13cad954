/*
 * Receives a load state plus any extra values for the event.
 */
package com.test.Utils;

public interface EventCallback {

    void onEvent(AppUtils.LoadState loadState, Object... args);
}

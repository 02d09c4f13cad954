/*
 * Receives a load state and a result object whose type each caller decides.
 */
package com.test.Utils;

public interface ResultCallback {
    void onResult(AppUtils.LoadState state, Object res);
}

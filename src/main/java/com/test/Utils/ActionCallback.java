package com.test.Utils;

/**
 * A callback for the result of an action. onSuccess/onFailure report the outcome of a task or
 * hand back the chosen data (selected photos, saved options, a removed path); onPositive/onNegative
 * report which button of a confirmation dialog was pressed. Each side implements what it needs.
 */
public interface ActionCallback {

    /**
     * Every method defaults to a no-op, so an implementation overrides only the outcomes it
     * handles. The args depend on the caller.
     */
    default void onSuccess(Object... args) {
    }

    default void onFailure(Object... args) {
    }

    default void onPositive(Object... args) {
    }

    default void onNegative(Object... args) {
    }
}

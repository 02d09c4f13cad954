/*
 * Holds one global flag, which stays false until other code sets it.
 */
package com.test.Utils;

public class DebugSettings {
    public static boolean enabled;
}

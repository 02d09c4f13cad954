/*
 * Holds a shared, mutable default limit that starts at one.
 */
package com.test.Utils;

public class DefaultConfig {

    public static int defaultLimit = 1;

}

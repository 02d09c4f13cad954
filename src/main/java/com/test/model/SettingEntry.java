package com.test.model;

/**
 * Read-only value paired with an enabled flag; this class never assigns either field.
 */
public class SettingEntry {
    private String value;
    private boolean enabled;

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

package com.test.model;

/**
 * Read-only value paired with an enabled flag, both given to the constructor.
 */
public class SettingEntry {
    private String value;
    private boolean enabled;

    public SettingEntry(String value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

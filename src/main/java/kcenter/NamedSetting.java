/*
 * Plain holder for a setting's name, value and enabled flag.
 */
package kcenter;

public final class NamedSetting {
    String name;
    String value;
    Boolean enabled;

    public NamedSetting(String name, String value, Boolean enabled) {
        this.name = name;
        this.value = value;
        this.enabled = enabled;
    }
}

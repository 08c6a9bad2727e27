/* Stand-in of a game profile property, for running the plug-in outside a server. */
package com.mojang.authlib.properties;

/** A named value of a profile, such as its textures. */
public final class Property {
    private final String value;

    public Property(String name, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

/* Stand-in of the game profile that a player head carries, for running the plug-in outside a server. */
package com.mojang.authlib;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** A profile's id, name and properties, such as its textures. */
public final class GameProfile {
    private final UUID id;
    private final String name;
    private final Map<Object, Object> properties = new LinkedHashMap<>();

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<Object, Object> getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GameProfile && id.equals(((GameProfile) other).id) && Objects.equals(name, ((GameProfile) other).name);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

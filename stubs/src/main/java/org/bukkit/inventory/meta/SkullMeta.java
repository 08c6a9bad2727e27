/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.inventory.meta;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.ArrayList;
import java.util.List;

/** The meta of a player head; "profile" holds the game profile that gives the head its owner and texture. */
public class SkullMeta extends ItemMeta {
    private GameProfile profile;

    @Override
    protected List<Object> state() {
        List<Object> state = new ArrayList<>(super.state());
        state.add(profile);
        return state;
    }

    @Override
    public String toString() {
        if (profile == null) {
            return super.toString();
        }
        Object texture = profile.getProperties().get("textures");
        return super.toString() + " head=" + profile.getName()
                + (texture instanceof Property ? " texture=" + ((Property) texture).getValue() : "");
    }
}

/* Stand-in of the HeadDatabase plug-in's API, for running the plug-in outside a server. */
package me.arcaniax.hdb.api;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/** Makes the head for a database id: a player head whose profile is named after the id. */
public final class HeadDatabaseAPI {
    public ItemStack getItemHead(String id) throws ReflectiveOperationException {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        Field profile = SkullMeta.class.getDeclaredField("profile");
        profile.setAccessible(true);
        profile.set(meta, new GameProfile(UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)), "hdb-" + id));
        head.setItemMeta(meta);
        return head;
    }
}

/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

/** An online player; what reaches the player is printed with the player's name in front. */
public class Player implements OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Location location = new Location(new World("world"), 0, 64, 0);
    private final Spigot spigot = new Spigot();
    private boolean sneaking;

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOp() {
        return op;
    }

    /** An operator has every permission, anyone else only those granted. */
    @Override
    public boolean hasPermission(String permission) {
        // Bukkit instead uses each permission's default, so a non-operator also gets permissions
        // defaulting to true, and an operator lacks those defaulting to false unless granted.
        return op || permissions.contains(permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade and stay times are ignored here, unlike Bukkit, where they time the title on
        // screen.
        Bukkit.getServer().print("[" + name + " title] " + title + " | " + subtitle);
    }

    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        Bukkit.getServer().print("[" + name + " effect] " + effect);
        return true;
    }

    public Spigot spigot() {
        return spigot;
    }

    /** Messages made of chat components. */
    public final class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent component) {
            String where = type == ChatMessageType.ACTION_BAR ? " action bar" : "";
            Bukkit.getServer().print("[" + name + where + "] " + component.toPlainText());
        }
    }
}

/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.command;

/** A named command. */
public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}

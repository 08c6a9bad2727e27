/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.configuration;

/** The text is not a valid configuration. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}

/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.persistence;

/** The kind of value stored under a key; get and has match a value only of the same kind. */
public final class PersistentDataType<P, C> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<C> type;

    private PersistentDataType(Class<C> type) {
        this.type = type;
    }

    boolean holds(Object value) {
        return type.isInstance(value);
    }

    C cast(Object value) {
        return holds(value) ? type.cast(value) : null;
    }
}

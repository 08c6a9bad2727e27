/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.potion;

/** An effect of a type, lasting a number of ticks at a 0-based amplifier. */
public final class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    @Override
    public String toString() {
        return type + " amplifier " + amplifier + " for " + duration + " ticks";
    }
}

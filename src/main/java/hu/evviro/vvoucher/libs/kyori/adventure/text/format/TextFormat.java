package hu.evviro.vvoucher.libs.kyori.adventure.text.format;

/**
 * Marker for anything that can be applied as a text format, such as a colour, a decoration or a reset.
 */
public interface TextFormat {
}

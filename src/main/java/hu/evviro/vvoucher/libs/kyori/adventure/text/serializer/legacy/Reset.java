package hu.evviro.vvoucher.libs.kyori.adventure.text.serializer.legacy;

import hu.evviro.vvoucher.libs.kyori.adventure.text.format.TextFormat;

/**
 * Marker to reset.
 */
public enum Reset implements TextFormat {
  /** The singleton object. */
  INSTANCE;
}

package hu.evviro.vvoucher.libs.kyori.adventure.translation;

import org.jetbrains.annotations.NotNull;

/**
 * Something that has a translation key.
 */
public interface Translatable {
  /**
   * Key to use to lookup the preferred translation for the given locale.
   *
   * @return translation key
   */
  @NotNull String translationKey();
}

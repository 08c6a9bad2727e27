package hu.evviro.vvoucher.libs.kyori.adventure.builder;

import org.jetbrains.annotations.NotNull;

/**
 * A builder that produces an object of type {@code R}.
 *
 * @param <R> the type that is built
 */
@FunctionalInterface
public interface AbstractBuilder<R> {
  /**
   * Builds an object from the current state of this builder.
   *
   * @return the built object
   */
  @NotNull R build();
}

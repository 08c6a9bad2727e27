package hu.evviro.vvoucher.libs.kyori.adventure.util;

import hu.evviro.vvoucher.libs.kyori.adventure.builder.AbstractBuilder;

import org.jetbrains.annotations.CheckReturnValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A map implementation that uses {@link Class} objects as keys.
 *
 * <p>This map implementation also supports checks using superclasses/
 * interfaces against the stored classes.</p>
 *
 * @param <C> the base class
 * @param <V> the value type
 */
public interface InheritanceAwareMap<C, V> {

  /**
   * Gets an empty InheritanceAwareMap.
   *
   * @param <K> map key shared base class
   * @param <E> map value type
   * @return an empty InheritanceAwareMap type object
   */
  @SuppressWarnings("unchecked")
  @NotNull
  static <K, E> InheritanceAwareMap<K, E> empty() {
    // One shared empty instance is reused for every K and E through the unchecked cast, so no map
    // is allocated per call.
    return (InheritanceAwareMap<K, E>) InheritanceAwareMapImpl.EMPTY;
  }

  /**
   * Gets a builder for a map.
   *
   * @param <K> map key shared base class
   * @param <E> map value type
   * @return a builder for the map
   */
  static <K, E> @NotNull Builder<K, E> builder() {
    // Each call returns a fresh builder, so two callers never share builder state.
    return new InheritanceAwareMapImpl.BuilderImpl<>();
  }

  /**
   * Gets a builder for a map with the specified entries.
   *
   * @param <K> map key shared base class
   * @param <E> map value type
   * @param existing the existing entries
   * @return a builder for the map
   */
  static <K, E> @NotNull Builder<K, E> builder(final InheritanceAwareMap<? extends K, ? extends E> existing) {
    // The wildcard bounds let a map keyed by subtypes of K, or holding subtypes of E, seed a
    // builder of the wider types; all of its entries are put before the builder is returned.
    return new InheritanceAwareMapImpl.BuilderImpl<K, E>().putAll(existing);
  }

  /**
   * Gets if the given key is present.
   *
   * @param type key
   * @return if the given key is present
   */
  boolean containsKey(@NotNull final Class<? extends C> type);

  /**
   * Gets the value for the given type key.
   *
   * @param type key
   * @return value
   */
  @Nullable V get(@NotNull final Class<? extends C> type);

  /**
   * Creates a new map with the given entry added or replaced.
   *
   * @param type key
   * @param value value
   * @return new map instance
   */
  @CheckReturnValue
  @NotNull
  InheritanceAwareMap<C, V> with(@NotNull final Class<? extends C> type, @NotNull final V value);

  /**
   * Creates a new map with the given type key removed.
   *
   * @param type key
   * @return new map instance
   */
  @CheckReturnValue
  @NotNull
  InheritanceAwareMap<C, V> without(@NotNull final Class<? extends C> type);

  /**
   * A builder for inheritance-aware maps.
   *
   * @param <C> key shared base class
   * @param <V> value type
   */
  interface Builder<C, V> extends AbstractBuilder<InheritanceAwareMap<C, V>> {
    /**
     * Sets whether strict interface checks are enabled.
     *
     * @param strict if strict checks are enabled
     * @return the same builder instance
     */
    @NotNull
    Builder<C, V> strict(final boolean strict);

    /**
     * Adds a new entry to this builder, or replaces the existing entry for the given {@code type}.
     *
     * @param type the type
     * @param value the value
     * @return the same builder instance
     */
    @NotNull
    Builder<C, V> put(@NotNull final Class<? extends C> type, @NotNull final V value);

    /**
     * Removes an entry from this builder.
     *
     * @param type the type
     * @return the same builder instance
     */
    @NotNull
    Builder<C, V> remove(@NotNull final Class<? extends C> type);

    /**
     * Adds the given entries to this builder.
     *
     * @param other the other entries
     * @return the same builder instance
     */
    @NotNull
    Builder<C, V> putAll(@NotNull final InheritanceAwareMap<? extends C, ? extends V> other);
  }
}

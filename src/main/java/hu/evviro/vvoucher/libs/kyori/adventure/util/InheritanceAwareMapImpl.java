package hu.evviro.vvoucher.libs.kyori.adventure.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The immutable implementation of {@link InheritanceAwareMap}.
 *
 * @param <C> the base class
 * @param <V> the value type
 */
final class InheritanceAwareMapImpl<C, V> implements InheritanceAwareMap<C, V> {
  /** Stands for "no value" in the cache, which cannot hold nulls. */
  private static final Object NONE = new Object();

  /** The shared empty, non-strict map. */
  @SuppressWarnings("rawtypes")
  static final InheritanceAwareMapImpl EMPTY = new InheritanceAwareMapImpl<>(false, Collections.emptyMap());

  private final boolean strict;
  /** The entries as they were put; never changed after construction. */
  private final Map<Class<? extends C>, V> declared;
  /** Lookup results per queried class, {@link #NONE} when nothing matched. */
  private final Map<Class<?>, Object> cache = new ConcurrentHashMap<>();

  private InheritanceAwareMapImpl(final boolean strict, final @NotNull Map<Class<? extends C>, V> declared) {
    this.strict = strict;
    this.declared = declared;
  }

  @Override
  public boolean containsKey(final @NotNull Class<? extends C> type) {
    return this.get(type) != null;
  }

  @Override
  @SuppressWarnings("unchecked")
  public @Nullable V get(final @NotNull Class<? extends C> type) {
    if(this.declared.isEmpty()) return null;
    // A strict lookup that throws is not cached, so it throws again on the next call.
    final Object result = this.cache.computeIfAbsent(type, this::lookup);
    return result == NONE ? null : (V) result;
  }

  @Override
  public @NotNull InheritanceAwareMap<C, V> with(final @NotNull Class<? extends C> type, final @NotNull V value) {
    if(Objects.equals(this.declared.get(type), value)) return this;
    final Map<Class<? extends C>, V> copy = new HashMap<>(this.declared);
    copy.put(type, value);
    return new InheritanceAwareMapImpl<>(this.strict, copy);
  }

  @Override
  public @NotNull InheritanceAwareMap<C, V> without(final @NotNull Class<? extends C> type) {
    if(!this.declared.containsKey(type)) return this;
    final Map<Class<? extends C>, V> copy = new HashMap<>(this.declared);
    copy.remove(type);
    return new InheritanceAwareMapImpl<>(this.strict, copy);
  }

  /**
   * Finds the value for a class, nearest first: walking up from the class itself, each class's own
   * entry, then the entry of the most specific stored interface that it implements itself.
   */
  private @NotNull Object lookup(final @NotNull Class<?> type) {
    for(Class<?> current = type; current != null; current = current.getSuperclass()) {
      final V value = this.declared.get(current);
      if(value != null) return value;

      // Walk this class's interfaces breadth-first, keeping those that have an entry.
      final List<Class<?>> matches = new ArrayList<>();
      final Set<Class<?>> seen = new HashSet<>();
      final Deque<Class<?>> queue = new ArrayDeque<>(List.of(current.getInterfaces()));
      while(!queue.isEmpty()) {
        final Class<?> candidate = queue.poll();
        if(!seen.add(candidate)) continue;
        if(this.declared.containsKey(candidate)) matches.add(candidate);
        Collections.addAll(queue, candidate.getInterfaces());
      }

      // An interface that another match extends is less specific, so it is dropped.
      final List<Class<?>> found = List.copyOf(matches);
      matches.removeIf(candidate -> found.stream().anyMatch(other -> other != candidate && candidate.isAssignableFrom(other)));
      if(this.strict && matches.size() > 1) {
        throw new IllegalStateException("Ambiguous value for " + type.getName() + ": it implements unrelated types " + matches);
      }
      if(!matches.isEmpty()) return this.declared.get(matches.get(0));
    }
    return NONE;
  }

  /**
   * The builder for {@link InheritanceAwareMapImpl}.
   *
   * @param <C> the base class
   * @param <V> the value type
   */
  static final class BuilderImpl<C, V> implements InheritanceAwareMap.Builder<C, V> {
    private boolean strict;
    private final Map<Class<? extends C>, V> entries = new HashMap<>();

    @Override
    public @NotNull Builder<C, V> strict(final boolean strict) {
      this.strict = strict;
      return this;
    }

    @Override
    public @NotNull Builder<C, V> put(final @NotNull Class<? extends C> type, final @NotNull V value) {
      this.entries.put(Objects.requireNonNull(type, "type"), Objects.requireNonNull(value, "value"));
      return this;
    }

    @Override
    public @NotNull Builder<C, V> remove(final @NotNull Class<? extends C> type) {
      this.entries.remove(Objects.requireNonNull(type, "type"));
      return this;
    }

    @Override
    public @NotNull Builder<C, V> putAll(final @NotNull InheritanceAwareMap<? extends C, ? extends V> other) {
      // Every map comes from this class, so its stored entries can be read directly.
      final InheritanceAwareMapImpl<? extends C, ? extends V> impl = (InheritanceAwareMapImpl<? extends C, ? extends V>) other;
      this.entries.putAll(impl.declared);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull InheritanceAwareMap<C, V> build() {
      if(this.entries.isEmpty() && !this.strict) return (InheritanceAwareMap<C, V>) EMPTY;
      return new InheritanceAwareMapImpl<>(this.strict, new HashMap<>(this.entries));
    }
  }
}

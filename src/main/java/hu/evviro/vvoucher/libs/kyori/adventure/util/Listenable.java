package hu.evviro.vvoucher.libs.kyori.adventure.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * A utility class that can be extended by adventure types that need to support listeners.
 *
 * @param <L> listener type
 */
public abstract class Listenable<L> {
  /**
   * The copy-on-write list lets listeners be added or removed while forEachListener is looping.
   * The loop walks the snapshot taken when it started, so such changes take effect from the next
   * call.
   */
  private final List<L> listeners = new CopyOnWriteArrayList<>();

  /**
   * Calls a consumer with every listener.
   *
   * @param consumer the consumer
   */
  protected final void forEachListener(final @NotNull Consumer<L> consumer) {
    for(final L listener : this.listeners) {
      consumer.accept(listener);
    }
  }

  /**
   * Adds a listener.
   *
   * @param listener the listener
   */
  protected final void addListener0(final @NotNull L listener) {
    this.listeners.add(listener);
  }

  /**
   * Removes a listener.
   *
   * @param listener the listener
   */
  protected final void removeListener0(final @NotNull L listener) {
    this.listeners.remove(listener);
  }
}

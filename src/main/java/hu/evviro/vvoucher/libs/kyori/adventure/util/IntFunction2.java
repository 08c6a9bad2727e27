package hu.evviro.vvoucher.libs.kyori.adventure.util;

/**
 * Represents a function that accepts two int-valued arguments and produces a result. This is the two-arity specialization
 * of {@link java.util.function.IntFunction}.
 *
 * @param <R> the type of the result of the function
 * @see java.util.function.IntFunction
 */
@FunctionalInterface
public interface IntFunction2<R> {
  /**
   * Applies this function to the given arguments.
   *
   * @param t the first function argument
   * @param u the second function argument
   * @return the function result
   */
  R apply(final int t, final int u);
}

package hu.evviro.vvoucher.libs.kyori.examination;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named property of an {@link Examinable}, whose value can be handed to an {@link Examiner}.
 */
public abstract class ExaminableProperty {
  private ExaminableProperty() {
  }

  /**
   * Gets the name of this property.
   *
   * @return the name
   */
  public abstract @NotNull String name();

  /**
   * Examines the value of this property.
   *
   * @param examiner the examiner
   * @param <R> the result type
   * @return the result of examining the value
   */
  public abstract <R> @NotNull R examine(final @NotNull Examiner<? extends R> examiner);

  /**
   * Creates a property with the given name and value.
   *
   * @param name the name
   * @param value the value
   * @return a property
   */
  public static @NotNull ExaminableProperty of(final @NotNull String name, final @Nullable Object value) {
    return new ExaminableProperty() {
      @Override
      public @NotNull String name() {
        return name;
      }

      @Override
      public <R> @NotNull R examine(final @NotNull Examiner<? extends R> examiner) {
        // The value is passed as a plain Object, so the examiner's general overload handles it.
        return examiner.examine(value);
      }

      @Override
      public String toString() {
        return "ExaminableProperty{" + name + "=" + value + "}";
      }
    };
  }
}

package hu.evviro.vvoucher.libs.kyori.examination;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Something that can be examined: it has a name and a stream of named properties that an
 * {@link Examiner} turns into a result.
 */
public interface Examinable {
  /**
   * Gets the name used for this object when it is examined.
   *
   * @return the name, by default the simple name of the class
   */
  default @NotNull String examinableName() {
    return this.getClass().getSimpleName();
  }

  /**
   * Gets the properties of this object to examine.
   *
   * @return the properties, by default none
   */
  default @NotNull Stream<? extends ExaminableProperty> examinableProperties() {
    return Stream.empty();
  }
}

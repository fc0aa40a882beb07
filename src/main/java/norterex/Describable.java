/*
 * Declares a single method that returns a non-null text description of the object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Describable {
  @NotNull
  String describe();
}

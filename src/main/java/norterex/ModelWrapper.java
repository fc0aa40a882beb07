/*
 * Abstract presenter base. It hands its toolbar model to the superclass constructor first, and
 * only then rejects a null model with IllegalArgumentException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class ModelWrapper extends ModelPresenter {

  protected ModelWrapper(@NotNull ToolbarBase model) {
    super(model);
    if (model == null) throwNotNull(0);
  }

  private static void throwNotNull(int i) {
    String s = String.format("Argument %s for @NotNull parameter must not be null", 0);
    throw new IllegalArgumentException(s);
  }
}

/*
 * Lists the phases of a detached operation, each bound to a text label that toString returns and
 * fromLabel maps back to the constant.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum DetachedState {
  NOT_STARTED("notStarted"),
  DETACHED_CHECKOUT("checkout"),
  DETACHED_FETCH("fetch"),
  DETACHED_JOIN("join"),
  FINISHED("finished");

  private final String label;

  /**
   * Returns the constant whose label equals the string; an unknown label or null gives null.
   */
  @Nullable
  public static DetachedState fromLabel(String string) {
    for (DetachedState state : values()) {
      if (state.label.equals(string)) {
        return state;
      }
    }
    return null;
  }

  private DetachedState(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}

/*
 * Three graph update modes, each pairing a clearing flag with an intermediate flag. Only RESET
 * clears, and only NO_INTERMEDIATE_UPDATES turns intermediate updates off.
 */
package norterex;

public enum GraphUpdateMode {
  DEFAULT(false, true),
  RESET(true, true),
  NO_INTERMEDIATE_UPDATES(false, false);

  private final boolean clearing;
  private final boolean intermediate;

  GraphUpdateMode(boolean clearing, boolean intermediate) {
    this.clearing = clearing;
    this.intermediate = intermediate;
  }

  public boolean isClearing() {
    return clearing;
  }

  public boolean isIntermediate() {
    return intermediate;
  }
}

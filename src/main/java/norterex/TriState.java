/*
 * In ObjectHasher, TRUE forces EOL conversion, FALSE disables it, and AUTO leaves the decision to
 * content checks.
 */
package norterex;

public enum TriState {
  TRUE,
  FALSE,
  AUTO,
}

/*
 * Verdict of the last matching ignore rule: ignored, or re-included by a negation.
 */
package norterex;

public enum IgnoreResult {
   IGNORED,
   UNIGNORED;
}

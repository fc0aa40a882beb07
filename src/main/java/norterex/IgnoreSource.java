/*
 * Origin of an IgnoreRules set: core excludes file, exclude file, or local.
 */
package norterex;

public enum IgnoreSource {
   GLOBAL,
   EXCLUDE,
   LOCAL;
}

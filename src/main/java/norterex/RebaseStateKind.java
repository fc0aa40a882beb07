/*
 * Names five rebase state kinds as plain constants without data.
 */
package norterex;

public enum RebaseStateKind {
  split, modify, interactive, apply, merge
}

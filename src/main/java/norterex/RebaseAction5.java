package norterex;

/**
 * split and modify are the interactive rebase stopped on an amend commit, told apart by the split
 * marker file.
 */
public enum RebaseAction5 {
  split, modify, interactive, apply, merge
}

/*
 * Immutable holder of an entry's index status type together with its assume-valid, skip-worktree,
 * intent-to-add and conflicted flags.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class StatusFlags {
  private final boolean assumeValid;
  private final boolean skipWorktree;
  private final boolean intentToAdd;
  private final boolean conflicted;
  private final IndexStatusType type;

  public StatusFlags(@NotNull IndexStatusType type, boolean assumeValid, boolean skipWorktree, boolean intentToAdd, boolean conflicted) {
    this.type = type;
    this.assumeValid = assumeValid;
    this.skipWorktree = skipWorktree;
    this.intentToAdd = intentToAdd;
    this.conflicted = conflicted;
  }

  @Override
  public String toString() {
    // Only the type appears in the text; the flags are left out.
    return "type=" + this.type;
  }

  public IndexStatusType getType() {
    return this.type;
  }

  public boolean isAssumeValid() {
    return this.assumeValid;
  }

  public boolean isSkipWorktree() {
    return this.skipWorktree;
  }

  public boolean isIntentToAdd() {
    return this.intentToAdd;
  }
}

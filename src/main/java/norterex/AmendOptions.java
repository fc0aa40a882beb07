package norterex;

/**
 * Commit view options that also report whether amending is allowed.
 */
public interface AmendOptions extends CommitViewOptions, ActionEnabledCheck {

  /**
   * Whether amending is allowed.
   */
  boolean isAmendAllowed();

  /**
   * Whether the commit's change selection includes untracked files.
   */
  boolean includeUntracked();

  /**
   * Whether the commit's change selection includes missing (deleted) files.
   */
  boolean includeMissing();
}

package norterex;

/**
 * Commit view options that also report whether amending is allowed.
 */
public interface AmendOptions extends CommitViewOptions, ActionEnabledCheck {

  /**
   * Whether amending is allowed.
   */
  boolean isAmendAllowed();
}

package norterex;

/**
 * Rebuilds a model tree in one refresh pass.
 */
public interface Refresher {
  /**
   * Refreshes the tree held by the progress tracker using the given action.
   */
  void refresh(Runnable action, ProgressTracker tracker, Revision generation);
}

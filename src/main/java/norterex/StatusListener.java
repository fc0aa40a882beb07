package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives messages, progress and entries of a status run.
 */
public interface StatusListener extends ProgressReporter {
  /**
   * Shared listener that ignores all events and never reports cancellation.
   */
  final StatusListener NO_OP = new NoOpStatusListener();

  void onMessage(@NotNull StatusMessage message);

  void onProgress(@NotNull PathTypePair pathType, @NotNull ChangeKind changeKind);

  void onEntry(@NotNull StatusEntry entry);
}

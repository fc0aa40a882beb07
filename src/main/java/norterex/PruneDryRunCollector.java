/*
 * Records the output of a prune dry run. Each "Removing worktrees/<name>: ..." line is mapped to
 * the registered Worktree whose admin directory has that name. A missing or unknown name sets
 * unreliable.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class PruneDryRunCollector extends CommandOutputRecorder {
  final List pruned = new ArrayList();
  boolean unreliable;
  private final WorktreeRegistry state;

  protected PruneDryRunCollector(WorktreeRegistry state, CommandListener listener) {
    super(listener);

    this.state = state;
  }

  @Override
  public void onOutputLine(@NotNull final String line) {
    final String removed = "Removing worktrees/";

    if (line.startsWith(removed)) {
      String no = line.substring(removed.length());
      int ix = no.indexOf(": ");

      // ix > 0 requires a non-empty name before ": ".
      Worktree worktree = ix > 0 ? state.findWorktree(no.substring(0, ix)) : null;
      if (worktree != null) {
        pruned.add(worktree);
      } else {
        unreliable = true;
      }
    }

    super.onOutputLine(line);
  }
}

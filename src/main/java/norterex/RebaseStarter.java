/*
 * Background job that checks whether the selected repository is merging. It then returns a
 * callback that takes a dialog parent. The callback either explains why rebase is refused, or
 * opens RebaseDialog, whose result task schedules the rebase.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseStarter extends AbstractJob {

  final RepositoryGraph repository;
  final OperationHost callback;
  final RebaseAction owner;

  RebaseStarter(RebaseAction action, RepositoryGraph graph, OperationHost host) {
    this.owner = action;
    this.repository = graph;
    this.callback = host;
  }

  @Override
  protected Result execute(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
    RepositoryProvider chooser = owner.repositories.getRepositoryProvider();
    RepositorySession handle = chooser.openSession(repository);
    try {
      // A merging repository gets only a message; no rebase dialog is opened.
      if (handle.getRepository().isMerging())
        return parent -> {
          Dialogs.showMessage("shRebaseInMergingState", RebaseTexts.getRebaseName(), //
              "Repository is in 'merging'-state.", //
              "You can't perform a Rebase while repository is in 'merging'-state. Finish or abort the merge before starting the rebase.", false, parent);
        };
    } finally {
      // The session is closed on every path, including the early return and any exception.
      handle.close();
    }

    {
      final RepositoryGraph repo = repository;
      final OperationHost host = callback;
      {
        return parent -> {
          RebaseDialog dialog = new RebaseDialog(owner.interactive, repo, owner.repositories, owner.uiContext, parent);
          dialog.open(new RebaseResultTask(this, dialog, host));
        };
      }
    }
  }

}

package norterex;

import java.util.List;

/**
 * Runs the squash after the dialog is accepted, using the message and authorship the dialog saved.
 */
class SquashTask extends Task {

    final SquashDialog dialog;
    final List commits;
    final AbstractSquashAction owner;

    SquashTask(AbstractSquashAction owner, SquashDialog dialog, List commits) {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.commits = commits;
    }

    @Override
    protected void run() {
        // The message is set only by saveResult, so this assertion fails if the task runs before
        // the dialog saved its result.
        final String commitMessage = (String) Assertions.assertNotNull((Object) dialog.getMessage());
        final EditableCommit commit = dialog.getSelectedCommit();

        // The first and last list elements bound the squashed range; the selected commit may be
        // null when authorship is hidden.
        final Command operation = owner.createSquashOperation((EditableCommit) commits.get(0), (EditableCommit) commits.get(commits.size() - 1), commitMessage, commit, owner.operations);
        owner.repositoryContext.getOperationHost().execute(operation, new TaskName("Squash Commits"));
    }
}

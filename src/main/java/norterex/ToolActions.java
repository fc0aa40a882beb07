package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the tool actions of a log window: an external tool run for the selected files of the
 * files view, and for the selected commit or the two selected commits.
 */
final class ToolActions {

    private ToolActions() {
    }

    @NotNull
    static ToolAction create(@NotNull FileOpenSpec spec, @NotNull RepoView view, @NotNull ToolLauncher launcher,
                             @NotNull LogWindowSelectionModel commits) {
        return new ToolAction<LogWindowSelectionModel>(commits) {
            {
                setTitle(spec.getName());
            }

            @Override
            protected boolean isEnabled(@NotNull LogWindowSelectionModel context) {
                int count = context.getSelectedCommits(true).size();
                return count == 1 || count == 2 || !context.getFileRows().isEmpty();
            }

            @Override
            protected void applyTo(@NotNull LogWindowSelectionModel context) {
                List selected = context.getSelectedCommits(true);
                ToolRunner runner = ToolRunner.create(spec, view.getFileTree(), launcher, new RepoKeyAdapter(null), view.getDialogParent());
                runner.configure(null, null, context.getFileRows(), selected.isEmpty() ? null : (CommitIdentity) selected.get(0),
                        selected.size() > 1 ? (CommitIdentity) selected.get(1) : null, null, null);
                runner.execute();
            }
        };
    }
}

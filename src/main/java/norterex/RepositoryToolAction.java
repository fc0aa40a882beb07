package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an external tool of the user's tool list on each repository selected in a Mercurial
 * project window, in the repository's root directory.
 */
public final class RepositoryToolAction extends ToolAction<ViewActions> {
    @NotNull
    private final FileOpenSpec tool;
    @NotNull
    private final ActionCatalog actions;

    /**
     * @param commands compares the files of the window's repositories
     */
    public RepositoryToolAction(@NotNull FileOpenSpec tool, @NotNull ViewActions selection, @NotNull ActionCatalog actions,
                                @NotNull CompareHandler commands) {
        super(selection);
        this.tool = tool;
        this.actions = actions;
        setText(tool.getName());
        setKeyBinding(tool.getKeystroke());
        reload();
    }

    @Override
    protected boolean isEnabled(@NotNull ViewActions selection) {
        return !selection.getSelectedRepositories().isEmpty();
    }

    @Override
    protected void applyTo(@NotNull ViewActions selection) {
        for (Object root : selection.getSelectedRepositories()) {
            final Path directory = (Path) root;
            final String[] commandLine;
            try {
                // Only the repository root is known here; other variables stay empty.
                commandLine = tool.getFileStarter().resolve(
                        key -> FileOpenSpec.REPOSITORY_ROOT_PATH_KEY.getKey().equals(key) ? directory.toString() : "");
            }
            catch (IOException e) {
                ErrorReporter.report(e, actions.getDialogParent());
                return;
            }
            actions.getTaskQueue().execute(() -> {
                try {
                    CommandRunner.execute(Arrays.asList(commandLine), new File(directory.toString()), null, null);
                }
                catch (CommitWalkException e) {
                    UiThread.invokeLater(() -> ErrorReporter.report(e, actions.getDialogParent()));
                }
            });
        }
    }
}

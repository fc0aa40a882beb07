package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.jetbrains.annotations.NotNull;

/**
 * Add Repository: creates a new repository in the directory the user chooses, after asking.
 */
public final class RepositoryAddAction extends AbstractCommitAction {
    @NotNull
    private final RepositoryFrame frame;
    @NotNull
    private final Object commandRegistry;

    public RepositoryAddAction(@NotNull RepositoryFrame frame, @NotNull Commit2 commit, @NotNull Object commandRegistry) {
        super(commit);
        this.frame = frame;
        this.commandRegistry = commandRegistry;
        setText("Add Repository...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return true;
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return true;
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final DialogParent parent = frame.getDialogParent();
        final DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
        dialog.setText("Add Repository");
        dialog.setMessage("Select the working tree of the repository.");
        final String directory = dialog.open();
        if (directory == null) {
            return;
        }
        final Path path = Paths.get(directory);
        if (Files.exists(path.resolve(".git"))) {
            Dialogs.showWarning(null, "Add Repository", "The directory is a repository already.", path.toString(), false, parent);
            return;
        }
        new ConfirmDialog("sgRepositoryAddInit", "Add Repository", "Do you want to create a repository in " + path + "?",
                "An empty Git repository is created; the files of the directory stay as they are.", "Create", false, parent)
                .open(option -> {
                    if (option != ConfirmDialog.OK) {
                        return;
                    }
                    try (Git ignored = Git.init().setDirectory(new File(directory)).call()) {
                        Dialogs.showInfo(null, "Add Repository", "The repository was created.", path.toString(), false, parent);
                    } catch (GitAPIException e) {
                        Dialogs.showError(null, "Add Repository", "The repository could not be created.", e.getMessage(), false, parent);
                    }
                });
    }
}

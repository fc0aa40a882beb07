package norterex;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.jetbrains.annotations.NotNull;

/**
 * Clone: clones the repository of the URL the user enters into a directory the user chooses. The
 * clone runs in the background; the result is reported in the window.
 */
public final class RepositoryCloneAction extends AbstractCommitAction {
    @NotNull
    private final RepositoryFrame frame;
    @NotNull
    private final TaskRunner taskRunner;

    public RepositoryCloneAction(@NotNull RepositoryFrame frame, @NotNull Commit2 commit, @NotNull TaskRunner taskRunner) {
        super(commit);
        this.frame = frame;
        this.taskRunner = taskRunner;
        setText("Clone...");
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
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Clone", "Enter the URL of the repository to clone.", "", false, parent);
        dialog.open(option -> {
            if (option != AbstractDialog.OK || dialog.getText().trim().isEmpty()) {
                return;
            }
            final String url = dialog.getText().trim();
            final DirectoryDialog directoryDialog = new DirectoryDialog(parent.getShell());
            directoryDialog.setText("Clone");
            directoryDialog.setMessage("Select the directory to clone into.");
            final String directory = directoryDialog.open();
            if (directory == null) {
                return;
            }
            final Path target = Paths.get(directory).resolve(nameOf(url));
            final Thread thread = new Thread(() -> {
                try (Git ignored = Git.cloneRepository().setURI(url).setDirectory(target.toFile()).call()) {
                    taskRunner.runOnUi(() -> Dialogs.showInfo(null, "Clone", "The repository was cloned.", target.toString(), false, parent));
                } catch (GitAPIException | RuntimeException e) {
                    taskRunner.runOnUi(() -> Dialogs.showError(null, "Clone", "The repository could not be cloned.", e.getMessage(), false, parent));
                }
            }, "Clone " + url);
            thread.setDaemon(true);
            thread.start();
        });
    }

    /**
     * The directory name of a clone: the last part of the URL without ".git".
     */
    @NotNull
    static String nameOf(@NotNull String url) {
        String name = url.replaceAll("[/\\\\]+$", "");
        name = name.substring(Math.max(name.lastIndexOf('/'), Math.max(name.lastIndexOf(':'), name.lastIndexOf(File.separatorChar))) + 1);
        if (name.endsWith(".git")) {
            name = name.substring(0, name.length() - 4);
        }
        return name.isEmpty() ? "repository" : name;
    }
}

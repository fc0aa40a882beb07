package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.norterex.ApplicationSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the directory of a repository to open. A directory holding a Git or Mercurial
 * repository is opened as such; any other directory gets a new repository, after asking, with Git
 * when Git is available. New repositories, and Git repositories when the current window must stay
 * as it is, are shown in a window of their own.
 */
public final class UpdateRequest {
    private final boolean keepWindow;
    @NotNull
    private final CgGitExecutable gitExecutable;
    @NotNull
    private final RepoOptions hgOptions;
    @NotNull
    private final ApplicationSettings appContext;
    @NotNull
    private final RecentPaths recentPaths;
    @NotNull
    private final SearchPathFilter filter;
    @NotNull
    private final UpdateSettings settings;
    @NotNull
    private final DialogParent parent;

    @Nullable
    private Path path;
    private boolean git;
    private boolean show;

    public UpdateRequest(boolean keepWindow, @NotNull CgGitExecutable gitExecutable, @NotNull RepoOptions hgOptions, @NotNull ApplicationSettings appContext, @NotNull RecentPaths recentPaths, @NotNull SearchPathFilter filter, @NotNull UpdateSettings settings, @NotNull DialogParent parent) {
        this.keepWindow = keepWindow;
        this.gitExecutable = gitExecutable;
        this.hgOptions = hgOptions;
        this.appContext = appContext;
        this.recentPaths = recentPaths;
        this.filter = filter;
        this.settings = settings;
        this.parent = parent;
    }

    /**
     * Asks for the directory and runs the callback once one was chosen; nothing happens when the
     * user cancels, declines a new repository or picks a directory excluded from the repository search.
     */
    public void start(@NotNull ExecuteCallbackTask callback) {
        DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
        dialog.setText("Open Repository");
        dialog.setMessage("Select the repository's directory. A directory without a repository gets a new one.");
        Path previous = recentPaths.getTarget();
        if (previous != null) {
            dialog.setFilterPath(previous.toString());
        }

        String selected = dialog.open();
        if (selected == null) {
            return;
        }

        Path directory = Paths.get(selected);
        if (filter.excludes(directory)) {
            return;
        }
        recentPaths.setTarget(directory);

        boolean newRepository;
        if (Files.exists(directory.resolve(".git"))) {
            git = true;
            newRepository = false;
        } else if (Files.isDirectory(directory.resolve(".hg"))) {
            git = false;
            newRepository = false;
        } else {
            git = gitExecutable.isAvailable() || !hgOptions.isAvailable();
            newRepository = true;
        }
        path = directory;
        // A window that must stay as it is (a Mercurial one) opens a Mercurial repository in its
        // list; a Git repository picked there is shown in a window of its own, as a new one is.
        show = newRepository || keepWindow && git;
        if (!newRepository) {
            callback.execute();
            return;
        }
        new ConfirmDialog("sgRepositoryAddInit", "Add Repository", "Do you want to create a repository in " + directory + "?",
                "An empty " + (git ? "Git" : "Mercurial") + " repository is created; the files of the directory stay as they are.", "Create", false, parent)
                .open(option -> {
                    if (option == ConfirmDialog.OK) {
                        callback.execute();
                    }
                });
    }

    /**
     * The chosen directory; only available once the callback runs.
     */
    @NotNull
    public Path getPath() {
        return Assertions.notNull(path);
    }

    /**
     * Whether the repository is a Git repository, otherwise it is a Mercurial one.
     */
    public boolean isCreate() {
        return git;
    }

    /**
     * Whether the repository is shown in a window of its own.
     */
    public boolean isShow() {
        return show;
    }

    @NotNull
    public ApplicationSettings getAppContext() {
        return appContext;
    }

    @NotNull
    public UpdateSettings getSettings() {
        return settings;
    }

    @NotNull
    public DialogParent getParent() {
        return parent;
    }
}

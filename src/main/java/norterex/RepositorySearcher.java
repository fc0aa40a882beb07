package norterex;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

/**
 * Searches directory trees for Git and Mercurial repositories and hands each one found to the search dialog.
 * The directories of a repository are not searched further; directories the filter excludes are
 * skipped.
 */
public final class RepositorySearcher extends SearcherBase {

    @NotNull
    private final RepositorySearchDialog dialog;
    @NotNull
    private final SearchPathFilter filter;

    public RepositorySearcher(@NotNull RepositorySearchDialog dialog, @NotNull SearchPathFilter filter) {
        this.dialog = dialog;
        this.filter = filter;
    }

    @Override
    protected void searchIn(@NotNull Path directory, @NotNull ProgressDisplay progress, @NotNull ProgressMonitor monitor) {
        final Deque<Path> pending = new ArrayDeque<>();
        pending.push(directory);
        while (!pending.isEmpty()) {
            if (isCancelled() || monitor.isCancelled()) {
                return;
            }
            final Path dir = pending.pop();
            progress.setText(FileNameStrings.toDisplayString(dir));
            if (LocalGitRepository.looksLikeRepository(dir) || LocalHgRepository.isRepository(dir)) {
                dialog.addFoundRepository(new FoundRepository(dir));
                continue;
            }
            try (DirectoryStream<Path> children = Files.newDirectoryStream(dir, Files::isDirectory)) {
                for (Path child : children) {
                    if (!Files.isSymbolicLink(child) && !filter.excludes(child)) {
                        pending.push(child);
                    }
                }
            } catch (IOException | SecurityException e) {
                // unreadable directories are left out of the search
            }
        }
    }
}

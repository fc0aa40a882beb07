package norterex;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Walks the working tree of a repository below the paths of a path set and hands each file to a
 * visitor. The administrative directory, nested repositories and ignored directories are not
 * entered; nested repositories are handed to the visitor as directories.
 */
public final class StatusScanner {
    @NotNull
    private final PathSet paths;
    @NotNull
    private final ScanContext context;

    private StatusScanner(@NotNull PathSet paths, @NotNull ScanContext context) {
        this.paths = paths;
        this.context = context;
    }

    @NotNull
    public static StatusScanner create(@NotNull PathSet paths, @NotNull ScanContext context) {
        return new StatusScanner(paths, context);
    }

    /**
     * The top of the working tree.
     */
    @NotNull
    public RepoPath getRoot() {
        return RepoPath.ROOT;
    }

    /**
     * Visits the files below the directory, in name order, directories depth first; the files of
     * the index and of HEAD that are gone from the working tree are visited too.
     */
    public void visit(@NotNull RepoPath directory, @NotNull TreeVisitor visitor) {
        final Path dir = RepoPath.resolveIn(context.getWorkTree(), directory);
        final List<Path> children = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path child : stream) {
                children.add(child);
            }
        } catch (IOException e) {
            // a directory that is gone keeps the entries below it
        }
        final Set<Path> listed = new HashSet<>(children);
        for (IndexEntry entry : context.getIndexEntries(directory)) {
            final Path child = dir.resolve(entry.getName());
            if (listed.add(child)) {
                children.add(child);
            }
        }
        children.sort(null);
        final String adminName = LocalGitRepository.DOT_GIT.getName();
        for (Path child : children) {
            final String name = child.getFileName().toString();
            if (name.equals(adminName)) {
                continue;
            }
            final RepoPath childPath = RepoPath.child(directory, name);
            if (Files.isDirectory(child, LinkOption.NOFOLLOW_LINKS) || !Files.exists(child, LinkOption.NOFOLLOW_LINKS) && context.isIndexDirectory(childPath)) {
                // An ignored directory is entered only for the files the index or HEAD has there.
                if (context.isIgnored(childPath, true) && !context.isIndexDirectory(childPath)) {
                    continue;
                }
                // A directory with its own administrative directory is a nested repository.
                if (!Files.exists(child.resolve(adminName))) {
                    visit(childPath, visitor);
                } else {
                    visitor.visitDirectory(DirectoryEntry.create(childPath, childPath, new FileTreeRoot(FileNode.create(child, FileFilters.DEFAULT)),
                                                                 new PathTypePair(childPath, childPath, EntryType.DIRECTORY)));
                }
            } else if (paths.contains(childPath)) {
                final FileEntry entry = context.scanFile(child, childPath);
                // Untracked files that the ignore rules ignore are left out, as git status does.
                if (entry.getIndexEntry() != null || !context.isIgnored(childPath, false)) {
                    visitor.visitFile(entry);
                }
            }
        }
    }
}

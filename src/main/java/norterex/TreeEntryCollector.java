/*
 * Fills containers owned by the caller while a file tree walk visits a directory. Each directory
 * the walk enters is written to slot 0 of the root box, and each visited file is appended to the
 * children list as a FileTreeEntry. Entry paths are built from the root RepoPath and the
 * directory's name, and for children also from their own name. An entry named ".git" is dropped
 * only when recursive is exactly FALSE, so null or TRUE keep it.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks a directory one level deep: the directory itself becomes the root entry, its entries the
 * children. With recursive set to false, Git's own ".git" entry is left out.
 */
public class TreeEntryCollector extends SimpleFileVisitor<Path> {

    @NotNull
    private final FileTreeReader reader;
    @NotNull
    private final Object[] rootEntryBox;
    @NotNull
    private final RepoPath root;
    @Nullable
    private final Boolean recursive;
    @NotNull
    private final List children;

    public TreeEntryCollector(@NotNull FileTreeReader reader, @NotNull Object[] rootEntryBox, @NotNull RepoPath root,
                              @Nullable Boolean recursive, @NotNull List children) {
        this.reader = reader;
        this.rootEntryBox = rootEntryBox;
        this.root = root;
        this.recursive = recursive;
        this.children = children;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        // Each directory entered overwrites slot 0, so the box holds the last one entered; in a
        // walk that stays in the start directory, this is the start directory itself.
        rootEntryBox[0] = createEntry(dir, RepoPath.resolveName(root, com.miratra.q.io.PathUtils.getName(dir)));
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        final String name = com.miratra.q.io.PathUtils.getName(file);
        if (!(Boolean.FALSE.equals(recursive) && name.equals(".git"))) {
            // The child path resolves the parent directory's name under root first, then the
            // file's own name under that result.
            children.add(createEntry(file, RepoPath.resolveName(RepoPath.resolveName(root, com.miratra.q.io.PathUtils.getName(file.getParent())), name)));
        }
        return FileVisitResult.CONTINUE;
    }

    /**
     * Visitor methods can only declare IOException, so a failure to build the entry is wrapped in
     * one, keeping the original as its cause.
     */
    @NotNull
    private static FileTreeEntry createEntry(@NotNull Path file, @NotNull RepoPath path) throws IOException {
        try {
            return FileTreeEntry.fromPath(file, path);
        } catch (OperationFailedException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}

package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the attribute node of a path by looking up the node of each directory from the root
 * down to it.
 */
public final class AttributeWalker {

    @NotNull
    private final Path workTree;
    @NotNull
    private final AttributeNode root;

    public AttributeWalker(@NotNull Path workTree, @NotNull AttributeNode root) {
        this.workTree = workTree;
        this.root = root;
    }

    /**
     * The most specific node for the path; the path itself is looked up too unless it is a file
     * in the working tree.
     */
    @NotNull
    public Object get(@NotNull RepoPath cursor) throws IOException, OperationFailedException {
        final List<RepoPath> dirs = new ArrayList<>();
        for (RepoPath dir = cursor; dir != null; dir = dir.getParent()) {
            dirs.add(0, dir);
            if (dir.isRoot()) {
                break;
            }
        }
        if (!dirs.get(0).isRoot()) {
            dirs.add(0, RepoPath.ROOT);
        }
        if (!cursor.isRoot() && Files.isRegularFile(RepoPath.resolveIn(workTree, cursor))) {
            dirs.remove(dirs.size() - 1);
        }

        AttributeNode node = root;
        for (RepoPath dir : dirs) {
            final AttributeNode child = node.lookup(dir, node);
            if (child != null) {
                node = child;
            }
        }
        return node;
    }
}

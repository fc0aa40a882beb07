/*
 * Looks for a ".gitattributes" file in the directory on disk that matches a repository path. When
 * one exists, it builds a child attribute node from it. That node's rules are read from the file
 * and linked to the parent node's rules. It keeps the same root directory, so later lookups below
 * it work the same way.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Attribute node read from the ".gitattributes" files below a directory on disk.
 */
class PathAttributeNode extends AttributeNode {

    @NotNull
    private final Path dir;

    PathAttributeNode(@Nullable RepoPath path, @Nullable AttributeRules rules, @NotNull Path dir, @Nullable AttributeFile attributes,
                      @Nullable AttributeNode parent) {
        super(path, rules, attributes, parent);
        this.dir = dir;
    }

    @Nullable
    @Override
    protected AttributeNode lookup(@NotNull RepoPath path, @NotNull AttributeNode parent) throws IOException {
        // The repository path is resolved against the root directory on disk. A missing file, or a
        // directory with that name, yields null, meaning no node for this path.
        final Path file = RepoPath.resolveIn(dir, path).resolve(".gitattributes");
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(file)) {
            // The parent's rules are passed in, so the new node's rules are linked to those of the
            // directory above.
            final AttributeRules rules = new AttributeRules(AttributeFile.read(in), path.getNativePath(), parent.rules);
            return new PathAttributeNode(path, rules, dir, attributes, parent);
        }
    }
}

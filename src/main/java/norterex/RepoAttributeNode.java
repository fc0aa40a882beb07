/*
 * Builds attribute nodes for the directories of a local Git working tree from the ".gitattributes"
 * file of each directory. lookup returns null where a directory has no such file, and otherwise
 * chains the file's rules onto the parent's rules. Each new node passes on this node's repository
 * and attributes.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Attribute node read from the ".gitattributes" files of a repository's working tree.
 */
class RepoAttributeNode extends AttributeNode {

    @NotNull
    private final LocalGitRepository repository;

    RepoAttributeNode(@Nullable RepoPath path, @Nullable AttributeRules rules, @NotNull LocalGitRepository repository,
                      @Nullable AttributeFile attributes, @Nullable AttributeNode parent) {
        super(path, rules, attributes, parent);
        this.repository = repository;
    }

    @Nullable
    @Override
    protected AttributeNode lookup(@NotNull RepoPath path, @NotNull AttributeNode parent) throws IOException {
        // The ".gitattributes" of the looked-up directory, resolved against the repository's
        // directory rather than the process's working directory.
        final Path file = RepoPath.resolveIn(repository.getDirectory(), path).resolve(".gitattributes");
        // A missing file, or a directory with that name, yields no node instead of an error, so
        // only reading an existing file can throw IOException.
        if (!Files.isRegularFile(file)) {
            return null;
        }
        // The stream is closed once the rules are built, and also when reading them fails.
        try (InputStream in = Files.newInputStream(file)) {
            // The parent's rules are the base of the new rules, which apply under the native form
            // of the path.
            final AttributeRules rules = new AttributeRules(AttributeFile.read(in), path.getNativePath(), parent.rules);
            return new RepoAttributeNode(path, rules, repository, attributes, parent);
        }
    }
}

/*
 * Reads attribute rules from the .gitattributes files stored in a commit's tree rather than in the
 * working tree. lookup builds the node for a directory from its rules and the parent's rules, and
 * each node it makes keeps the same commit and repository, so a whole chain reads from one commit.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Attribute node read from the ".gitattributes" files of the tree of a commit of a repository.
 */
class CommitAttributeNode extends AttributeNode {

    @NotNull
    private final CommitId tree;
    @NotNull
    private final LocalGitRepository repository;

    CommitAttributeNode(@Nullable RepoPath path, @Nullable AttributeRules rules, @NotNull CommitId tree, @NotNull LocalGitRepository repository,
                        @Nullable AttributeFile attributes, @Nullable AttributeNode parent) {
        super(path, rules, attributes, parent);
        this.tree = tree;
        this.repository = repository;
    }

    @Nullable
    @Override
    protected AttributeNode lookup(@NotNull RepoPath path, @NotNull AttributeNode parent) throws IOException, OperationFailedException {
        // The file is read from the commit object of tree.
        final RepoPath filePath = RepoPath.resolveName(path, ".gitattributes");
        final AttributeFile file = (AttributeFile) GitRepository.readFile(filePath, repository.getGitRepo().getCommitObject(tree), repository.getGitRepo(), AttributeFile::read);
        // A directory without a .gitattributes file in the commit yields no node.
        if (file == null) {
            return null;
        }
        // The parent's rules are passed in, so each directory's rules build on its ancestors'.
        final AttributeRules rules = new AttributeRules(file, path.getNativePath(), parent.rules);
        return new CommitAttributeNode(path, rules, tree, repository, attributes, parent);
    }
}

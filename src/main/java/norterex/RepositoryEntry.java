/*
 * Describes one entry of a repository model: its key item, file, file name, version-control path,
 * tree node, part info and revision, each declared non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryEntry extends ItemDescriptor {

    @Override
    @NotNull
    ModelRepositoryKey getItem();

    @NotNull
    RepoPath getFile();

    @NotNull
    String getFileName();

    @NotNull
    RepoPath getVcsPath();

    @NotNull
    ModelTreeNode getTreeNode();

    @NotNull
    EntryItem getPartInfo();

    @NotNull
    Revision getRevision();
}

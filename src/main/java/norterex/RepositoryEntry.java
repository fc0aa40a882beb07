package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * File entry within a repository; every accessor declared here promises a non-null result.
 */
public interface RepositoryEntry extends ItemDescriptor {

    @Override
    @NotNull
    PartEntry getItem();

    @NotNull
    RepoPath getFile();

    @NotNull
    String getFileName();

    @NotNull
    RepoPath getVcsPath();

    @NotNull
    EntryPart getPart();

    @NotNull
    EntryItem getPartInfo();

    @NotNull
    Revision getTimeStamp();
}

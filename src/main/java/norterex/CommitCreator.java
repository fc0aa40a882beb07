/*
 * Writes one commit object into the repository held by a GitRepository and returns its id.
 * createCommit turns each CommitId into a JGit ObjectId, fills a CommitBuilder, inserts it through
 * an ObjectInserter, and flushes before the try block closes the inserter.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

public class CommitCreator
{
private final GitRepository source;

public CommitCreator(@NotNull GitRepository source)
{
    this.source = source;
}

public CommitId createCommit(@NotNull List<CommitId> parents, @NotNull CommitId treeId, @NotNull String message) throws IOException
{
    Repository repository = source.getRepository();
    try (ObjectInserter inserter = repository.newObjectInserter())
    {
        CommitBuilder builder = new CommitBuilder();
        for (CommitId parentId : parents)
        {
            builder.addParentId(ShaUtils.toObjectId(parentId));
        }
        // One identity, read from the repository's user settings, serves as both author and
        // committer, so both carry the same timestamp.
        PersonIdent ident = new PersonIdent(repository);
        builder.setAuthor(ident);
        builder.setCommitter(ident);
        builder.setMessage(message);
        builder.setTreeId(ShaUtils.toObjectId(treeId));

        ObjectId id = inserter.insert(builder);
        // Flushing writes the inserted object to the object database before the inserter is
        // closed.
        inserter.flush();

        return ShaUtils.wrapObjectId(id);
    }
}
}

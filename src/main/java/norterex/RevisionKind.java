/*
 * Names which version of a file a comparison side shows. It is either one of the shared
 * WORKING_TREE, INDEX and HEAD constants, or a commit kind created on each fromRevision call that
 * carries the commit id. Callers compare kinds with ==, so two commit kinds for the same id are
 * different objects. toString returns the short name used in messages.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RevisionKind {
    public static final RevisionKind WORKING_TREE;
    public static final RevisionKind INDEX;
    public static final RevisionKind HEAD;
    private final String name;
    private final CommitId revision;

    public static RevisionKind fromRevision(@NotNull CommitId revision) {
        return new RevisionKind(CommitIdFormat.shorten(revision), revision);
    }

    private RevisionKind(@NotNull String name, @Nullable CommitId revision) {
        this.name = name;
        this.revision = revision;
    }

    @Nullable
    public CommitId getRevision() {
        return this.revision;
    }

    @Override
    public String toString() {
        return this.name;
    }

    static {
        WORKING_TREE = new RevisionKind("wt", (CommitId)null);
        INDEX = new RevisionKind("index", (CommitId)null);
        HEAD = new RevisionKind("head", (CommitId)null);
    }
}

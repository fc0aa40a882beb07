package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;

/**
 * A line of a reflog: a ref moved from one commit to another, by whom, when and why.
 */
public final class ReflogLine {

    @NotNull
    private final GitObjectId oldId;
    @NotNull
    private final GitObjectId newId;
    @NotNull
    private final PersonIdent who;
    @NotNull
    private final String message;

    public ReflogLine(@NotNull GitObjectId oldId, @NotNull GitObjectId newId, @NotNull PersonIdent who, @NotNull String message) {
        this.oldId = oldId;
        this.newId = newId;
        this.who = who;
        this.message = message;
    }

    /** The line as git writes it into a reflog file, without the line end. */
    @Override
    public String toString() {
        return oldId + " " + newId + " " + who.toExternalString() + "\t" + message;
    }
}

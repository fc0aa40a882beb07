package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;

/**
 * A line of a reflog: a ref moved from one commit to another, by whom, when and why.
 */
public final class ReflogLine {

    @NotNull
    private final ObjectRef2 oldId;
    @NotNull
    private final ObjectRef2 newId;
    @NotNull
    private final PersonIdent who;
    @NotNull
    private final String message;

    public ReflogLine(@NotNull ObjectRef2 oldId, @NotNull ObjectRef2 newId, @NotNull PersonIdent who, @NotNull String message) {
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

package norterex;

/**
 * The file modes of index and tree entries that callers compare against.
 */
public final class EntryMode {
    /** An entry that points to a commit of a submodule. */
    public static final GitFileMode GITLINK = GitFileMode.GITLINK;

    private EntryMode() {
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the scan of a working tree learned about a directory as a whole, e.g. that it holds only
 * files that are not under version control.
 */
public final class DirectoryInfo {
    public static final DirectoryInfo NONE = new DirectoryInfo(ChangeState.NONE);

    @NotNull
    private final ChangeState state;

    public DirectoryInfo(@NotNull ChangeState state) {
        this.state = state;
    }

    /**
     * The info of a directory the scan reported with the given kind: an untracked directory holds
     * only unversioned files.
     */
    @NotNull
    public static DirectoryInfo of(@NotNull ChangeKind kind) {
        return kind == ChangeKind.untracked ? new DirectoryInfo(ChangeState.UNVERSIONED) : NONE;
    }

    @NotNull
    public ChangeState getState() {
        return state;
    }
}

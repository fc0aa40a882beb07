package norterex;

/**
 * Whether the working tree has changes not staged yet, and whether the index has staged ones.
 */
public final class LocalChangesStatus {

    private final boolean unstaged;
    private final boolean staged;

    public LocalChangesStatus(boolean unstaged, boolean staged) {
        this.unstaged = unstaged;
        this.staged = staged;
    }

    public boolean hasUnstagedChanges() {
        return unstaged;
    }

    public boolean hasStagedChanges() {
        return staged;
    }
}

package norterex;

/**
 * What a clean of the working tree removes besides untracked files.
 */
public interface CleanOptions {
    /**
     * Only ignored files are removed.
     */
    boolean isRemoveOnlyIgnored();

    /**
     * Untracked directories are removed too.
     */
    boolean isRemoveUntrackedDirs();
}

package norterex;

/**
 * The view options that decide which working tree entries are shown besides the changed ones.
 */
public interface VisibilityOptions {

    boolean isShowUnmodified();

    boolean isShowUntracked();

    boolean isShowIgnored();

    boolean isShowSkipped();

    /**
     * Whether entries assumed unchanged are shown.
     */
    boolean isShowAssumed();

    /**
     * Whether the source side of a rename is shown.
     */
    boolean isShowRenamed();
}

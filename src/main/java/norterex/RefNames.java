package norterex;

/**
 * Settings for walking the commits of the refs.
 */
public final class RefNames {

    /**
     * Commit messages of a default walk are parsed without any push decision.
     */
    public static final CommitMessageParser DEFAULT_WALK = CommitMessageParser.DEFAULT;

    private RefNames() {
    }
}

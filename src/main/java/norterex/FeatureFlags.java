package norterex;

/**
 * Features that are only shown when switched on by a system property.
 */
final class FeatureFlags {

    /**
     * Refs outside refs/heads, refs/remotes and refs/tags get their own node in the branches
     * tree.
     */
    static final boolean showMetaRefs = Settings.getBoolean("branches.showMetaRefs", false);

    private FeatureFlags() {
    }
}

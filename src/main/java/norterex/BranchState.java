package norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git-Flow configuration of a repository: the main branches, the branch prefixes and the remote,
 * as stored in the "gitflow" section of the repository's Git config. A light configuration has only
 * a main branch and a feature prefix.
 */
public final class BranchState {
    private static final String SECTION = "gitflow";

    /** Whether Git-Flow may also be configured for restricted repositories. */
    public static final boolean UNRESTRICTED = Settings.getBoolean("gitflow.unrestricted", false);

    /** The preference "Use Git-Flow of this Git executable", as the start hands it on. */
    private static volatile BooleanSupplier systemGitFlow = () -> Settings.getBoolean("gitflow.useSystemGitFlow", false);

    public static final BranchState LIGHT_DEFAULTS = create("master", "", "feature/", "", "", "", "", "origin");
    public static final BranchState FULL_DEFAULTS = create("develop", "master", "feature/", "release/", "hotfix/", "support/", "", "origin");

    @NotNull
    private final String developBranch;
    @NotNull
    private final String masterBranch;
    @NotNull
    private final String featurePrefix;
    @NotNull
    private final String releasePrefix;
    @NotNull
    private final String hotfixPrefix;
    @NotNull
    private final String supportPrefix;
    @NotNull
    private final String versionTagPrefix;
    @Nullable
    private final String remote;

    private BranchState(@NotNull String developBranch, @NotNull String masterBranch, @NotNull String featurePrefix,
                        @NotNull String releasePrefix, @NotNull String hotfixPrefix, @NotNull String supportPrefix,
                        @NotNull String versionTagPrefix, @Nullable String remote) {
        this.developBranch = developBranch;
        this.masterBranch = masterBranch;
        this.featurePrefix = featurePrefix;
        this.releasePrefix = releasePrefix;
        this.hotfixPrefix = hotfixPrefix;
        this.supportPrefix = supportPrefix;
        this.versionTagPrefix = versionTagPrefix;
        this.remote = remote;
    }

    /**
     * Whether the configuration was written by the AVH edition of git-flow, which also stores a
     * bugfix prefix.
     */
    private boolean avhEdition;

    /**
     * The same configuration, marked as written by the AVH edition or not.
     */
    @NotNull
    public BranchState withAvhEdition(boolean avhEdition) {
        final BranchState state = new BranchState(developBranch, masterBranch, featurePrefix, releasePrefix, hotfixPrefix,
                                                  supportPrefix, versionTagPrefix, remote);
        state.avhEdition = avhEdition;
        return state;
    }

    public boolean isAvhEdition() {
        return avhEdition;
    }

    /**
     * An empty master branch makes a light configuration; a null remote means the default remote.
     */
    @NotNull
    public static BranchState create(@NotNull String develop, @NotNull String master, @NotNull String features, @NotNull String releases,
                                     @NotNull String hotfixes, @NotNull String support, @NotNull String versionTags, @Nullable String remote) {
        return new BranchState(develop, master, features, releases, hotfixes, support, versionTags, remote);
    }

    /**
     * The same defaults with the repository's main branch: "main" where the repository has a
     * "main" branch and no "master".
     */
    @NotNull
    public BranchState withMainBranchOf(@NotNull java.util.Collection<GitRef> branches) {
        if (!branches.contains(GitRef.branch("main")) || branches.contains(GitRef.branch("master"))) {
            return this;
        }
        return isLight() ? create("main", masterBranch, featurePrefix, releasePrefix, hotfixPrefix, supportPrefix, versionTagPrefix, remote)
                         : create(developBranch, "main", featurePrefix, releasePrefix, hotfixPrefix, supportPrefix, versionTagPrefix, remote);
    }

    /**
     * Whether Git-Flow runs through the git-flow extension installed with Git; that one knows only
     * the full configuration.
     */
    public static boolean isSystemGitFlow() {
        return systemGitFlow.getAsBoolean();
    }

    public static void setSystemGitFlow(@NotNull BooleanSupplier preference) {
        systemGitFlow = preference;
    }

    /**
     * Writes the configuration into the repository's config, or removes the Git-Flow section when
     * the configuration is null, and saves the config.
     */
    public static void initialize(@Nullable BranchState config, @NotNull LocalGitRepository repository, @Nullable Object configPaths) {
        final GitConfigFile gitConfig = repository.getConfig();
        store(config, gitConfig);
        gitConfig.save();
    }

    /**
     * Stores the configuration, or removes it when null, in the config of the root's repository.
     */
    public static void write(@NotNull FileNode root, @Nullable BranchState config) {
        final GitConfigFile gitConfig = GitConfigFile.openFile(root.getPath().resolve(".git").resolve("config"), root.getRegistry());
        gitConfig.load();
        store(config, gitConfig);
        gitConfig.save();
    }

    /** Saves the repository's config, including a Git-Flow configuration stored before. */
    public static void save(@NotNull LocalGitRepository repository, @Nullable Object configPaths) {
        repository.getConfig().save();
    }

    /**
     * Puts the configuration into the "gitflow" section; null removes the section. The config is
     * not saved.
     */
    public static void store(@Nullable BranchState config, @NotNull GitConfigFile gitConfig) {
        gitConfig.unsetSection(SECTION, "branch");
        gitConfig.unsetSection(SECTION, "prefix");
        gitConfig.unset(SECTION, null, "origin");
        if (config == null) {
            return;
        }
        gitConfig.setString(SECTION, "branch", "develop", config.developBranch);
        if (!config.isLight()) {
            gitConfig.setString(SECTION, "branch", "master", config.masterBranch);
            gitConfig.setString(SECTION, "prefix", "release", config.releasePrefix);
            gitConfig.setString(SECTION, "prefix", "hotfix", config.hotfixPrefix);
            gitConfig.setString(SECTION, "prefix", "support", config.supportPrefix);
            gitConfig.setString(SECTION, "prefix", "versiontag", config.versionTagPrefix);
        }
        gitConfig.setString(SECTION, "prefix", "feature", config.featurePrefix);
        if (config.remote != null) {
            gitConfig.setString(SECTION, null, "origin", config.remote);
        }
    }

    /**
     * Whether the branch carries one of the (non-empty) flow prefixes.
     */
    public static boolean isPrefixed(@NotNull GitRef name, @NotNull BranchState config) {
        final String branch = name.getBranchName();
        return hasPrefix(branch, config.featurePrefix)
               || hasPrefix(branch, config.releasePrefix)
               || hasPrefix(branch, config.hotfixPrefix)
               || hasPrefix(branch, config.supportPrefix);
    }

    /**
     * Whether the ref is one of the flow's branches: a main branch or a prefixed one. Without a
     * configuration nothing is.
     */
    public static boolean isSameFlowBranch(@NotNull GitRef name, @Nullable BranchState config) {
        if (config == null) {
            return false;
        }
        final String branch = name.getBranchName();
        return branch.equals(config.developBranch) || (!config.masterBranch.isEmpty() && branch.equals(config.masterBranch))
               || isPrefixed(name, config);
    }

    /** Whether a branch is checked out, rather than a detached or unborn HEAD. */
    public static boolean hasBranch(@NotNull FileNode repository) {
        return repository.getCurrentBranch() != null;
    }

    /** Whether a commit can be created right away, i.e. no other operation is in progress. */
    public static boolean canAmend(@NotNull FileNode node) {
        return node.getState() == RepositoryState.NORMAL && node.getHeadCommit() != null;
    }

    private static boolean hasPrefix(@NotNull String branch, @NotNull String prefix) {
        return !prefix.isEmpty() && branch.startsWith(prefix);
    }

    /** Whether the branch is one of the flow's prefixed (feature, release, hotfix, support) branches. */
    public boolean contains(@NotNull GitRef branch) {
        return isPrefixed(branch, this);
    }

    /**
     * Whether the flow keeps the branch out of a rebase onto it: its prefixed (feature, release,
     * hotfix, support) branches are started and finished by the flow itself.
     */
    public boolean isIgnored(@NotNull GitRef branch) {
        return contains(branch);
    }

    /** Whether the ref is the master branch; remote refs count only with includeRemote. */
    public boolean isMainline(@NotNull GitRef ref, boolean includeRemote) {
        return (includeRemote || !ref.isRemoteOrBranch(false)) && !masterBranch.isEmpty() && ref.getBranchName().equals(masterBranch);
    }

    /** Whether the ref is the develop branch; remote refs count only with includeRemote. */
    public boolean isDevelopment(@NotNull GitRef ref, boolean includeRemote) {
        return (includeRemote || !ref.isRemoteOrBranch(false)) && ref.getBranchName().equals(developBranch);
    }

    public boolean isFeature(@NotNull GitRef ref) {
        return hasPrefix(ref.getBranchName(), featurePrefix);
    }

    public boolean isHotfix(@NotNull GitRef ref) {
        return hasPrefix(ref.getBranchName(), hotfixPrefix);
    }

    public boolean isRelease(@NotNull GitRef ref) {
        return hasPrefix(ref.getBranchName(), releasePrefix);
    }

    public boolean isSupport(@NotNull GitRef ref) {
        return hasPrefix(ref.getBranchName(), supportPrefix);
    }

    /** The develop branch, which feature branches start from and are finished into. */
    @NotNull
    public GitRef getUpstream() {
        return GitRef.branch(developBranch);
    }

    /** The master branch, which releases and hotfixes are finished into; null for a light configuration. */
    @Nullable
    public GitRef getPushTarget() {
        return isLight() ? null : GitRef.branch(masterBranch);
    }

    /** A light configuration has only a main branch and a feature prefix. */
    public boolean isLight() {
        return masterBranch.isEmpty();
    }

    /** A light configuration has no master branch. */
    public boolean isMasterDisabled() {
        return isLight();
    }

    @NotNull
    public String getDevelopBranch() {
        return developBranch;
    }

    @NotNull
    public String getMasterBranch() {
        return masterBranch;
    }

    @NotNull
    public String getDevelopBranchName() {
        return getDevelopBranch();
    }

    @NotNull
    public String getMasterBranchName() {
        return getMasterBranch();
    }

    @NotNull
    public String getFeaturePrefix() {
        return featurePrefix;
    }

    @NotNull
    public String getReleasePrefix() {
        return releasePrefix;
    }

    @NotNull
    public String getHotfixPrefix() {
        return hotfixPrefix;
    }

    @NotNull
    public String getSupportPrefix() {
        return supportPrefix;
    }

    @NotNull
    public String getVersionTagPrefix() {
        return versionTagPrefix;
    }

    /** The remote the flow works with; "origin" when none is configured. */
    @NotNull
    public RefName getRemote() {
        return new RefName(getRemoteName());
    }

    /** The name of the remote the flow works with; "origin" when none is configured. */
    @NotNull
    public String getRemoteName() {
        return remote != null ? remote : "origin";
    }

    /**
     * Whether the branch is a flow branch that is compared with the branch it starts from.
     */
    public boolean isTracked(@NotNull GitRef branch) {
        return getTrackingRef(branch, false) != null;
    }

    /**
     * The branch a flow branch starts from and is finished into: develop for feature and release
     * branches, master for hotfix and support branches (develop in a light configuration); null for
     * any other branch. With remote, the base's branch on the flow's remote.
     */
    @Nullable
    public GitRef getTrackingRef(@NotNull GitRef branch, boolean remote) {
        final String base;
        if (isFeature(branch) || isRelease(branch)) {
            base = developBranch;
        } else if (isHotfix(branch) || isSupport(branch)) {
            base = isLight() ? developBranch : masterBranch;
        } else {
            return null;
        }
        return remote ? GitRef.remote(getRemoteName(), base) : GitRef.branch(base);
    }
}

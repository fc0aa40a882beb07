/*
 * Mutable set of options for fetching Subversion history into Git. The first group of fields
 * round-trips through a JGit Config section via loadFrom and saveTo. The second group lives only
 * in memory and is carried over only by copy. The constructor applies setDefaults, and copy
 * produces a new object whose two list fields are fresh ArrayLists, while the branch and binding
 * objects stay shared. Revisions use -1 to mean unset: saveTo writes no key for them, and loadFrom
 * reads -1 back from an absent key.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.Nullable;

public class FetchOptions {
    private boolean glueFeature;
    private boolean sendCopyFroms;
    private long targetRevision;
    private long targetMinimalRevision;
    private boolean useLastModifiedRevision;
    private boolean gitSvnCompatibleParentSearching;
    private boolean skipUuidCheck;
    private boolean createEmptyDirectories;
    /**
     * Raw collection of GitObjectId values; saveTo casts each element to GitObjectId, so an
     * element of any other type fails there with a ClassCastException.
     */
    private Collection substituteParents;
    private long substituteRevision;
    private Branch localBranch;
    private BranchBinding branchBinding;
    private boolean optimizeMinimalRevisionFetch;
    // Per-fetch settings below are not persisted by loadFrom/saveTo.
    private Branch target;
    private boolean rebase;
    private boolean offline;
    private boolean startAtRootRevision;
    private boolean followTags;
    private boolean ignoreProps;
    private boolean ignoreBranches;
    private boolean ignoreTags;
    private boolean ignoreMergeInfo;
    private Collection paths;
    /**
     * setDefaults does not touch this field, so the -1 (no limit) comes only from this
     * initializer.
     */
    private long limit = -1L;

    public FetchOptions() {
        this.setDefaults();
    }

    public void setLocalBranch(Branch localBranch) {
        this.localBranch = localBranch;
    }

    public void setBranchBinding(BranchBinding branchBinding) {
        this.branchBinding = branchBinding;
    }

    public void setGlueFeature(boolean glueFeature) {
        this.glueFeature = glueFeature;
    }

    public void setSendCopyFroms(boolean sendCopyFroms) {
        this.sendCopyFroms = sendCopyFroms;
    }

    public void setTargetRevision(long targetRevision) {
        this.targetRevision = targetRevision;
    }

    public void setTargetMinimalRevision(long targetMinimalRevision) {
        this.targetMinimalRevision = targetMinimalRevision;
    }

    public void setUseLastModifiedRevision(boolean useLastModifiedRevision) {
        this.useLastModifiedRevision = useLastModifiedRevision;
    }

    public void setGitSvnCompatibleParentSearching(boolean gitSvnCompatibleParentSearching) {
        this.gitSvnCompatibleParentSearching = gitSvnCompatibleParentSearching;
    }

    public void setSkipUuidCheck(boolean skipUuidCheck) {
        this.skipUuidCheck = skipUuidCheck;
    }

    public void setCreateEmptyDirectories(boolean createEmptyDirectories) {
        this.createEmptyDirectories = createEmptyDirectories;
    }

    /**
     * The collection is stored as given, not copied, so later changes made by the caller show up
     * here and in what saveTo writes.
     */
    public void setSubstituteParents(Collection substituteParents) {
        this.substituteParents = substituteParents;
    }

    public void setSubstituteRevision(long substituteRevision) {
        this.substituteRevision = substituteRevision;
    }

    public void setOptimizeMinimalRevisionFetch(boolean optimizeMinimalRevisionFetch) {
        this.optimizeMinimalRevisionFetch = optimizeMinimalRevisionFetch;
    }

    /**
     * The branch checked out after the first fetch.
     */
    public void setTarget(@Nullable Branch target) {
        this.target = target;
    }

    @Nullable
    public Branch getTarget() {
        return this.target;
    }

    public void setRebase(boolean rebase) {
        this.rebase = rebase;
    }

    public boolean isRebase() {
        return this.rebase;
    }

    /**
     * In offline mode the remote's state is not refreshed before fetching.
     */
    public boolean isOffline() {
        return this.offline;
    }

    public boolean isStartAtRootRevision() {
        return this.startAtRootRevision;
    }

    public void setFollowTags(boolean followTags) {
        this.followTags = followTags;
    }

    public void setIgnoreProps(boolean ignoreProps) {
        this.ignoreProps = ignoreProps;
    }

    public void setIgnoreBranches(boolean ignoreBranches) {
        this.ignoreBranches = ignoreBranches;
    }

    public void setIgnoreTags(boolean ignoreTags) {
        this.ignoreTags = ignoreTags;
    }

    public void setIgnoreMergeInfo(boolean ignoreMergeInfo) {
        this.ignoreMergeInfo = ignoreMergeInfo;
    }

    /**
     * The paths to fetch; null fetches everything.
     */
    public void setPaths(@Nullable Collection paths) {
        // Kept by reference; only copy makes its own list.
        this.paths = paths;
    }

    @Nullable
    public Collection getPaths() {
        return this.paths;
    }

    /**
     * The most log entries to fetch; -1 for no limit.
     */
    public void setLimit(long limit) {
        this.limit = limit;
    }

    public long getLimit() {
        return this.limit;
    }

    @Nullable
    public Branch getLocalBranch() {
        return this.localBranch;
    }

    @Nullable
    public BranchBinding getBranchBinding() {
        return this.branchBinding;
    }

    public boolean isGlueFeature() {
        return this.glueFeature;
    }

    public boolean isSendCopyFroms() {
        return this.sendCopyFroms;
    }

    public long getTargetRevision() {
        return this.targetRevision;
    }

    public long getTargetMinimalRevision() {
        return this.targetMinimalRevision;
    }

    public boolean isUseLastModifiedRevision() {
        return this.useLastModifiedRevision;
    }

    public boolean isGitSvnCompatibleParentSearching() {
        return this.gitSvnCompatibleParentSearching;
    }

    public boolean isSkipUuidCheck() {
        return this.skipUuidCheck;
    }

    public Collection getSubstituteParents() {
        return this.substituteParents;
    }

    public long getSubstituteRevision() {
        return this.substituteRevision;
    }

    public boolean isOptimizeMinimalRevisionFetch() {
        return this.optimizeMinimalRevisionFetch;
    }

    /**
     * Each persisted field except substituteParents is reassigned from the store, replacing values
     * set earlier. Absent keys fall back to the defaults given here, which differ from
     * setDefaults: glueFeature, sendCopyFroms, gitSvnCompatibleParentSearching and
     * createEmptyDirectories read as false, and targetMinimalRevision reads as -1.
     */
    public void loadFrom(Config configStore, String section, @Nullable String subsection) {
        try {
            final String localBranchName = configStore.getString(section, subsection, "localBranchToCheckout");
            // An absent key leaves localBranch null rather than the Branch.MASTER set by
            // setDefaults.
            this.localBranch = localBranchName != null ? Branch.ref(localBranchName) : null;
            this.branchBinding = BranchBinding.parse(configStore.getString(section, subsection, "branchBindingToCheckout"));
            this.glueFeature = configStore.getBoolean(section, subsection, "glueFeature", false);
            this.sendCopyFroms = configStore.getBoolean(section, subsection, "sendCopyFroms", false);
            this.targetRevision = configStore.getLong(section, subsection, "targetRevision", -1L);
            this.targetMinimalRevision = configStore.getLong(section, subsection, "targetMinimalRevision", -1L);
            this.useLastModifiedRevision = configStore.getBoolean(section, subsection, "useLastModifiedRevision", true);
            this.gitSvnCompatibleParentSearching = configStore.getBoolean(section, subsection, "gitSvnCompatibleParentSearching", false);
            this.skipUuidCheck = configStore.getBoolean(section, subsection, "skipUuidCheck", false);
            this.createEmptyDirectories = configStore.getBoolean(section, subsection, "createEmptyDirectories", false);
            // When this key is absent, substituteParents keeps whatever value it had before the
            // call.
            String parentsString = configStore.getString(section, subsection, "substituteMergeParents");
            if (parentsString != null) {
                // Splits on ';'. saveTo ends the string with a single ';', which adds no entry,
                // so "a;b;" gives ["a", "b"] and "" gives an empty list.
                String[] pairs = parentsString.isEmpty() ? new String[0] : parentsString.split(";");
                this.substituteParents = new ArrayList();

                for (String pair : pairs) {
                    // The new list has already replaced the old one before parsing starts, so an
                    // id that fails to parse leaves a partly filled list behind.
                    this.substituteParents.add(GitObjectId.fromString(pair));
                }
            }

            this.substituteRevision = configStore.getLong(section, subsection, "substituteRevision", -1L);
            this.optimizeMinimalRevisionFetch = configStore.getBoolean(section, subsection, "optimizeMinimalRevisionFetch", false);
        } catch (Exception e) {
            // Any exception from reading or parsing becomes BindingFormatException. Fields are
            // assigned in order, so those before the failing key keep their new values.
            throw new BindingFormatException(e);
        }
    }

    /**
     * Writes the persisted fields under section and subsection, the inverse of loadFrom; the
     * in-memory fields from target to limit are not written.
     */
    public void saveTo(Config configStore, String section, @Nullable String subsection) {
        // A null branch or binding passes null as the value to setString.
        configStore.setString(section, subsection, "localBranchToCheckout", this.localBranch == null ? null : this.localBranch.getName());
        configStore.setString(section, subsection, "branchBindingToCheckout", this.branchBinding == null ? null : this.branchBinding.toString());
        configStore.setBoolean(section, subsection, "glueFeature", this.glueFeature);
        configStore.setBoolean(section, subsection, "sendCopyFroms", this.sendCopyFroms);
        // -1 means unset, so nothing is written and any value already stored under this key is
        // left in place.
        if (this.targetRevision != -1L) {
            configStore.setLong(section, subsection, "targetRevision", this.targetRevision);
        }

        if (this.targetMinimalRevision != -1L) {
            configStore.setLong(section, subsection, "targetMinimalRevision", this.targetMinimalRevision);
        }

        configStore.setBoolean(section, subsection, "useLastModifiedRevision", this.useLastModifiedRevision);
        configStore.setBoolean(section, subsection, "gitSvnCompatibleParentSearching", this.gitSvnCompatibleParentSearching);
        configStore.setBoolean(section, subsection, "skipUuidCheck", this.skipUuidCheck);
        configStore.setBoolean(section, subsection, "createEmptyDirectories", this.createEmptyDirectories);
        // A null list writes nothing, while an empty one writes an empty string, which loadFrom
        // reads back as an empty list, so the two cases stay distinct.
        if (this.substituteParents != null) {
            StringBuilder buf = new StringBuilder();

            // Each id is followed by ';', so two ids a and b give "a;b;". The value round-trips
            // only if each element's toString yields text that GitObjectId.fromString accepts.
            for (GitObjectId ref : (Collection<GitObjectId>) this.substituteParents) {
                buf.append(ref);
                buf.append(';');
            }

            configStore.setString(section, subsection, "substituteMergeParents", buf.toString());
        }

        // Same -1 convention as targetRevision.
        if (this.substituteRevision != -1L) {
            configStore.setLong(section, subsection, "substituteRevision", this.substituteRevision);
        }

        configStore.setBoolean(section, subsection, "optimizeMinimalRevisionFetch", this.optimizeMinimalRevisionFetch);
    }

    /**
     * Copies every field, persisted or not. substituteParents and paths get new ArrayLists holding
     * the same elements, so adding or removing entries on the copy does not affect this object.
     * localBranch, branchBinding and target remain shared references.
     */
    public FetchOptions copy() {
        FetchOptions options = new FetchOptions();
        options.localBranch = this.localBranch;
        options.branchBinding = this.branchBinding;
        options.glueFeature = this.glueFeature;
        options.sendCopyFroms = this.sendCopyFroms;
        options.targetRevision = this.targetRevision;
        options.targetMinimalRevision = this.targetMinimalRevision;
        options.useLastModifiedRevision = this.useLastModifiedRevision;
        options.gitSvnCompatibleParentSearching = this.gitSvnCompatibleParentSearching;
        options.skipUuidCheck = this.skipUuidCheck;
        options.createEmptyDirectories = this.createEmptyDirectories;
        if (this.substituteParents == null) {
            options.substituteParents = null;
        } else {
            options.substituteParents = new ArrayList();
            options.substituteParents.addAll(this.substituteParents);
        }

        options.substituteRevision = this.substituteRevision;
        options.optimizeMinimalRevisionFetch = this.optimizeMinimalRevisionFetch;
        options.target = this.target;
        options.rebase = this.rebase;
        options.offline = this.offline;
        options.startAtRootRevision = this.startAtRootRevision;
        options.followTags = this.followTags;
        options.ignoreProps = this.ignoreProps;
        options.ignoreBranches = this.ignoreBranches;
        options.ignoreTags = this.ignoreTags;
        options.ignoreMergeInfo = this.ignoreMergeInfo;
        options.paths = this.paths == null ? null : new ArrayList(this.paths);
        options.limit = this.limit;
        return options;
    }

    /**
     * Constructor defaults. localBranch is Branch.MASTER. targetMinimalRevision is 0, while
     * targetRevision and substituteRevision are -1 (unset). glueFeature, sendCopyFroms,
     * gitSvnCompatibleParentSearching, createEmptyDirectories and useLastModifiedRevision are on.
     * substituteParents and the in-memory fields other than limit keep Java's zero values.
     */
    private void setDefaults() {
        this.localBranch = Branch.MASTER;
        this.branchBinding = null;
        this.targetRevision = -1L;
        this.targetMinimalRevision = 0L;
        this.gitSvnCompatibleParentSearching = true;
        this.glueFeature = true;
        this.sendCopyFroms = true;
        this.substituteRevision = -1L;
        this.skipUuidCheck = false;
        this.createEmptyDirectories = true;
        this.useLastModifiedRevision = true;
        this.optimizeMinimalRevisionFetch = false;
    }
}

/*
 * Holds the Action objects of the log graph's view menu as constants. Entries built with
 * Action.create get their own ids here. The others refer to the very same objects as CommandIds,
 * so reading an entry from either class gives the same Action.
 */
package norterex;

/**
 * Ids of the commands of the log graph's view menu. Ids that CommandIds already has are the same
 * actions.
 */
public final class GitCommandIds {

    public static final Action previousCommit = Action.create("previousCommit");
    /**
     * The name differs from its source: homeCommit is the CommandIds.revealHomeCommit action
     * itself, not a separate one.
     */
    public static final Action homeCommit = CommandIds.revealHomeCommit;

    public static final Action logCommitsColoringDefault = Action.create("logCommitsColoringDefault");
    public static final Action logCommitsColoringBranch = Action.create("logCommitsColoringBranch");
    public static final Action logCommitsColoringMerge = Action.create("logCommitsColoringMerge");
    public static final Action logCommitsColoringLegacy = Action.create("logCommitsColoringLegacy");

    public static final Action sortCommitsPrimaryParentsFirst = CommandIds.sortCommitsPrimaryParentsFirst;
    public static final Action sortCommitsAsIs = CommandIds.sortCommitsAsIs;
    public static final Action sortCommitsMergeParentsFirst = CommandIds.sortCommitsMergeParentsFirst;

    public static final Action subtreeIncludeMergesChangedOnly = CommandIds.subtreeIncludeMergesChangedOnly;
    public static final Action subtreeIncludeMergesChangedAdded = CommandIds.subtreeIncludeMergesChangedAdded;
    public static final Action subtreeIncludeMergesInsignificant = CommandIds.subtreeIncludeMergesInsignificant;

    public static final Action logShowOnlyFirstParents = CommandIds.logShowOnlyFirstParents;
    /**
     * Unlike its neighbours in this group, this one is created here rather than taken from
     * CommandIds.
     */
    public static final Action logTopoFiltering = Action.create("logTopoFiltering");
    public static final Action includeTrackedRemoteBranches = CommandIds.includeTrackedRemoteBranches;
    public static final Action logWorkingTreeIndexPermanent = CommandIds.logWorkingTreeIndexPermanent;

    private GitCommandIds() {
    }
}

package norterex;

/**
 * Names the ref under which a branch's commit at an earlier revision is kept, so that it stays
 * reachable after the branch moves on.
 */
public interface PropertyFilter {

    /**
     * The branch ref with "@revision" appended, as git-svn names such refs.
     */
    PropertyFilter DEFAULT = (layout, binding, revision) ->
            Branch.ref(binding.getGitReference().getName() + "@" + revision);

    Branch branchFor(SvnBranchLayout layout, BranchBinding binding, long revision);
}

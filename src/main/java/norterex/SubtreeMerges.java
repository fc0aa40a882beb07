package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Starting a subtree merge of a subtree branch into the main history.
 */
public class SubtreeMerges {
    /**
     * The subtree metadata gives the prefix, so the merge step is queued without further question.
     */
    public static void performMerge(@NotNull BranchStatus options, @NotNull RefName3 branch, @NotNull FileNode repository,
                                    @NotNull FileTree executor, @NotNull DialogParent parent) {
        new SubtreeMergeTask(null, executor, repository, branch).run();
    }
}

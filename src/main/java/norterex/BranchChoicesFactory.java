package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the branch choices of a subtree split from the repository's refs.
 */
public class BranchChoicesFactory {
    /**
     * Offers the local branches, preselecting the current one when it is a branch.
     */
    @NotNull
    public static BranchChoices create(@NotNull List<GitRef> refs, @Nullable GitRef currentRef) {
        final List<String> names = new ArrayList<>();
        for (GitRef ref : refs) {
            if (ref.isRemoteOrBranch(false)) {
                names.add(ref.getShortName());
            }
        }
        final String current = currentRef != null ? currentRef.getShortName() : null;
        return new BranchChoices(names, current != null && names.contains(current) ? current : null);
    }
}

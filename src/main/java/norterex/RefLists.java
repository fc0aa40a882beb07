package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;

/**
 * Ref name lists of a repository and of selected branches.
 */
final class RefLists {

    private RefLists() {
    }

    /**
     * The names of the repository's refs: with tagsOnly the short names of its tags (e.g.
     * "1.2.0"), otherwise the full names of all refs.
     */
    @NotNull
    static List<String> getAll(@NotNull GitRepository repo, boolean tagsOnly) {
        final List<String> result = new ArrayList<>();
        for (String name : (List<String>) GitRepository.getRefNames(repo)) {
            if (!tagsOnly) {
                result.add(name);
            }
            else if (name.startsWith(Constants.R_TAGS)) {
                result.add(name.substring(Constants.R_TAGS.length()));
            }
        }
        return result;
    }

    @NotNull
    static List<RefName> toList(@NotNull Collection<String> names) {
        final List<RefName> result = new ArrayList<>(names.size());
        for (String name : names) {
            result.add(new RefName(name));
        }
        return result;
    }

    /**
     * The refs of the given branch nodes.
     */
    @NotNull
    static List collectRefs(@NotNull Collection branches) {
        return GitBranchNode.collectRefs(branches);
    }
}

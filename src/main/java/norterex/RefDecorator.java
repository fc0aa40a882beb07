package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Adds entries of its own (for example review refs) to the branch tree of a repository.
 */
public interface RefDecorator {

    /**
     * Adds nothing.
     */
    RefDecorator DEFAULT = new RefDecorator() {
        @Override
        public boolean supports(Repository7 repository) {
            return false;
        }

        @NotNull
        @Override
        public List contributeItems(@NotNull Repository7 repository, @NotNull Set tracked, @NotNull RefDatabase refDatabase, @NotNull Set heads) {
            return Collections.emptyList();
        }

        @Override
        public void contributeItems(@NotNull Repository7 repository, @NotNull List children, @NotNull RefGroupMap groups) {
        }
    };

    boolean supports(Repository7 repository);

    /**
     * Items to show beside the refs of the repository.
     */
    @NotNull
    List contributeItems(@NotNull Repository7 repository, @NotNull Set tracked, @NotNull RefDatabase refDatabase, @NotNull Set heads);

    /**
     * Adds groups for the given children to the tree's groups.
     */
    void contributeItems(@NotNull Repository7 repository, @NotNull List children, @NotNull RefGroupMap groups);

    default void decorate(@NotNull Repository7 repository, @NotNull List children, @NotNull RefGroupMap groups) {
        contributeItems(repository, children, groups);
    }
}

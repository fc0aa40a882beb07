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
        public boolean supports(RootedRepository repository) {
            return false;
        }

        @NotNull
        @Override
        public List contributeItems(@NotNull RootedRepository repository, @NotNull Set tracked, @NotNull RefDatabase refDatabase, @NotNull Set heads) {
            return Collections.emptyList();
        }

        @Override
        public void contributeItems(@NotNull RootedRepository repository, @NotNull List children, @NotNull RefGroupMap groups) {
        }
    };

    boolean supports(RootedRepository repository);

    /**
     * Items to show beside the refs of the repository.
     */
    @NotNull
    List contributeItems(@NotNull RootedRepository repository, @NotNull Set tracked, @NotNull RefDatabase refDatabase, @NotNull Set heads);

    /**
     * Adds groups for the given children to the tree's groups.
     */
    void contributeItems(@NotNull RootedRepository repository, @NotNull List children, @NotNull RefGroupMap groups);

    default void decorate(@NotNull RootedRepository repository, @NotNull List children, @NotNull RefGroupMap groups) {
        contributeItems(repository, children, groups);
    }
}

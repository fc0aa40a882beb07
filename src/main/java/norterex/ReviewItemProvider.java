package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A review integration that contributes pull request items to the views of repositories.
 */
public interface ReviewItemProvider {

    /** Whether review state is present for the repository. */
    boolean supports(@NotNull RootedRepository repository);

    /** Told when the review comments change. */
    void addCommentListener(ObjectChangeListener listener);

    /** Told when the review items or their selection change. */
    void addItemListener(ObjectChangeListener listener);

    /**
     * The review items of the repository (pull requests, comments); empty without review state.
     */
    @NotNull
    List getItemsFor(@NotNull RootedRepository repository);
}

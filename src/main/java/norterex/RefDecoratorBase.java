package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A ref decorator that supports no repository and adds nothing; subclasses add what they need.
 */
public abstract class RefDecoratorBase implements RefDecorator, IndexPreparer {

    @Override
    public boolean supports(RootedRepository repository) {
        return false;
    }

    @Override
    @NotNull
    public List contributeItems(@NotNull RootedRepository repository, @NotNull Set tracked, @NotNull RefDatabase refDatabase, @NotNull Set heads) {
        return Collections.emptyList();
    }

    @Override
    public void contributeItems(@NotNull RootedRepository repository, @NotNull List children, @NotNull RefGroupMap groups) {
    }

    /** A decorator that supports no repository prepares nothing, as {@link IndexPreparer#NONE}. */
    @Override
    public boolean prepare(@NotNull RepositoryConfig config, @NotNull LocalGitRepository repository) {
        return false;
    }
}

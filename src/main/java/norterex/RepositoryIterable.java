package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories of an operation in name order; each step is reported as progress, together
 * with the name of the repository being visited.
 */
final class RepositoryIterable implements Iterable<RootedRepository> {

    private final List<RootedRepository> repositories;
    private final ProgressDisplay options;

    RepositoryIterable(@NotNull Collection<RootedRepository> repositories, @NotNull ProgressDisplay options) {
        this.repositories = new ArrayList<>(repositories);
        this.repositories.sort((a, b) -> a.getName().compareTo(b.getName()));
        this.options = options;
    }

    @NotNull
    @Override
    public Iterator<RootedRepository> iterator() {
        final Iterator<RootedRepository> progress = new ProgressIterator<>(repositories, options);
        return new Iterator<RootedRepository>() {
            @Override
            public boolean hasNext() {
                return progress.hasNext();
            }

            @Override
            public RootedRepository next() {
                final RootedRepository repository = progress.next();
                // With a single repository the text would only repeat the operation's own title.
                if (repositories.size() > 1) {
                    options.setText(repository.getName());
                }
                return repository;
            }
        };
    }
}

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
final class RepositoryIterable implements Iterable<Repository7> {

    private final List<Repository7> repositories;
    private final ProgressDisplay options;

    RepositoryIterable(@NotNull Collection<Repository7> repositories, @NotNull ProgressDisplay options) {
        this.repositories = new ArrayList<>(repositories);
        this.repositories.sort((a, b) -> a.getName().compareTo(b.getName()));
        this.options = options;
    }

    @NotNull
    @Override
    public Iterator<Repository7> iterator() {
        final Iterator<Repository7> progress = new ProgressIterator<>(repositories, options);
        return new Iterator<Repository7>() {
            @Override
            public boolean hasNext() {
                return progress.hasNext();
            }

            @Override
            public Repository7 next() {
                final Repository7 repository = progress.next();
                // With a single repository the text would only repeat the operation's own title.
                if (repositories.size() > 1) {
                    options.setText(repository.getName());
                }
                return repository;
            }
        };
    }
}

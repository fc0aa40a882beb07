/*
 * Names the source after its remote repository URI, formatted with RemoteUri.format(true) on each
 * call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RepositoryNameSource implements NameSource {
    private final RemoteUri repository;

    public RepositoryNameSource(RemoteUri repository) {
        this.repository = repository;
    }

    @Override
    @NotNull
    public String getName() {
        return this.repository.format(true);
    }
}

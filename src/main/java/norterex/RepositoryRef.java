/*
 * Holder of one data source; since the constructor is private, instances come only from of().
 */
package norterex;

public final class RepositoryRef {
    private final DataSource repo;

    public static RepositoryRef of(DataSource repo) {
        return new RepositoryRef(repo);
    }

    private RepositoryRef(DataSource repo) {
        this.repo = repo;
    }

    public DataSource getRepo() {
        return this.repo;
    }
}

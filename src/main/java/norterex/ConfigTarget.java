package norterex;

/**
 * What the repository settings and ignore editors of a log window write to: it is told when a
 * repository's config changed, and keeps the parsed ignore files per directory.
 */
public interface ConfigTarget extends RepositoryDescriptor, IgnoreCacheStore {
}

package norterex;

/**
 * The configuration of a hosting provider for a repository: what the provider found that lets it
 * serve the repository's remotes.
 */
public interface HostedRepositoryConfig {
}

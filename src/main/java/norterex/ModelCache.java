package norterex;

/**
 * The cache of the models of a repository window; the services hand it out, its users declare
 * what they keep in it.
 */
public interface ModelCache {
}

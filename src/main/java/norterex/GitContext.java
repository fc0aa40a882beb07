package norterex;

/**
 * A repository (or submodule) as the context in which git work is done; known by its directory.
 */
public interface GitContext extends RootedRepository {
}

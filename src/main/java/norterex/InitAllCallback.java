package norterex;

/**
 * Receives the outcome of initializing all submodules of a repository.
 */
public interface InitAllCallback {
}

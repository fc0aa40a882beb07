package norterex;

/**
 * The model of a repository's rebase in progress, as the repository services hand it out.
 */
public interface RebaseModel {
}

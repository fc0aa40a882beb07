package norterex;

/**
 * The model of the commits of a repository's history, as the repository services hand it out.
 */
public interface CommitsModel {
}

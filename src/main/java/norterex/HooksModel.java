package norterex;

/**
 * The model of the hooks of a repository, as the repository services hand it out.
 */
public interface HooksModel {
}

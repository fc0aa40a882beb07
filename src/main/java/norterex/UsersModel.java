package norterex;

/**
 * The model of the users (authors, committers) known in a repository, as the repository services hand it out.
 */
public interface UsersModel {
}

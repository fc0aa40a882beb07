package norterex;

/**
 * The model of the diffs of a repository's changes, as the repository services hand it out.
 */
public interface DiffModel {
}

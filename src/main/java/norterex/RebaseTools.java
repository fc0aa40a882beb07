package norterex;

/**
 * The repository services that continue an interrupted rebase, handed to the commit action, which
 * offers to continue a rebase instead of committing.
 */
public interface RebaseTools {
}

package norterex;

/**
 * A {@link TreeColorizer} for the nodes of the branch tree.
 */
public interface NodeColorizer extends TreeColorizer {
}

package norterex;

/**
 * Supplies the nodes whose details a branch panel shows.
 */
public interface BranchDetailSource extends DetailSource {
}

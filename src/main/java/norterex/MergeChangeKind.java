package norterex;

/**
 * Kind of change of an item in a merge or compare.
 */
public interface MergeChangeKind {
    boolean isEqual();

    boolean isRemoved();
}

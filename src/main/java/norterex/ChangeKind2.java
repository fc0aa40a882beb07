package norterex;

/**
 * Kind of change of an item in a merge or compare.
 */
public interface ChangeKind2 {
    boolean isEqual();

    boolean isRemoved();
}

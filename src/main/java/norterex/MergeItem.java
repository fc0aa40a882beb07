package norterex;

/**
 * Part of a merge view whose content takes changes of one side.
 */
public interface MergeItem {
}

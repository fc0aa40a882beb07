package norterex;

/**
 * An item of the branch tree, e.g. a category node a hosting provider adds.
 */
public interface BranchTreeItem {
}

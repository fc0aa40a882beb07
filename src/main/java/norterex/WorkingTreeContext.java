package norterex;

/**
 * A repository tree selection that stands for the working tree as a whole.
 */
public interface WorkingTreeContext extends RepositoryTreeTarget {
}

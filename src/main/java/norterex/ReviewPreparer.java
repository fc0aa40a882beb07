package norterex;

/**
 * Prepares the review data of a repository when its index is loaded.
 */
public interface ReviewPreparer extends IndexPreparer {
}

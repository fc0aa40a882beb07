package norterex;

/**
 * Where the review data (pull requests and their comments) of a window comes from.
 */
public interface ReviewSource {
    /**
     * Loads the review data again from the hosting service.
     */
    void synchronize();
}

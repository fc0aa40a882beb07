package norterex;

/**
 * Compares files of a repository in the compare window.
 */
public interface CompareService {
}

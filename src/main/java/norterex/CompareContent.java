package norterex;

/**
 * The content of one side of a compare.
 */
public interface CompareContent {
}

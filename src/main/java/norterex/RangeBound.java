package norterex;

/**
 * Whether a bound revision of a {@link RevisionMapRange} belongs to the range.
 */
public enum RangeBound {
    INCLUDING,
    EXCLUDING
}

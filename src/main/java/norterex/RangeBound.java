package norterex;

/**
 * Whether a bound revision of a {@link LogRange2} belongs to the range.
 */
public enum RangeBound {
    INCLUDING,
    EXCLUDING
}

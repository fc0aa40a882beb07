package norterex;

/**
 * Whether the bound revision of a {@link RevisionQuery} belongs to the range.
 */
public enum BoundType {
    INCLUDING,
    EXCLUDING
}

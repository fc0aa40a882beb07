package norterex;

/**
 * How the commits of a ref relate to those of another ref.
 */
public enum Relation {
    equal,
    ahead,
    behind,
    diverged
}

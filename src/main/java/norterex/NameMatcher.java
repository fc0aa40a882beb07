package norterex;

/**
 * Single-method test of a name against a pattern.
 */
public interface NameMatcher {
    boolean matchesPattern(String name);
}

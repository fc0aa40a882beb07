package norterex;

/**
 * Tells which characters an input does not accept.
 */
@FunctionalInterface
public interface CharFilter {

    boolean isInvalid(char c);
}

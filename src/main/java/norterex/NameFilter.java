package norterex;

/**
 * Single-method test that RefFilterSpec delegates its name checks to.
 */
public interface NameFilter {
    boolean matchesName(String name);
}

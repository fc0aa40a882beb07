package norterex;

/**
 * Decides which entries are kept.
 */
@FunctionalInterface
public interface EntryFilter {

    EntryFilter ALL = entry -> true;

    boolean accept(Object entry);
}

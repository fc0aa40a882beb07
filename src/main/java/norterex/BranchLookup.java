package norterex;

/**
 * Looks up branch names, e.g. while a new name is typed.
 */
public interface BranchLookup {

    void onFilterChanged(String filter);

    boolean exists(BookmarkRequest name);
}

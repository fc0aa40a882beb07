package norterex;

/**
 * The stored preferences of a window's compact display of changes, e.g. which files are shown
 * collapsed.
 */
public interface CompactSettings extends Preferences {
}

package norterex;

/**
 * The tree entry a change visitor is editing right now: a file, or a directory when no file is
 * open.
 */
public interface NodeEditor extends GitTreeEntry {
}

package norterex;

/**
 * What background work produced for an editor, to be put into it in the user interface thread.
 */
interface Item {
}

package norterex;

/**
 * The label an entry is shown with, e.g. "local" or "remote"; its text is its {@code toString()}.
 */
interface ItemLabel {
}

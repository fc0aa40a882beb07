package norterex;

/**
 * The text an item is known by, e.g. to sort a list of items by.
 */
abstract class LabelFunction {
    protected abstract String getLabel(Object item);
}

package norterex;

/**
 * A group of a layout whose members share one place, shown one at a time (as tabs).
 */
public class LayoutGroup extends LayoutContainer {
}

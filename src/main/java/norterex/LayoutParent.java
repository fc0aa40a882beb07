package norterex;

/**
 * Stands for a form whose grids line up their label columns: the grids built for one form are
 * aligned by this key (GridBuilder.setParent/setContext).
 */
public interface LayoutParent {
}

package norterex;

/**
 * Model of the rows shown in a filtered list.
 */
public interface ListModel {
}
